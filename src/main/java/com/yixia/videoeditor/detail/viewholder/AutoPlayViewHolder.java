/*
 * Inflates the autoplay row and binds nothing, yet the item must still be a DividerItem because
 * onBindItem casts it before calling the empty bindAutoPlay.
 */
package com.yixia.videoeditor.detail.viewholder;

import android.view.View;
import android.view.ViewGroup;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.base.common.ui.ItemViewHolder;
import com.yixia.videoeditor.detail.model.DividerItem;

public class AutoPlayViewHolder extends ItemViewHolder {

	@Override
	public void onBindItem(Object itemData) {
		DividerItem autoPlayItem = (DividerItem) itemData;
		bindAutoPlay(autoPlayItem);
	}

	public AutoPlayViewHolder(View itemView) {
		super((ViewGroup) itemView, R.layout.videodetail_item_autoplay);
	}

	@Override
	protected void initViews() {
	}

	public void bindAutoPlay(DividerItem autoPlayItem) {
	}


}
