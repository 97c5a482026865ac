/*
 * Carries one public count field for the comment count view; a new item holds 0.
 */
package com.yixia.videoeditor.detail.model;

import com.yixia.videoeditor.base.common.misc.Placeholder;

/**
 * Comment count row of the detail list (view type 7 of DetailAdapter). position carries the
 * comment count, not a position in the list (see CommentCountViewHolder).
 */
public class PositionItem extends Placeholder {

    public int position;

}
