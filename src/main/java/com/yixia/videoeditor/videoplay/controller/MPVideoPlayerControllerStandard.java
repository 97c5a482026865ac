/*
 * Extends the plain list-row controller with a vertical side bar of like and more buttons, hidden
 * by default. Assigning the bar to abTestViews lets the base class's setABTestViewsVisible show or
 * hide it. Each button's click goes to the row through the action callback set on the base.
 */
package com.yixia.videoeditor.videoplay.controller;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The controller of a player in a video list row. Besides the plain controls it has the A/B test
 * views: a like and a more button at the right edge of the video, hidden until the row's render
 * shows them (setABTestViewsVisible), which pass their clicks to the row (PlayerControlCallback).
 */
public class MPVideoPlayerControllerStandard extends MPVideoPlayerControllerBase {

	private ImageView likeButton;
	private ImageView moreButton;

	public MPVideoPlayerControllerStandard(Context context) {
		super(context);
		// Added after all base views, so it lies above them at the right edge, centred vertically.
		LinearLayout sideBar = new LinearLayout(context);
		sideBar.setOrientation(LinearLayout.VERTICAL);
		sideBar.setGravity(Gravity.CENTER_HORIZONTAL);

		likeButton = new ImageView(context);
		likeButton.setImageResource(android.R.drawable.btn_star_big_off);
		likeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		likeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click does nothing until setControllerActionCallBack has supplied a callback.
				if (actionCallback != null) {
					actionCallback.onLikeClick();
				}
			}
		});
		sideBar.addView(likeButton, new LinearLayout.LayoutParams(dp(40), dp(40)));

		moreButton = new ImageView(context);
		moreButton.setImageResource(android.R.drawable.ic_menu_more);
		moreButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actionCallback != null) {
					actionCallback.onMoreClick();
				}
			}
		});
		sideBar.addView(moreButton, new LinearLayout.LayoutParams(dp(40), dp(40)));

		// Stays hidden until setABTestViewsVisible shows it.
		sideBar.setVisibility(View.GONE);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		params.rightMargin = dp(8);
		addView(sideBar, params);
		// Assigned last, once the bar is complete, so the base class's visibility switch acts on
		// the whole side bar.
		abTestViews = sideBar;
	}
}
