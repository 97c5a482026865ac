/*
 * Shows the comment list's status row, either loading (with a progress bar) or failed (where a
 * click calls the retry listener). The bound LoadingStatusItem's loading flag picks the state.
 * Each bind resets the visibility, text and click handling because a row may be rebound from
 * either state.
 */
package com.yixia.videoeditor.detail.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.base.common.ui.ItemViewHolder;
import com.yixia.videoeditor.detail.model.LoadingStatusItem;

/**
 * Row standing for the comments while they load, or after loading failed: a progress bar with the
 * loading text, or the error text, whose click goes to the retry listener.
 */
public class CommentErrorViewHolder extends ItemViewHolder {

	private ProgressBar progressBar;
	private TextView statusText;
	/**
	 * Read only when the error state is bound, so it must be set before that bind to reach an
	 * already shown row.
	 */
	private View.OnClickListener retryListener;

	public CommentErrorViewHolder(ViewGroup parent) {
		super(parent, R.layout.detail_item_comment_error);
	}

	@Override
	protected void initViews() {
		progressBar = (ProgressBar) findViewById(R.id.comment_status_progress);
		statusText = (TextView) findViewById(R.id.comment_status_text);
	}

	public CommentErrorViewHolder setRetryListener(View.OnClickListener retryListener) {
		this.retryListener = retryListener;
		return this;
	}

	@Override
	public void onBindItem(Object itemData) {
		LoadingStatusItem status = (LoadingStatusItem) itemData;
		if (status.loading) {
			progressBar.setVisibility(View.VISIBLE);
			statusText.setText(R.string.load_state_loading);
			// Clearing the listener alone would leave the view clickable, so clickability is
			// switched off as well; in the error branch, setting a listener makes the view
			// clickable again.
			view.setOnClickListener(null);
			view.setClickable(false);
		} else {
			progressBar.setVisibility(View.GONE);
			statusText.setText(R.string.load_state_error);
			view.setOnClickListener(retryListener);
		}
	}
}
