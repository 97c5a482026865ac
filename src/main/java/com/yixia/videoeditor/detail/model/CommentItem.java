/*
 * A plain data row whose public fields the comment views read and write directly. TopCommentItem
 * and ChildCommentItem extend it for the section list, and ReplyItemData and AtUserItem refer to
 * instances of it.
 */
package com.yixia.videoeditor.detail.model;

import com.yixia.videoeditor.base.common.misc.Placeholder;

/**
 * Comment row of the detail list (view type 8 of DetailAdapter).
 */
public class CommentItem extends Placeholder {

    /** Id of the comment (scmtid), used as the key of LikeMark. */
    public String userId;
    /** Whether the current user liked this comment. */
    public boolean liked;
    /** Number of likes of this comment. */
    public int likeCount;
    /** Author of the comment. */
    public String suid;
    public String nick;
    public String icon;
    public String content;
    /** Time of the comment in milliseconds. */
    public long createTime;
    /** Nickname of the user this comment answers; empty for a comment on the video itself. */
    public String toNick;
    /** Number of replies to this comment. */
    public int replyCount;
    /** Whether the viewer may delete it (own comment, or a comment on the viewer's video). */
    public boolean deletable;
}
