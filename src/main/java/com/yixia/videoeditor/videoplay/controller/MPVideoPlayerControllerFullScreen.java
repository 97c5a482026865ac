/*
 * Wraps an exchangeable inner controller under a fixed top bar that holds a back button and a
 * title. The full-screen player's owner calls the PlayerController methods on this view. It keeps
 * the player, data and action callback it receives and hands every call on to the inner
 * controller, so a controller put in later by setUpController still gets what was already set.
 * Calls that carry no stored value, such as a state, are dropped while there is no inner
 * controller. The back button and the inner full-screen toggle both leave full screen, and any
 * countdown of the extra layer is stopped on the way out.
 */
package com.yixia.videoeditor.videoplay.controller;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.videoplay.callback.PlayerControlCallback;
import com.yixia.videoeditor.videoplay.videoplayer.MPVideoPlayer;

/**
 * The controller of the full-screen player (VideoFullManager): a top bar with a back button, which
 * leaves full screen, and the video's title, over an inner controller that does the rest
 * (MPVideoPlayerControllerBase, or MPVideoPlayerControllerExtra for a detail player). Every
 * PlayerController call goes on to the inner controller.
 */
public class MPVideoPlayerControllerFullScreen extends FrameLayout implements PlayerController {

	private MPVideoPlayerControllerBase innerController;
	/**
	 * The extra layer given with the inner controller, or null; exitFullScreen stops its
	 * countdown.
	 */
	private PlayerControllerExtra controllerExtra;
	/**
	 * player, channel and actionCallback are kept so setUpController can hand them to a controller
	 * added after they were set.
	 */
	private MPVideoPlayer player;
	private POChannel channel;
	private PlayerControlCallback actionCallback;
	/**
	 * Also applied to every new inner controller, whose full-screen toggle is hidden while this is
	 * true.
	 */
	private boolean customToggleViews = false;

	private final LinearLayout topBar;
	private final TextView titleText;

	public MPVideoPlayerControllerFullScreen(Context context) {
		super(context);
		// Bar height in pixels, also used as the size of the square back button.
		int barHeight = DeviceUtils.dipToPX(getContext(), 48);
		topBar = new LinearLayout(context);
		topBar.setOrientation(LinearLayout.HORIZONTAL);
		topBar.setGravity(Gravity.CENTER_VERTICAL);
		topBar.setBackgroundColor(0x66000000);

		ImageView backButton = new ImageView(context);
		backButton.setImageResource(android.R.drawable.ic_menu_revert);
		backButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitFullScreen();
			}
		});
		topBar.addView(backButton, new LinearLayout.LayoutParams(barHeight, barHeight));

		titleText = new TextView(context);
		titleText.setTextColor(Color.WHITE);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		titleText.setSingleLine(true);
		titleText.setEllipsize(TextUtils.TruncateAt.END);
		topBar.addView(titleText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

		LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
		barParams.gravity = Gravity.TOP;
		addView(topBar, barParams);
	}

	/**
	 * Puts in the controller that handles playback (under the top bar) and the extra layer of a
	 * detail player, or null. Whatever the full-screen controller already knows (player, video,
	 * callback) is handed on.
	 */
	public void setUpController(MPVideoPlayerControllerBase controller, PlayerControllerExtra extra) {
		if (innerController != null) {
			// The old inner controller is only taken out of the view tree; it is not reset.
			removeView(innerController);
		}
		innerController = controller;
		controllerExtra = extra;
		if (innerController != null) {
			// A view can have only one parent, and addView throws otherwise, so the new controller
			// is first taken from wherever it was.
			if (innerController.getParent() instanceof ViewGroup) {
				((ViewGroup) innerController.getParent()).removeView(innerController);
			}
			// Index 0 puts it under the top bar, so the bar is drawn over the video and gets the
			// touches in its area first.
			addView(innerController, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			// The new controller follows the current customToggleViews setting rather than keeping
			// its own.
			innerController.setFullScreenButtonVisible(!customToggleViews);
			if (player != null) {
				innerController.setVideoPlayer(player);
			}
			if (channel != null) {
				innerController.setData(channel);
			}
			if (actionCallback != null) {
				innerController.setControllerActionCallBack(actionCallback);
			}
		}
	}

	/**
	 * true when the inner controller brings its own controls for leaving (the extra controller's close
	 * button): the inner full-screen toggle is then hidden and the top bar's back button is the way
	 * out. false keeps the toggle, which here leaves full screen.
	 */
	public void setCustomToggleViews(boolean custom) {
		customToggleViews = custom;
		if (innerController != null) {
			innerController.setFullScreenButtonVisible(!custom);
		}
	}

	public void setTitleText(String title) {
		// A null title shows as empty.
		titleText.setText(title == null ? "" : title);
	}

	/**
	 * Shows the player's current state and progress at once; used when the full-screen player takes
	 * over a video that is already playing or paused.
	 */
	public void syncPlayState() {
		if (innerController != null && player != null) {
			// State first, then progress: the state display may show or hide the bar, and
			// updateProgress then fills it with current values whatever the state.
			innerController.setControllerState(player.getState());
			innerController.updateProgress();
		}
	}

	private void exitFullScreen() {
		if (controllerExtra != null) {
			// Stops the countdown first, so the close callback can't fire after leaving, and a
			// player waiting in 10 goes back to 7.
			controllerExtra.stopCountDown();
		}
		MPVideoPlayer.hasCachedPlayer();
	}

	// ------------------------------------------------------------------ PlayerController

	@Override
	public void setVideoPlayer(MPVideoPlayer player) {
		// Stored even without an inner controller, so that setUpController can pass it on later.
		this.player = player;
		if (innerController != null) {
			innerController.setVideoPlayer(player);
		}
	}

	@Override
	public void setData(POChannel channel) {
		this.channel = channel;
		if (innerController != null) {
			innerController.setData(channel);
		}
	}

	@Override
	public void setControllerActionCallBack(PlayerControlCallback callback) {
		this.actionCallback = callback;
		if (innerController != null) {
			innerController.setControllerActionCallBack(callback);
		}
	}

	@Override
	public void setControllerState(int state) {
		// With no inner controller the state is dropped; syncPlayState can show the player's state
		// later.
		if (innerController != null) {
			innerController.setControllerState(state);
		}
	}

	@Override
	public void setCustomStateIdle(boolean idle) {
		if (innerController != null) {
			innerController.setCustomStateIdle(idle);
		}
	}

	@Override
	public void showCustomPause(boolean show) {
		if (innerController != null) {
			innerController.showCustomPause(show);
		}
	}

	@Override
	public void setABTestViewsVisible(int visibility) {
		if (innerController != null) {
			innerController.setABTestViewsVisible(visibility);
		}
	}

	@Override
	public void onScreenModeSwitch() {
		if (innerController != null) {
			innerController.onScreenModeSwitch();
		}
	}

	@Override
	public void onDetailClosed() {
		if (innerController != null) {
			innerController.onDetailClosed();
		}
	}

	@Override
	public void reset() {
		if (innerController != null) {
			innerController.reset();
		}
	}
}
