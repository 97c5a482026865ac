/*
 * Same binding and click routing as CommentViewHolder, only inflated from the reply row layout.
 */
package com.yixia.videoeditor.detail.viewholder;

import android.view.ViewGroup;

import com.yixia.videoeditor.R;

/**
 * A reply in a comment's reply section (ChildCommentItem); an indented comment row.
 */
public class ReplyCommentViewHolder extends CommentViewHolder {

	public ReplyCommentViewHolder(ViewGroup parent) {
		super(parent, R.layout.detail_item_reply_comment);
	}
}
