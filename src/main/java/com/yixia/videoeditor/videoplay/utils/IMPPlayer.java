/*
 * Defines the engine contract that VideoManager drives. A source is opened with setVideoPath,
 * rendered into the surface given to setSurface, and started with start1 once the prepared
 * listener reports it ready. pause, seekTo and setVolume act on the open source, and release ends
 * it before another source is opened. Events come back through the nested listener interfaces, and
 * each one hands over the engine that raised it, so one listener can serve several engines.
 */
package com.yixia.videoeditor.videoplay.utils;

import android.view.Surface;

/**
 * A video player engine as VideoManager drives it: SystemPlayer (Android's MediaPlayer) or a player
 * made by the player plug-in. Listener callbacks carry the engine that raised them. Info codes follow
 * MediaPlayer: 3 first frame rendered, 701/702 buffering start/end.
 */
public interface IMPPlayer {

	/**
	 * Opens a source. src is the stream address or local path; videoId names the video for logs and
	 * statistics; videoUrl is the page address of the video, when known.
	 */
	void setVideoPath(String src, String videoId, String videoUrl);

	/** Renders into the given surface; w and h are the size of the view that shows it. */
	void setSurface(Surface surface, int w, int h);

	/** Starts or resumes playback of the prepared source. */
	void start1();

	/** Plays the current source again from the beginning. */
	void rePlay();

	/**
	 * Halts playback at the current position; start1 resumes from there.
	 */
	void pause();

	/**
	 * Target position in milliseconds from the start of the source, the same unit getDuration and
	 * getCurrentPosition report.
	 */
	void seekTo(long msec);

	/** Stops playback and frees the engine's resources; a new source can be opened afterwards. */
	void release();

	/**
	 * Gains for the two channels as MediaPlayer takes them, from 0 for silence to 1 for full
	 * volume.
	 */
	void setVolume(float left, float right);

	long getDuration();

	long getCurrentPosition();

	/**
	 * Decoded video size in pixels; a value of 0 or less makes Utils.measureSize return null, so
	 * the view is not sized yet.
	 */
	int getVideoWidth();

	int getVideoHeight();

	void setOnPrepareListener(IMPPreparedListener listener);

	void setOnCompletionListener(IMPCompleteListener listener);

	void setOnErrorListener(IMPErrorListener listener);

	void setOnBufferUpdateListener(IMPBufferUpdateListener listener);

	void setOnInfoListener(IMPOnInfoListener listener);

	void setOnVideoSizeChangedListener(IMOnVideoSizeChangedListener listener);

	/** The source is prepared and can be started. */
	interface IMPPreparedListener {
		void onPrepared(IMPPlayer player);
	}

	/** Playback reached the end of the source. */
	interface IMPCompleteListener {
		void onCompletion(IMPPlayer player);
	}

	/** An error what/extra as MediaPlayer reports them; returns whether the error was handled. */
	interface IMPErrorListener {
		boolean onError(IMPPlayer player, int what, int extra);
	}

	/** How much of the source has been buffered, in percent. */
	interface IMPBufferUpdateListener {
		void onBufferingUpdate(IMPPlayer player, int percent);
	}

	/** An info what/extra as MediaPlayer reports them; returns whether the info was handled. */
	interface IMPOnInfoListener {
		boolean onInfo(IMPPlayer player, int what, int extra);
	}

	/** The decoder reported the size of the video, in pixels. */
	interface IMOnVideoSizeChangedListener {
		void onVideoSizeChanged(IMPPlayer player, int width, int height);
	}

	/** A seek finished. */
	interface IMOnSeekCompleteListener {
		void onSeekComplete(IMPPlayer player);
	}

	/** The engine is about to release its player. */
	interface IMOnReleaseListener {
		void onRelease();
	}
}
