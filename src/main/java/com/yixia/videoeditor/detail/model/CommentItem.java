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
}
