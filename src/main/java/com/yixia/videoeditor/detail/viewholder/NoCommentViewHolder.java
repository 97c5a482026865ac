/*
 * Inflates the empty comment row; it finds no views and binds nothing, so any click handling on it
 * has to be attached from outside.
 */
package com.yixia.videoeditor.detail.viewholder;

import android.view.ViewGroup;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.base.common.ui.ItemViewHolder;

/**
 * Row shown when the video has no comment yet; its click (item click listener) invites the first
 * comment.
 */
public class NoCommentViewHolder extends ItemViewHolder {

	public NoCommentViewHolder(ViewGroup parent) {
		this(parent, R.layout.detail_item_no_comment);
	}

	/**
	 * Lets NoReplyCommentViewHolder keep this empty behaviour with another layout.
	 */
	protected NoCommentViewHolder(ViewGroup parent, int layoutId) {
		super(parent, layoutId);
	}

	@Override
	protected void initViews() {
	}

	@Override
	public void onBindItem(Object itemData) {
	}
}
