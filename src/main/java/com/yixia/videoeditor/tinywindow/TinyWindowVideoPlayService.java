/*
 * Runs the floating video window as a started, unbound service. Its single TinyWindowView is
 * created on the first show and reused for later videos. onStartCommand reads the extras and hands
 * them to showWindow. The static instance lets other code reach the pause, resume, stop and close
 * methods while the service lives. closeWindow or onDestroy clears it, but only when it still
 * points at this service.
 */
package com.yixia.videoeditor.tinywindow;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.yixia.videoeditor.po.POChannel;

/**
 * Keeps the tiny floating video window (TinyWindowView). TinyWindowManager starts it with the
 * video in the extras "channel" (POChannel), "bottomy" (the window's distance from the bottom, in
 * pixels) and "fromDetailorlist" (MPVideoPlayer.TINY_FROM_LIST or TINY_FROM_DETAIL), and while it
 * runs reaches it through getInstance.
 */
public class TinyWindowVideoPlayService extends Service {

	/**
	 * Set in onCreate and again in onStartCommand. It is cleared only while it still refers to
	 * this object, so an older service that ends late cannot erase a newer one's reference.
	 */
	private static TinyWindowVideoPlayService instance;

	private TinyWindowView windowView;

	/** The running service, or null when none runs. */
	public static TinyWindowVideoPlayService getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		instance = this;
		if (intent != null) {
			Object channel = intent.getSerializableExtra("channel");
			if (channel instanceof POChannel) {
				showWindow((POChannel) channel, intent.getIntExtra("bottomy", 0),
						intent.getIntExtra("fromDetailorlist", -1));
			}
		}
		// START_NOT_STICKY: after the process is killed the window is not recreated, since showing
		// it needs the extras of a new start.
		return START_NOT_STICKY;
	}

	/** Shows the window with this video, or moves the shown window to it. */
	public void showWindow(POChannel channel, int bottomY, int detailOrList) {
		if (channel == null) {
			return;
		}
		if (windowView == null) {
			windowView = new TinyWindowView(this, channel);
		} else {
			// An existing window is removed before updateChannel, so the same view is reused for
			// the new video rather than a second one being created.
			windowView.removeWindowView();
		}
		windowView.updateChannel(channel, bottomY, detailOrList);
	}

	/**
	 * Takes the window off the screen and ends the service; the player is not released. getInstance
	 * gives null from here on, so the next tiny window starts the service again.
	 */
	public void closeWindow() {
		if (windowView != null) {
			windowView.release();
			windowView = null;
		}
		if (instance == this) {
			instance = null;
		}
		stopSelf();
	}

	/** Releases the window's player. */
	public void stopWindow() {
		if (windowView != null) {
			windowView.stopPlayer();
		}
	}

	/** Hides the window and pauses its video. */
	public void pauseWindow() {
		if (windowView != null) {
			windowView.hide();
		}
	}

	/** Shows a window hidden by pauseWindow again and resumes its video. */
	public void resumeWindow() {
		if (windowView != null) {
			windowView.show();
		}
	}

	/** Sets the state of the window's player (see MPVideoPlayer). */
	public void setPlayerState(int state) {
		if (windowView != null) {
			windowView.setPlayerState(state);
		}
	}

	@Override
	public void onDestroy() {
		if (windowView != null) {
			windowView.release();
			windowView = null;
		}
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
