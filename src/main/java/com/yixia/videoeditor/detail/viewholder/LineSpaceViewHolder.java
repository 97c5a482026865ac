/*
 * Inflates the closing line layout of the detail list; it has no views to find and no data to
 * bind.
 */
package com.yixia.videoeditor.detail.viewholder;

import android.view.ViewGroup;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.base.common.ui.ItemViewHolder;

/**
 * Footer line closing the detail list (FooterItem); it binds nothing.
 */
public class LineSpaceViewHolder extends ItemViewHolder {

	public LineSpaceViewHolder(ViewGroup parent) {
		super(parent, R.layout.detail_item_line_space);
	}

	@Override
	protected void initViews() {
	}

	@Override
	public void onBindItem(Object itemData) {
	}
}
