package com.yixia.videoeditor.detail.model;

import com.yixia.videoeditor.base.common.misc.Placeholder;

/**
 * Reply row of the detail list (view type 14 of DetailAdapter).
 */
public class ReplyItemData extends Placeholder {
    /** The reply shown under its comment. */
    public CommentItem reply;
    /** The comment it belongs to. */
    public CommentItem parent;

}
