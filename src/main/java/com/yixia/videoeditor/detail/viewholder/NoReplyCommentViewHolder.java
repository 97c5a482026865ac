/*
 * Reuses the empty-row behaviour of NoCommentViewHolder, with only the reply section's layout
 * swapped in.
 */
package com.yixia.videoeditor.detail.viewholder;

import android.view.ViewGroup;

import com.yixia.videoeditor.R;

/**
 * Row of a reply section when the comment has no reply yet; its click invites the first reply.
 */
public class NoReplyCommentViewHolder extends NoCommentViewHolder {

	public NoReplyCommentViewHolder(ViewGroup parent) {
		super(parent, R.layout.detail_item_no_reply_comment);
	}
}
