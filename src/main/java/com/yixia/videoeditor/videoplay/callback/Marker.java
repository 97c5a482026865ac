package com.yixia.videoeditor.videoplay.callback;

/**
 * @title 可以被controller控制的播放器
 */
public interface Marker {

}
