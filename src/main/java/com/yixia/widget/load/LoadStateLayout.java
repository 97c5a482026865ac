/*
 * Builds a centred spinner, image and message in code and switches among them through one state
 * field. Each show method sets the state, picks which child views appear and calls showSelf, which
 * hides the content. showContent and the spinner-less showLoading hide the layout and call
 * restoreContent. The click listener reads the same field, so only the three failure states reach
 * the retry callback. Where the layout lives is decided once, in the constructor, so the root's
 * list must already have its parent by then.
 */
package com.yixia.widget.load;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.commom.utils.DeviceUtils;

/**
 * Shows the load state of a screen in place of its content: loading, empty, error or no network.
 * It is created for a screen's root view and puts itself next to the content, which is the view
 * with id android.R.id.list when the root holds one (it takes the content's place and layout
 * parameters) or else the whole root. While a state shows, the content is hidden; showing the
 * content again restores only what this layout hid.
 * <p>
 * Tapping the empty, error or no-network state calls the retry callback, unless retrying has been
 * turned off with {@link #setRetryEnabled(boolean)}.
 */
public class LoadStateLayout extends FrameLayout {

	/**
	 * Retry callback; the same as {@link com.yixia.widget.load.callback.LoadRetryCallback}.
	 */
	public interface LoadRetryCallback extends com.yixia.widget.load.callback.LoadRetryCallback {
	}

	/**
	 * STATE_LOADING is set with and without the spinner, so a tap during loading never retries.
	 */
	private static final int STATE_CONTENT = 0;
	private static final int STATE_LOADING = 1;
	private static final int STATE_EMPTY = 2;
	private static final int STATE_ERROR = 3;
	private static final int STATE_NO_NETWORK = 4;

	/**
	 * The list being covered, or null when the layout fills the whole root; contentInLinearLayout
	 * decides whether showSelf hides it as GONE or INVISIBLE.
	 */
	private final View content;
	private final boolean contentInLinearLayout;
	/** The visibility this layout gave the content when hiding it, 0 when it did not hide it. */
	private int contentHiddenAs;

	private final ProgressBar progress;
	private final ImageView image;
	private final TextView message;

	/**
	 * Starts as content, which matches the GONE visibility the constructor sets.
	 */
	private int state = STATE_CONTENT;
	private boolean retryEnabled = true;
	private int emptyTextRes = R.string.load_state_empty;
	/**
	 * Starts at 0, so the empty state shows no image until setEmptyImage supplies one.
	 */
	private int emptyImageRes;
	private com.yixia.widget.load.callback.LoadRetryCallback retryCallback;

	public LoadStateLayout(Context context, ViewGroup root) {
		super(context);

		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER_HORIZONTAL);
		int pad = DeviceUtils.dipToPX(context, 24);
		box.setPadding(pad, pad, pad, pad);

