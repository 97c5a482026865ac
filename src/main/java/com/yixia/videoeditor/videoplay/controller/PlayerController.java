package com.yixia.videoeditor.videoplay.controller;

import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.videoplay.callback.PlayerControlCallback;
import com.yixia.videoeditor.videoplay.videoplayer.MPVideoPlayer;

/**
 * A controller that MPVideoPlayer lays over its video. Implementations are Views (the player adds
 * them as children); the player reports its state through setControllerState and the controller
 * drives the player back (play, pause, seek, full screen).
 */
public interface PlayerController extends VideoController {

	/** The player this controller drives; set by MPVideoPlayer.setController. */
	void setVideoPlayer(MPVideoPlayer player);

	/** The video the player was set up with. */
	void setData(POChannel channel);

	/** Receives the controller's actions for the list row (like, more, pause, controls shown). */
	void setControllerActionCallBack(PlayerControlCallback callback);

	/** true shows the idle look (cover and play button) whatever the state; false shows the player's state again. */
	void setCustomStateIdle(boolean idle);

	/** Shows (true) or hides (false) the paused look: play button and progress bar. */
	void showCustomPause(boolean show);

	/** Visibility (View.VISIBLE, GONE...) of the views an A/B test adds over the video. */
	void setABTestViewsVisible(int visibility);

	/** The player's video is moving to another screen mode (full screen, tiny window or back). */
	void onScreenModeSwitch();

	/** The detail player this controller belongs to is being closed. */
	void onDetailClosed();

	/** Back to the start: no progress, no error, idle look. */
	void reset();
}
