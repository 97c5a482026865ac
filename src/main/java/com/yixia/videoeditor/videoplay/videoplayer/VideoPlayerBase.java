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
	void setMuted(boolean muted);
	/**
	 * Parameter order is looping then muted, the reverse of the method name, so swapped arguments
	 * flip both flags without any error.
	 */
	void setMutedAndLooping(boolean looping, boolean muted);
	
	public boolean isPlaying();
	public boolean isBuffering();
	public boolean isPaused();
	public boolean isStarted();
	public boolean isPrepared();
	public boolean isCompleted();
	public boolean isLooping();
	public boolean isMuted();
	public boolean isFullscreen();
	public int getState();
	
	void pause();
	void restart();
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
	boolean isAutoPlay();
	void setState(int state);
	void setPlayType(int playtype);
	boolean isLive();
	void setFromSource(int fromSource);
	boolean isCached();
	boolean isSeekable();
	
}
