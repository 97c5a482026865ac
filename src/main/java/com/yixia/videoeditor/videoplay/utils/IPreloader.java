package com.yixia.videoeditor.videoplay.utils;

/**
 * Loads the start of video streams ahead of playback. PreloadManager gets it from the player
 * plug-in (PlayerManager.createPreloader2) and hands it the play addresses of the next videos.
 */
public interface IPreloader {

	/** Starts preloading the stream at this play address. */
	void addUrl(String url);

	/** Whether enough of the stream at this play address is loaded to start playing from it. */
	boolean isPreloadAvailable(String url);

	/** Drops every preloaded stream and stops the pending ones. */
	void clearAll();
}
