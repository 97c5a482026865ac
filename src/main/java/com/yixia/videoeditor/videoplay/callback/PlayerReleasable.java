/*
 * Gives a view holder a hook to release its player when recycled.
 */
package com.yixia.videoeditor.videoplay.callback;

/**
 * viewHolder被回收时执行释放
 */
public interface PlayerReleasable {
    void onRelease();
}
