package com.yixia.videoeditor.detail.model;

/**
 * Reply row of the comment section list (view type 0 of DetailSectionAdapter).
 */
public class ChildCommentItem extends CommentItem {

}
