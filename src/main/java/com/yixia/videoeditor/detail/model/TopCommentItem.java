package com.yixia.videoeditor.detail.model;

import com.yixia.videoeditor.base.common.misc.Placeholder;

/**
 * Top (parent) comment row of the comment section list (view type 4 of DetailSectionAdapter).
 */
public class TopCommentItem extends Placeholder {

}
