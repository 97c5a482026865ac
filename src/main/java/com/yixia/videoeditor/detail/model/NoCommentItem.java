package com.yixia.videoeditor.detail.model;

import com.yixia.videoeditor.base.common.misc.Placeholder;

/**
 * Row shown when a video has no comments (DetailAdapter type 11, DetailSectionAdapter type 3).
 */
public class NoCommentItem extends Placeholder {

}
