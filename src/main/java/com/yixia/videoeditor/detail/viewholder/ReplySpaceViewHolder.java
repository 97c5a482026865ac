/*
 * Inflates the blank spacer of a reply section; there are no views to find and no data to bind.
 */
package com.yixia.videoeditor.detail.viewholder;

import android.view.ViewGroup;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.base.common.ui.ItemViewHolder;

/**
 * Blank spacer of a reply section (PlaceholderItem); it binds nothing.
 */
public class ReplySpaceViewHolder extends ItemViewHolder {

	public ReplySpaceViewHolder(ViewGroup parent) {
		super(parent, R.layout.detail_item_reply_space);
	}

	@Override
	protected void initViews() {
	}

	@Override
	public void onBindItem(Object itemData) {
	}
}
