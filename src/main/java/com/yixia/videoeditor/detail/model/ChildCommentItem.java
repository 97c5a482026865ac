package com.yixia.videoeditor.detail.model;

import com.yixia.videoeditor.base.common.misc.Placeholder;

/**
 * Reply row of the comment section list (view type 0 of DetailSectionAdapter).
 */
public class ChildCommentItem extends Placeholder {

}
