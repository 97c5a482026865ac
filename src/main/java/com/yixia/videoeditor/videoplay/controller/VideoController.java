package com.yixia.videoeditor.videoplay.controller;

/**
 * The part of a player controller that shows the player's state.
 */
public interface VideoController {

	/**
	 * Shows a state of MPVideoPlayer: 0 idle, 1 starting, 2 prepared, 3 playing, 4 paused, 8 paused
	 * by the user, 7 completed, 9 stalled, 10 pending play, 11 recovering, -1 error, and the display
	 * only codes 5 (buffering started) and 6 (buffering ended).
	 */
	void setControllerState(int state);
}
