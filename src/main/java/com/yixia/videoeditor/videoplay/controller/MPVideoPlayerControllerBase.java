/*
 * Drives the on-video controls of an MPVideoPlayer from state codes: the player's owner calls
 * setControllerState, and showState sets the cover, spinner, middle button, error text and bottom
 * bar for that code. While the video plays, a main-thread handler re-posts a progress reader every
 * 500 ms, which copies position, duration and buffer into the bar. A second runnable hides the
 * controls 3 s after they were shown. Taps, the middle button, the error text, the seek bar and
 * horizontal swipes all act on the same player, and the shared flags controlsShown,
 * seekBarDragging and swipeStartPosition keep these paths from working against each other.
 * Subclasses add views in their constructors and can switch off the bar or touch handling by
 * overriding hasBottomBar and handlesVideoGestures.
 */
package com.yixia.videoeditor.videoplay.controller;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.videoplay.callback.PlayerControlCallback;
import com.yixia.videoeditor.videoplay.gesture.PlayerGestureListener;
import com.yixia.videoeditor.videoplay.videoplayer.MPVideoPlayer;

import java.util.Locale;

/**
 * The plain player controller, built in code: the video's cover while idle, a play/pause/replay
 * button in the middle, a loading spinner, an error text that retries on tap, and a bottom bar with
 * position, seek bar, duration and the full-screen button. A tap shows or hides the controls (they
 * hide again 3 s after a tap while playing); a horizontal swipe seeks, the whole width being the
 * whole video.
 */
