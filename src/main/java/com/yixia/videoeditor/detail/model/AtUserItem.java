package com.yixia.videoeditor.detail.model;

import com.yixia.videoeditor.base.common.misc.Placeholder;

/**
 * Row under a comment that opens all of its replies (view type 15 of DetailAdapter, bound by
 * ReplyDescViewHolder); the count shown is parent.replyCount.
 */
public class AtUserItem extends Placeholder {
    /** The comment whose replies the row opens. */
    public CommentItem parent;

}
