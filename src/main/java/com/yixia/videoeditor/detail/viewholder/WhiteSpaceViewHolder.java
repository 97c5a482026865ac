/*
 * A spacer row whose height is taken from each bound WhiteSpaceItem, so one layout serves every
 * gap size in the list.
 */
package com.yixia.videoeditor.detail.viewholder;

import android.view.ViewGroup;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.base.common.ui.ItemViewHolder;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.detail.model.WhiteSpaceItem;

/**
 * Blank space of the detail list whose height (dp) comes from the item.
 */
public class WhiteSpaceViewHolder extends ItemViewHolder {

	public WhiteSpaceViewHolder(ViewGroup parent) {
		super(parent, R.layout.detail_item_white_space);
	}

	@Override
	protected void initViews() {
	}

	@Override
	public void onBindItem(Object itemData) {
		WhiteSpaceItem item = (WhiteSpaceItem) itemData;
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// The item's height is in dp and is turned into pixels through DeviceUtils, then written
		// into the existing layout params.
		params.height = DeviceUtils.dipToPX(getContext(), item.height);
		// The params are set back on the view so the new height triggers a layout pass instead of
		// only changing the object in place.
		view.setLayoutParams(params);
	}
}
