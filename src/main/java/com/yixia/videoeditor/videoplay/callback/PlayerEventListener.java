/*
 * Reports when a player starts or stops playing, passing that player and its item index.
 */
package com.yixia.videoeditor.videoplay.callback;

import com.yixia.videoeditor.videoplay.videoplayer.VideoPlayerBase;

/**
 * @description 播放线程和UI线程之间的通信
 * @title 播放器事件监听
 */
public interface PlayerEventListener {
    public void onPlayStart(VideoPlayerBase player, int index);

    public void onPlayStop(VideoPlayerBase player, int index);
}
