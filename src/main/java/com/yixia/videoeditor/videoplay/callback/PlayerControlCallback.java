/*
 * Receives the controller's actions: visibility changes, pause, and taps on more or like.
 */
package com.yixia.videoeditor.videoplay.callback;

/**
 * @title 接收带action的请求 其实是controller的事件处理器
 */
public interface PlayerControlCallback {

    void setVisible(boolean visible);

    void onPauseAction();

    void onMoreClick();

    void onLikeClick();
}
