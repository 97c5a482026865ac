package com.yixia.videoeditor.detail.model;

/**
 * Top (parent) comment row of the comment section list (view type 4 of DetailSectionAdapter).
 */
public class TopCommentItem extends CommentItem {

}
