package com.yixia.videoeditor.videoplay.controller;

/**
 * The extra layer of the full-screen controller of a detail player: a countdown after the video
 * completes, and a close action.
 */
public interface PlayerControllerExtra {

	/** Stops a running countdown without closing. */
	void stopCountDown();

	/** What the close action calls, or null. */
	CloseForVideoCallback getCloseForVideoImpl();
}
