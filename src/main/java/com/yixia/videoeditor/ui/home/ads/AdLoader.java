package com.yixia.videoeditor.ui.home.ads;

import android.content.Context;

import com.yixia.sdk.model.AdSize;
import com.yixia.videoeditor.po.POAdForSDK;

import java.util.List;

/**
 * @param <T> 广告 feed 的类型
 */
public interface AdLoader<T> {
    /**
     * 数据准备
     */
    List<T> prepareAds(List<T> ads);

    /**
     * 广告过滤
     */
    List<T> filterAds(List<T> adFeeds);

    /**
     * 加载广告
     *
     * @param applicationContext
     * @param adList             广告位列表
     * @param adDouble           扩展广告位
     * @param ad640x640
     * @param ad320x280
     * @param isScroll           是否滑动加载
     * @param type               扩展位类型
     */
    void loadAds(Context applicationContext, List<POAdForSDK.POAD> adList, POAdForSDK.POADExtend adDouble, AdSize ad640x640, AdSize ad320x280, boolean isScroll, int type);

    void reset();
}
