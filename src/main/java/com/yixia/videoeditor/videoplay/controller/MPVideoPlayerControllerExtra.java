/*
 * Adds a close button and an optional end-of-video countdown to the plain controller. Every state
 * shown passes through the showState override. Completion (7) starts the countdown when
 * countDownOnComplete is set and a close callback exists, and any state other than 7 or 10 cancels
 * it. The countdown runs on its own main-thread handler, ticking once a second; at zero it puts a
 * still-pending player back to 7 and calls the close callback. The close button, stopCountDown,
 * reset and detaching all end it early.
 */
package com.yixia.videoeditor.videoplay.controller;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yixia.videoeditor.R;

/**
 * The controller of a detail player in full screen. On top of the plain controls it has a close
 * button, and, when made with countDownOnComplete, a countdown that starts when the video completes:
 * the player waits in state 10 (pending play) for 3 seconds and then the close callback runs.
 * MPVideoPlayer.stopCountDown stops it.
 */
public class MPVideoPlayerControllerExtra extends MPVideoPlayerControllerBase implements PlayerControllerExtra {

	private static final int COUNT_DOWN_SECONDS = 3;

	/**
	 * Fixed at construction; without it, completion only shows the replay button.
	 */
	private final boolean countDownOnComplete;
	private CloseForVideoCallback closeForVideoImpl;
	private final ImageView closeButton;
	private final TextView countDownText;
	private final Handler countDownHandler = new Handler(Looper.getMainLooper());
	/**
	 * true from startCountDown until the countdown is cancelled or finished. It keeps the
	 * countdown from starting twice and tells stopCountDown whether to restore the player's state.
	 */
	private int secondsLeft = 0;
	private boolean countingDown = false;

	private final Runnable countDownTick = new Runnable() {
		@Override
		public void run() {
			// Decrements before checking, so with 3 the text shows 3, then 2 and 1 a second apart,
			// and the close callback runs 3 s after the start.
			secondsLeft--;
			if (secondsLeft <= 0) {
				finishCountDown();
			} else {
				showSecondsLeft();
				countDownHandler.postDelayed(this, 1000);
			}
		}
	};

	public MPVideoPlayerControllerExtra(Context context, boolean countDownOnComplete) {
		super(context);
		this.countDownOnComplete = countDownOnComplete;

		countDownText = new TextView(context);
		countDownText.setTextColor(Color.WHITE);
		countDownText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		countDownText.setBackgroundColor(0x88000000);
		countDownText.setPadding(dp(12), dp(6), dp(12), dp(6));
		countDownText.setVisibility(View.GONE);
		LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		textParams.bottomMargin = dp(56);
		addView(countDownText, textParams);

		closeButton = new ImageView(context);
		closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		closeButton.setVisibility(View.GONE);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The countdown is stopped first so its tick can't call the close callback a
				// second time after this click.
				stopCountDown();
				if (closeForVideoImpl != null) {
					closeForVideoImpl.onCloseForVideo();
				}
			}
		});
		LayoutParams closeParams = new LayoutParams(dp(40), dp(40));
		closeParams.gravity = Gravity.TOP | Gravity.RIGHT;
		addView(closeButton, closeParams);
	}

	public void setCloseForVideoImpl(CloseForVideoCallback closeForVideoImpl) {
		this.closeForVideoImpl = closeForVideoImpl;
		// The button shows only when there is a callback for it to call.
		closeButton.setVisibility(closeForVideoImpl != null ? View.VISIBLE : View.GONE);
	}

	@Override
	public CloseForVideoCallback getCloseForVideoImpl() {
		return closeForVideoImpl;
	}

	@Override
	protected void showState(int state) {
		super.showState(state);
		// countingDown keeps a repeated 7 from restarting the countdown. 10 is left out of the
		// cancel branch because startCountDown itself moves the player to 10.
		if (state == 7 && countDownOnComplete && closeForVideoImpl != null && !countingDown) {
			startCountDown();
		} else if (state != 7 && state != 10 && countingDown) {
			cancelCountDown();
		}
	}

	private void startCountDown() {
		countingDown = true;
		secondsLeft = COUNT_DOWN_SECONDS;
		if (player != null) {
			player.setState(10);
		}
		showSecondsLeft();
		countDownText.setVisibility(View.VISIBLE);
		countDownHandler.removeCallbacks(countDownTick);
		countDownHandler.postDelayed(countDownTick, 1000);
	}

	private void showSecondsLeft() {
		countDownText.setText(getResources().getString(R.string.player_countdown_format, secondsLeft));
	}

	private void cancelCountDown() {
		countingDown = false;
		countDownHandler.removeCallbacks(countDownTick);
		countDownText.setVisibility(View.GONE);
	}

	private void finishCountDown() {
		cancelCountDown();
		// Only a player still pending is moved back to 7; a player that has left 10 in the
		// meantime keeps its state.
		if (player != null && player.isPendingPlay()) {
			player.setState(7);
		}
		if (closeForVideoImpl != null) {
			closeForVideoImpl.onCloseForVideo();
		}
	}

	/** Stops the countdown; a player waiting in state 10 goes back to completed (7). */
	@Override
	public void stopCountDown() {
		boolean wasCounting = countingDown;
		cancelCountDown();
		if (wasCounting && player != null && player.isPendingPlay()) {
			player.setState(7);
		}
	}

	@Override
	public void reset() {
		// Cancelling only hides and stops the countdown; unlike stopCountDown, it leaves the
		// player's state alone.
		cancelCountDown();
		super.reset();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the tick so the close callback can't run for a detached view.
		stopCountDown();
	}
}
