package com.yixia.sdk.view.gif;

import java.util.ArrayList;
import java.util.List;

/**
 * Parse result shared with the decoder. Fields are filled in place by GifHeaderParser.
 */
public class GifHeader {

    GifFrame currentFrame;

    int width;

    int height;

    // 是否有全局色彩表
    boolean hasGlobalColorTable;

    // 背景颜色在全局色彩表中的索引。 The color equivalent is set in {@code backgroundColor} value
    int backgroundColorIndex; // 背景

    // 全局色彩表大小
    int globalColorTableSize; // color table size

    // 像素相关
    int pixelAspectRatio; // 高宽比

    // 背景颜色: The color equivalent {@code backgroundColorIndex } value.
    int backgroundColor;

    // 保存当前状态码，0 表示正常
    int status = 0;

    // 全局色彩表（global color table）
    int[] globalColorTable = null;

    // frame 数/ 帧数
    int frameCount = 0;

    // 帧列表
    List<GifFrame> frames = new ArrayList<>();
    // 循环数
    int loopCount = 0;
}
