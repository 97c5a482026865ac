package com.yixia.videoeditor.videoplay.videoplayer;

import com.yixia.videoeditor.po.POChannel;

import java.util.Map;

/**
 * 视频控制器基类
 */
public interface VideoPlayerBase {
	/**
	 * 设置播放
	 */
	void start();
	void release();
	void seekTo(long time);

	/**
	 * Pauses a playing video; userPaused marks a pause by the user, which an automatic resume leaves
	 * paused.
	 */
	void pausePlayback(boolean userPaused);
	/**
	 * Resumes a paused video; recovering also restarts a completed one, and forPause resumes a pause
	 * made by the user.
	 */
	void resumeFromState(boolean recovering, boolean forPause);
	/** Plays the video again from the start. */
	void resumePlayback();
	/** Stops the countdown of a player waiting to play on (state 10). */
	void stopCountDown();

	public boolean isIdle();
	public boolean isStarting();
	public boolean isPreloading();
	public boolean isPlaying();
	public boolean isPaused();
	public boolean isCompleted();
	public boolean isStalled();
	public boolean isRecovering();
	public boolean isPendingPlay();
	public boolean isFullscreenMode();
	public boolean isDetailMode();
	public boolean isListMode();
	public boolean isTinyWindowMode();
	public int getState();
	
	int getVideoHeight();
	int getVideoWidth();
	int getBufferPercentage();
	long getCurrentPosition();
	long getDuration();
	
	/**
	 * Binds the channel to play, its tracking URL map and its list position given as page and
	 * index.
	 */
	void setUp(final POChannel poChannel,final Map<String, String> mTrackingUrlMap, int page, int index);
	POChannel getPoChannel();

	boolean isError();
	void setState(int state);
	void setPlayType(int playtype);
	void setFromSource(int fromSource);
	
}
