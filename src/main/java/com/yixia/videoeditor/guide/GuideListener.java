/*
 * Single-method callback handed to the follow guide through `showChannelDialog`.
 */
package com.yixia.videoeditor.guide;

public interface GuideListener {
    public void onGuideFinish();
}