		progress = new ProgressBar(context);
		box.addView(progress, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		image = new ImageView(context);
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		imageParams.bottomMargin = DeviceUtils.dipToPX(context, 12);
		box.addView(image, imageParams);
		message = new TextView(context);
		message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		message.setTextColor(Color.GRAY);
		message.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		messageParams.topMargin = DeviceUtils.dipToPX(context, 8);
		box.addView(message, messageParams);
		addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		// The whole layout is the click target, so a tap anywhere on it counts; the state check
		// keeps taps during loading or on shown content from retrying.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (retryEnabled && retryCallback != null
						&& (state == STATE_EMPTY || state == STATE_ERROR || state == STATE_NO_NETWORK)) {
					retryCallback.onRetry();
				}
			}
		});
		// Kept hidden until a show method runs, so adding it does not cover the content.
		setVisibility(GONE);

		// Only android.R.id.list is looked up; a root without one, or a list with no parent group,
		// makes the layout cover the whole root instead.
		View list = root.findViewById(android.R.id.list);
		ViewParent listParent = list != null ? list.getParent() : null;
		if (listParent instanceof ViewGroup) {
			content = list;
			ViewGroup host = (ViewGroup) listParent;
			contentInLinearLayout = host instanceof LinearLayout;
			// Inserted right after the list, with a copy of its layout params, so in a
			// LinearLayout it takes the list's slot once the list is GONE. The copy keeps later
			// changes to one view's params from moving the other.
			host.addView(this, host.indexOfChild(list) + 1, copyParams(list.getLayoutParams()));
		} else {
			content = null;
			contentInLinearLayout = false;
			root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public void setRetryCallback(com.yixia.widget.load.callback.LoadRetryCallback callback) {
		this.retryCallback = callback;
	}

	/**
	 * Same as {@link #setRetryCallback}.
	 */
	public void setOnRetryListener(com.yixia.widget.load.callback.LoadRetryCallback callback) {
		setRetryCallback(callback);
	}

	public void setRetryEnabled(boolean enabled) {
		this.retryEnabled = enabled;
	}

	/**
	 * Same as {@link #setRetryEnabled(boolean)}.
	 */
	public void setRetryable(boolean retryable) {
		setRetryEnabled(retryable);
	}

	/**
	 * The text of the empty state (a string resource); applies at once if it is showing.
	 */
	public void setEmptyText(int resId) {
		emptyTextRes = resId;
		if (state == STATE_EMPTY) {
			message.setText(resId);
		}
	}

	/**
	 * The image of the empty state (a drawable resource); applies at once if it is showing.
	 */
	public void setEmptyImage(int resId) {
		emptyImageRes = resId;
		if (state == STATE_EMPTY) {
			showImage(resId);
		}
	}

	/**
	 * Loading. With showProgress the spinner takes the content's place; without it the content
	 * stays as it is (for lists that show their own progress).
	 */
	public void showLoading(boolean showProgress) {
		state = STATE_LOADING;
		// Without the spinner the layout hides and gives the content back, but the state stays
		// LOADING, so taps do nothing and setEmptyText or setEmptyImage do not repaint.
		if (!showProgress) {
			setVisibility(GONE);
			restoreContent();
			return;
		}
		progress.setVisibility(VISIBLE);
		// The image is hidden so one left from the empty state does not stay beside the spinner.
		image.setVisibility(GONE);
		message.setText(R.string.load_state_loading);
		showSelf();
	}

	public void showContent() {
		state = STATE_CONTENT;
		setVisibility(GONE);
		restoreContent();
	}

	/**
	 * Same as {@link #showContent()}.
	 */
	public void hide() {
		showContent();
	}

	public void showEmpty() {
		state = STATE_EMPTY;
		progress.setVisibility(GONE);
		// showImage hides the image when no empty image was set (resource 0).
		showImage(emptyImageRes);
		message.setText(emptyTextRes);
		showSelf();
	}

	public void showError() {
		state = STATE_ERROR;
		progress.setVisibility(GONE);
		image.setVisibility(GONE);
		message.setText(R.string.load_state_error);
		showSelf();
	}

	public void showNoNetwork() {
		state = STATE_NO_NETWORK;
		progress.setVisibility(GONE);
		image.setVisibility(GONE);
		message.setText(R.string.load_state_no_network);
		showSelf();
	}

	/**
	 * Same as {@link #showNoNetwork()}.
	 */
	public void showNetworkError() {
		showNoNetwork();
	}

	private void showImage(int resId) {
		if (resId != 0) {
			image.setImageResource(resId);
			image.setVisibility(VISIBLE);
		} else {
			image.setVisibility(GONE);
		}
	}

	private void showSelf() {
		// Only visible content is hidden and recorded. When switching between two states this runs
		// twice; the second call finds the content already hidden and keeps the value the first
		// call recorded, so restoreContent still brings it back.
		if (content != null && content.getVisibility() == VISIBLE) {
			// in a LinearLayout the state view takes the content's room; elsewhere it lies on top
			contentHiddenAs = contentInLinearLayout ? GONE : INVISIBLE;
			content.setVisibility(contentHiddenAs);
		}
		setVisibility(VISIBLE);
	}

	private void restoreContent() {
		// a visibility that the screen set since then is left alone
		if (contentHiddenAs != 0 && content != null && content.getVisibility() == contentHiddenAs) {
			content.setVisibility(VISIBLE);
		}
		// Cleared either way, so a later restore with no showSelf in between changes nothing.
		contentHiddenAs = 0;
	}

	/**
	 * Copies through the most specific params class, so margins and the fields of the parent's own
	 * params class survive. The subclasses are tested before MarginLayoutParams, which they all
	 * extend, because testing it first would drop their own fields. Null params give MATCH_PARENT
	 * in both directions.
	 */
	private static ViewGroup.LayoutParams copyParams(ViewGroup.LayoutParams params) {
		if (params instanceof RelativeLayout.LayoutParams) {
			return new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) params);
		}
		if (params instanceof LinearLayout.LayoutParams) {
			return new LinearLayout.LayoutParams((LinearLayout.LayoutParams) params);
		}
		if (params instanceof FrameLayout.LayoutParams) {
			return new FrameLayout.LayoutParams((FrameLayout.LayoutParams) params);
		}
		if (params instanceof MarginLayoutParams) {
			return new MarginLayoutParams((MarginLayoutParams) params);
		}
		if (params != null) {
			return new ViewGroup.LayoutParams(params);
		}
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
}