public class MPVideoPlayerControllerBase extends FrameLayout implements PlayerController,
		PlayerGestureListener.GestureCallback, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Delay before controlsHider runs; it hides the controls only if the video still plays and the
	 * seek bar isn't being dragged.
	 */
	private static final long HIDE_DELAY_MS = 3000;
	/**
	 * Period of progressUpdater while playing, so the bar's time text lags the video by at most
	 * half a second.
	 */
	private static final long PROGRESS_INTERVAL_MS = 500;
	/**
	 * Number of seek-bar steps; a position maps to position * 1000 / duration, so 50000 ms of a
	 * 200000 ms video is 250.
	 */
	private static final int SEEK_MAX = 1000;

	/**
	 * Set by setVideoPlayer; every action and the progress reader check it for null and do nothing
	 * without it.
	 */
	protected MPVideoPlayer player;
	protected POChannel channel;
	protected PlayerControlCallback actionCallback;
	/** The last state code shown, display-only codes 5 and 6 included. */
	protected int shownState = 0;

	protected SimpleDraweeView coverView;
	protected ImageView centerButton;
	protected ProgressBar loadingView;
	protected TextView errorView;
	protected TextView seekHintText;
	protected LinearLayout bottomBar;
	protected TextView positionText;
	protected TextView durationText;
	protected SeekBar seekBar;
	protected ImageView fullScreenButton;
	/** Views an A/B test lays over the video; subclasses that have such views set this. */
	protected View abTestViews;

	/**
	 * Remembered so that showControls, which re-shows the bar, keeps a button hidden by
	 * setFullScreenButtonVisible(false) hidden.
	 */
	private boolean fullScreenButtonEnabled = true;
	/**
	 * True while the bottom bar is meant to be up; onSingleTap toggles on it, and showState(3)
	 * uses it to decide whether to keep the pause button and arm the auto-hide.
	 */
	private boolean controlsShown = false;
	/**
	 * True between the seek bar's start and stop of tracking; while it is set, updateProgress
	 * leaves the thumb and position text alone and controlsHider skips hiding.
	 */
	private boolean seekBarDragging = false;
	/**
	 * -1 when no swipe is in progress. The first accepted scroll event of a swipe records the
	 * player's position here; onScrollEnd seeks only when it is set, then clears it.
	 */
	private long swipeStartPosition = -1;
	/**
	 * Clamped target of the current swipe, which onScrollEnd applies.
	 */
	private long swipeTargetPosition = 0;

	/**
	 * Main-looper handler, so both runnables touch the views on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final PlayerGestureListener gestureListener;

	/**
	 * Reads the progress and re-posts itself only while the player plays, so the chain ends by
	 * itself after a pause, completion or error.
	 */
	private final Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			updateProgress();
			if (player != null && player.isPlaying()) {
				handler.postDelayed(this, PROGRESS_INTERVAL_MS);
			}
		}
	};

	private final Runnable controlsHider = new Runnable() {
		@Override
		public void run() {
			if (player != null && player.isPlaying() && !seekBarDragging) {
				hideControls();
			}
		}
	};

	public MPVideoPlayerControllerBase(Context context) {
		super(context);
		// The gesture listener reports taps and swipes back through this class's GestureCallback
		// methods; onTouchEvent feeds it the raw events.
		gestureListener = new PlayerGestureListener(context);
		gestureListener.setCallback(this);
		buildViews(context);
		// Starts in the idle display: no channel is set yet, so the cover stays hidden and only
		// the play button shows.
		showState(0);
	}

	private void buildViews(Context context) {
		// Views are added in drawing order (cover, spinner, middle button, error text, seek hint,
		// bottom bar), so each later view lies over the earlier ones in the centre.
		coverView = new SimpleDraweeView(context);
		coverView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
		coverView.setVisibility(View.GONE);
		addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		loadingView = new ProgressBar(context);
		LayoutParams loadingParams = new LayoutParams(dp(40), dp(40));
		loadingParams.gravity = Gravity.CENTER;
		loadingView.setVisibility(View.GONE);
		addView(loadingView, loadingParams);

		centerButton = new ImageView(context);
		centerButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		centerButton.setImageResource(android.R.drawable.ic_media_play);
		LayoutParams centerParams = new LayoutParams(dp(56), dp(56));
		centerParams.gravity = Gravity.CENTER;
		centerButton.setOnClickListener(this);
		addView(centerButton, centerParams);

		errorView = new TextView(context);
		errorView.setText(R.string.player_error_retry);
		errorView.setTextColor(Color.WHITE);
		errorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		errorView.setGravity(Gravity.CENTER);
		errorView.setPadding(dp(16), dp(8), dp(16), dp(8));
		errorView.setVisibility(View.GONE);
		errorView.setOnClickListener(this);
		LayoutParams errorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		errorParams.gravity = Gravity.CENTER;
		addView(errorView, errorParams);

		seekHintText = new TextView(context);
		seekHintText.setTextColor(Color.WHITE);
		seekHintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		seekHintText.setBackgroundColor(0x88000000);
		seekHintText.setPadding(dp(12), dp(6), dp(12), dp(6));
		seekHintText.setVisibility(View.GONE);
		LayoutParams hintParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		hintParams.gravity = Gravity.CENTER;
		addView(seekHintText, hintParams);

		bottomBar = new LinearLayout(context);
		bottomBar.setOrientation(LinearLayout.HORIZONTAL);
		bottomBar.setGravity(Gravity.CENTER_VERTICAL);
		bottomBar.setBackgroundColor(0x66000000);
		bottomBar.setPadding(dp(8), 0, dp(4), 0);
		bottomBar.setVisibility(View.GONE);

		positionText = newTimeText(context);
		bottomBar.addView(positionText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		seekBar = new SeekBar(context);
		seekBar.setMax(SEEK_MAX);
		seekBar.setOnSeekBarChangeListener(this);
		// Zero width with weight 1 lets the seek bar take all the width the two time texts and the
		// button leave.
		bottomBar.addView(seekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

		durationText = newTimeText(context);
		bottomBar.addView(durationText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		fullScreenButton = new ImageView(context);
		fullScreenButton.setImageResource(android.R.drawable.ic_menu_zoom);
		fullScreenButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		fullScreenButton.setOnClickListener(this);
		bottomBar.addView(fullScreenButton, new LinearLayout.LayoutParams(dp(36), dp(36)));

		LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, dp(40));
		barParams.gravity = Gravity.BOTTOM;
		addView(bottomBar, barParams);
	}

	private TextView newTimeText(Context context) {
		TextView text = new TextView(context);
		text.setTextColor(Color.WHITE);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		text.setPadding(dp(4), 0, dp(4), 0);
		text.setText(formatTime(0));
		return text;
	}

	/**
	 * Converts density-independent pixels to pixels through DeviceUtils for every size built in
	 * code.
	 */
	protected int dp(float value) {
		return DeviceUtils.dipToPX(getContext(), value);
	}

	// ------------------------------------------------------------------ PlayerController

	@Override
	public void setVideoPlayer(MPVideoPlayer player) {
		this.player = player;
	}

	@Override
	public void setData(POChannel channel) {
		this.channel = channel;
		// A null channel is accepted and treated like one without a picture.
		String pic = channel != null ? channel.getPic() : null;
		if (!TextUtils.isEmpty(pic)) {
			ImageLoader.displayImage(coverView, ImageLoader.parseUri(pic));
		} else {
			// Clears any cover left by an earlier setData, so the previous video's picture never
			// shows.
			coverView.setImageURI((Uri) null);
		}
	}

	@Override
	public void setControllerActionCallBack(PlayerControlCallback callback) {
		this.actionCallback = callback;
	}

	@Override
	public void setControllerState(int state) {
		showState(state);
	}

	@Override
	public void setCustomStateIdle(boolean idle) {
		// true forces the idle display whatever the player does. false returns to the display for
		// the player's actual state, and does nothing without a player.
		if (idle) {
			showState(0);
		} else if (player != null) {
			showState(player.getState());
		}
	}

	@Override
	public void showCustomPause(boolean show) {
		// Gives a paused look without changing the state: the play button and the bar with fresh
		// progress, and no auto-hide. false hides both.
		loadingView.setVisibility(View.GONE);
		if (show) {
			centerButton.setImageResource(android.R.drawable.ic_media_play);
			centerButton.setVisibility(View.VISIBLE);
			showControls(false);
			updateProgress();
		} else {
			centerButton.setVisibility(View.GONE);
			hideControls();
		}
	}

	@Override
	public void setABTestViewsVisible(int visibility) {
		// Only subclasses that set abTestViews react; in the others this call does nothing.
		if (abTestViews != null) {
			abTestViews.setVisibility(visibility);
		}
	}

	@Override
	public void onScreenModeSwitch() {
		// The video leaves this controller's player for another one; the new player's controller
		// shows the state from now on.
		stopProgressUpdates();
		handler.removeCallbacks(controlsHider);
		loadingView.setVisibility(View.GONE);
		seekHintText.setVisibility(View.GONE);
		hideControls();
	}

	@Override
	public void onDetailClosed() {
		reset();
	}

	@Override
	public void reset() {
		// Drops both pending runnables and the drag and swipe flags before zeroing the bar, so no
		// late progress read or hide runs against the reset view.
		stopProgressUpdates();
		handler.removeCallbacks(controlsHider);
		seekBarDragging = false;
		swipeStartPosition = -1;
		seekBar.setProgress(0);
		seekBar.setSecondaryProgress(0);
		positionText.setText(formatTime(0));
		durationText.setText(formatTime(0));
		seekHintText.setVisibility(View.GONE);
		showState(0);
	}

	// ------------------------------------------------------------------ state display

	/**
	 * Shows a state code. 0 idle: cover and play button. 1, 2 (starting, prepared): spinner over the
	 * cover. 3 playing: video only, progress running. 4, 8, 9 (paused, stalled): play button and bar.
	 * 5/6: spinner on/off. 7 completed: replay button. 10, 11: nothing over the video. -1: error text.
	 */
	protected void showState(int state) {
		// Recorded for every code, including those that reach only the default branch.
		shownState = state;
		switch (state) {
		case 0:
			stopProgressUpdates();
			// The cover shows only when the channel has a picture; otherwise the idle player shows
			// whatever lies behind it.
			coverView.setVisibility(channel != null && !TextUtils.isEmpty(channel.getPic()) ? View.VISIBLE : View.GONE);
			loadingView.setVisibility(View.GONE);
			errorView.setVisibility(View.GONE);
			centerButton.setImageResource(android.R.drawable.ic_media_play);
			centerButton.setVisibility(View.VISIBLE);
			hideControls();
			break;
		case 1:
		case 2:
			loadingView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
			centerButton.setVisibility(View.GONE);
			hideControls();
			break;
		case 3:
			coverView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			errorView.setVisibility(View.GONE);
			centerButton.setImageResource(android.R.drawable.ic_media_pause);
			// When the bar is already up, for example after resuming from pause with the controls
			// shown, the pause button stays and everything hides 3 s later. Otherwise the video is
			// left bare.
			if (controlsShown) {
				scheduleHide();
			} else {
				centerButton.setVisibility(View.GONE);
			}
			// Restarts the 500 ms progress chain, which stops itself when playing ends.
			startProgressUpdates();
			break;
		case 4:
		case 8:
		case 9:
			stopProgressUpdates();
			loadingView.setVisibility(View.GONE);
			errorView.setVisibility(View.GONE);
			centerButton.setImageResource(android.R.drawable.ic_media_play);
			centerButton.setVisibility(View.VISIBLE);
			// No auto-hide while paused: the bar stays until a tap hides it.
			showControls(false);
			updateProgress();
			break;
		// Codes 5 and 6 only switch the spinner, leaving the bar, the button and the progress as
		// the last full state set them.
		case 5:
			loadingView.setVisibility(View.VISIBLE);
			centerButton.setVisibility(View.GONE);
			break;
		case 6:
			loadingView.setVisibility(View.GONE);
			break;
		case 7:
			stopProgressUpdates();
			loadingView.setVisibility(View.GONE);
			errorView.setVisibility(View.GONE);
			// Pins the thumb to the end, since the last progress read may have come up to 500 ms
			// before completion.
			seekBar.setProgress(SEEK_MAX);
			centerButton.setImageResource(android.R.drawable.ic_menu_rotate);
			centerButton.setVisibility(View.VISIBLE);
			hideControls();
			break;
		case -1:
			stopProgressUpdates();
			loadingView.setVisibility(View.GONE);
			centerButton.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
			hideControls();
			break;
		// Covers 10, 11 and any unknown code: nothing is laid over the video.
		default:
			stopProgressUpdates();
			loadingView.setVisibility(View.GONE);
			errorView.setVisibility(View.GONE);
			centerButton.setVisibility(View.GONE);
			hideControls();
			break;
		}
	}

	/** Whether this controller shows the bottom bar at all; the tiny window's does not. */
	protected boolean hasBottomBar() {
		return true;
	}

	/** Shows or hides the full-screen button of the bottom bar. */
	public void setFullScreenButtonVisible(boolean visible) {
		fullScreenButtonEnabled = visible;
		fullScreenButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	protected void showControls(boolean autoHide) {
		controlsShown = true;
		// The tiny controller overrides hasBottomBar to false, so there only the middle button and
		// the callback react.
		if (hasBottomBar()) {
			bottomBar.setVisibility(View.VISIBLE);
			fullScreenButton.setVisibility(fullScreenButtonEnabled ? View.VISIBLE : View.GONE);
		}
		// While playing, the middle button becomes the pause button; when paused it already shows
		// play from showState.
		if (player != null && player.isPlaying()) {
			centerButton.setImageResource(android.R.drawable.ic_media_pause);
			centerButton.setVisibility(View.VISIBLE);
		}
		// The action callback hears that the controls are up, and hideControls tells it when they
		// go down.
		if (actionCallback != null) {
			actionCallback.setVisible(true);
		}
		// Any earlier hide is dropped first, so showControls(false) keeps the bar up for good and
		// showControls(true) restarts the full 3 s.
		handler.removeCallbacks(controlsHider);
		if (autoHide) {
			scheduleHide();
		}
	}

	protected void hideControls() {
		controlsShown = false;
		handler.removeCallbacks(controlsHider);
		bottomBar.setVisibility(View.GONE);
		// Only a pause button is hidden; a paused player keeps its play button in the middle.
		if (player != null && player.isPlaying()) {
			centerButton.setVisibility(View.GONE);
		}
		if (actionCallback != null) {
			actionCallback.setVisible(false);
		}
	}

	private void scheduleHide() {
		// Removing first keeps at most one pending hide, counted from the latest call.
		handler.removeCallbacks(controlsHider);
		handler.postDelayed(controlsHider, HIDE_DELAY_MS);
	}

	private void startProgressUpdates() {
		// Removing first prevents two chains from running at once, which would read the progress
		// twice per period.
		handler.removeCallbacks(progressUpdater);
		handler.post(progressUpdater);
	}

	private void stopProgressUpdates() {
		handler.removeCallbacks(progressUpdater);
	}

	/** Reads position, duration and buffer from the player into the bottom bar. */
	public void updateProgress() {
		if (player == null) {
			return;
		}
		long duration = player.getDuration();
		long position = player.getCurrentPosition();
		if (!seekBarDragging) {
			// Guarded against a duration of 0 (not known yet); for example, 50000 of 200000 ms
			// gives 250 of 1000.
			seekBar.setProgress(duration > 0 ? (int) (position * SEEK_MAX / duration) : 0);
			positionText.setText(formatTime(position));
		}
		// The buffer percentage (0 to 100) is scaled to the bar's 1000 steps, so 40 % gives 400.
		seekBar.setSecondaryProgress(player.getBufferPercentage() * SEEK_MAX / 100);
		durationText.setText(formatTime(duration));
	}

	/** mm:ss, or h:mm:ss from one hour on. */
	protected static String formatTime(long millis) {
		// Negative times show as 00:00. 65000 ms gives 01:05, and 3725000 ms (3725 s) gives
		// 1:02:05. Locale.US keeps the digits ASCII whatever the device locale.
		long totalSeconds = Math.max(0, millis) / 1000;
		long hours = totalSeconds / 3600;
		long minutes = (totalSeconds / 60) % 60;
		long seconds = totalSeconds % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}

	// ------------------------------------------------------------------ actions

	@Override
	public void onClick(View v) {
		// A tap on the error text retries through togglePlay's error branch.
		if (v == centerButton || v == errorView) {
			togglePlay();
		} else if (v == fullScreenButton) {
			toggleFullScreen();
		}
	}

	/**
	 * Plays or pauses according to the player's state: playing pauses (as a user pause); paused or
	 * stalled resumes; completed plays again; idle starts; an error releases and starts again.
	 */
	protected void togglePlay() {
		if (player == null) {
			return;
		}
		if (player.isPlaying()) {
			player.pausePlayback(true);
			if (actionCallback != null) {
				actionCallback.onPauseAction();
			}
		} else if (player.isPaused() || player.isStalled()) {
			player.resumeFromState(false, true);
		} else if (player.isCompleted()) {
			player.resumePlayback();
		} else if (player.isError()) {
			player.release();
			player.start();
		} else if (player.isIdle()) {
			player.start();
		}
	}

	/**
	 * Enters full screen, landscape for a video wider than high, or leaves it when this is the
	 * full-screen player.
	 */
	protected void toggleFullScreen() {
		if (player == null) {
			return;
		}
		if (player.isFullscreenMode()) {
			MPVideoPlayer.hasCachedPlayer();
		} else {
			// Landscape only when the width exceeds the height; a square video, or one whose size
			// is still 0 by 0, opens in portrait.
			int orientation = player.getVideoWidth() > player.getVideoHeight()
					? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			player.enterFullscreen(orientation, false);
		}
	}

	/** Whether touches on the video itself (taps and swipes) are handled here. */
	protected boolean handlesVideoGestures() {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning the superclass result lets an unhandled touch go on to the parent, which the
		// tiny window relies on.
		if (!handlesVideoGestures()) {
			return super.onTouchEvent(event);
		}
		// Every event is consumed so the gesture listener gets the whole sequence from ACTION_DOWN
		// on; child buttons still get their own clicks first.
		gestureListener.onTouchEvent(event);
		return true;
	}

	@Override
	public void onSingleTap() {
		if (player == null) {
			return;
		}
		// In these states a tap anywhere on the video acts like the middle button: start, retry or
		// replay.
		if (player.isIdle() || player.isError() || player.isCompleted()) {
			togglePlay();
		} else if (controlsShown) {
			hideControls();
		} else {
			// Auto-hide only while playing; controls shown over a paused video stay.
			showControls(player.isPlaying());
		}
	}

	@Override
	public void onHorizontalScroll(float velocityX, float distance) {
		// Swipes seek only while playing or paused; in other states they are ignored and no start
		// is recorded, so onScrollEnd does nothing.
		if (player == null || !(player.isPlaying() || player.isPaused())) {
			return;
		}
		long duration = player.getDuration();
		if (duration <= 0 || getWidth() <= 0) {
			return;
		}
		if (swipeStartPosition < 0) {
			swipeStartPosition = player.getCurrentPosition();
		}
		// The target is always computed from the recorded start, with the distance taken as a
		// share of the view width applied to the whole duration. For example, 270 px on a 1080 px
		// view of a 200000 ms video moves 50000 ms, from a start of 30000 to 80000. The next line
		// clamps the result to 0..duration.
		long target = swipeStartPosition + (long) (distance / getWidth() * duration);
		swipeTargetPosition = Math.max(0, Math.min(duration, target));
		// Shown in the middle as "target / duration" while swiping.
		seekHintText.setText(formatTime(swipeTargetPosition) + " / " + formatTime(duration));
		seekHintText.setVisibility(View.VISIBLE);
	}

	@Override
	public void onScrollEnd() {
		seekHintText.setVisibility(View.GONE);
		// Seeks once at the end of the swipe rather than on every move, and not at all when the
		// swipe was ignored.
		if (swipeStartPosition >= 0 && player != null) {
			player.seekTo(swipeTargetPosition);
			updateProgress();
		}
		swipeStartPosition = -1;
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		if (fromUser && player != null) {
			// While dragging, only the time text follows the thumb; the player seeks on release.
			positionText.setText(formatTime(player.getDuration() * progress / SEEK_MAX));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
		seekBarDragging = true;
		// Keeps the controls from hiding under the finger.
		handler.removeCallbacks(controlsHider);
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
		seekBarDragging = false;
		if (player != null) {
			long duration = player.getDuration();
			if (duration > 0) {
				// The same mapping in reverse: progress 250 of 1000 on a 200000 ms video seeks to
				// 50000 ms. Skipped while the duration isn't known.
				player.seekTo(duration * bar.getProgress() / SEEK_MAX);
			}
			// Re-arms the hide that onStartTrackingTouch cancelled; a paused player keeps its bar.
			if (player.isPlaying()) {
				scheduleHide();
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the progress reading that detaching stopped, if the video still plays.
		if (player != null && player.isPlaying()) {
			startProgressUpdates();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops both runnables so nothing runs against a view that is no longer attached.
		handler.removeCallbacks(progressUpdater);
		handler.removeCallbacks(controlsHider);
	}
}
