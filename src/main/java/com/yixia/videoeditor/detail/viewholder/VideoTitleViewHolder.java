/*
 * Binds a video's title and collapses the view when the title is empty, so an untitled video takes
 * no space in the list.
 */
package com.yixia.videoeditor.detail.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.base.common.ui.ItemViewHolder;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.detail.model.VideoTitleItem;

/**
 * The video's title; hidden when the video has none.
 */
public class VideoTitleViewHolder extends ItemViewHolder {

	private TextView titleText;

	public VideoTitleViewHolder(ViewGroup parent) {
		super(parent, R.layout.detail_item_video_title);
	}

	@Override
	protected void initViews() {
		titleText = (TextView) findViewById(R.id.detail_video_title);
	}

	@Override
	public void onBindItem(Object itemData) {
		String title = ((VideoTitleItem) itemData).title;
		titleText.setText(title);
		// Visibility is reset on every bind, since a recycled holder may carry the state left by a
		// previous item.
		titleText.setVisibility(StringUtils.isNotEmpty(title) ? View.VISIBLE : View.GONE);
	}
}
