package com.yixia.videoeditor.detail.model;

import com.yixia.videoeditor.base.common.misc.Placeholder;

/**
 * Reply row of the detail list (view type 14 of DetailAdapter).
 */
public class ReplyItemData extends Placeholder {

}
