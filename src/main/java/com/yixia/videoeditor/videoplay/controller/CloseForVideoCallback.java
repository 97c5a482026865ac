/*
 * Declares the single callback the extra controller uses to ask its owner to close the video's
 * full-screen view.
 */
package com.yixia.videoeditor.videoplay.controller;

/**
 * Called by the extra full-screen controller when the video's full-screen view is to be closed: the
 * close button, or the end of the countdown after the video completed.
 */
public interface CloseForVideoCallback {

	void onCloseForVideo();
}
