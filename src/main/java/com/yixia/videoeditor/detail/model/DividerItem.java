package com.yixia.videoeditor.detail.model;

import com.yixia.videoeditor.base.common.misc.Placeholder;

/**
 * Divider row of the detail list; AutoPlayViewHolder binds it (view type 4 of DetailAdapter).
 */
public class DividerItem extends Placeholder {

}
