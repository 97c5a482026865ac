/*
 * Cuts the plain controller down for the tiny window: the full-screen button and the bottom bar
 * are switched off, and touches on the video are not consumed. A close button at the top right
 * closes the tiny window through TinyWindowManager.
 */
package com.yixia.videoeditor.videoplay.controller;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.yixia.videoeditor.tinywindow.TinyWindowManager;

/**
 * The controller of the tiny floating window: the middle button, the spinner and the error text,
 * no bottom bar, and a close button at the top right that closes the window. Touches on the video
 * are left to the window, which drags and pinches it.
 */
public class MPVideoPlayerControllerTiny extends MPVideoPlayerControllerBase {

	private ImageView closeButton;

	public MPVideoPlayerControllerTiny(Context context) {
		super(context);
		// The base remembers this, so later showControls calls keep the button hidden.
		setFullScreenButtonVisible(false);
		closeButton = new ImageView(context);
		closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TinyWindowManager.closeTinyWindow();
			}
		});
		LayoutParams params = new LayoutParams(dp(28), dp(28));
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		addView(closeButton, params);
	}

	@Override
	protected boolean hasBottomBar() {
		// With this false, showControls never shows the bottom bar.
		return false;
	}

	@Override
	protected boolean handlesVideoGestures() {
		// With this false, onTouchEvent falls back to FrameLayout's own handling, so no taps or
		// swipes reach the gesture listener.
		return false;
	}
}
