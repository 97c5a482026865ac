/*
 * Row holder for the comment that heads a reply section; it keeps all of the comment row's binding
 * and click wiring and only supplies its own root-comment layout.
 */
package com.yixia.videoeditor.detail.viewholder;

import android.view.ViewGroup;

import com.yixia.videoeditor.R;

/**
 * The comment at the head of a reply section (TopCommentItem); bound and wired like a comment row.
 */
public class RootCommentViewHolder extends CommentViewHolder {

	public RootCommentViewHolder(ViewGroup parent) {
		super(parent, R.layout.detail_item_root_comment);
	}
}
