package com.yixia.videoeditor.detail.model;

import com.yixia.videoeditor.base.common.misc.Placeholder;

/**
 * Title row of the detail list (view type 0 of DetailAdapter, bound by TitleViewHolder).
 */
public class ReplyItem extends Placeholder {
    /** Section title, e.g. the comment count line. */
    public String title;

}
