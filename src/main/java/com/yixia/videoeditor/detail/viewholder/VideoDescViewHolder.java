/*
 * Fills a row with the video's play count, relative publish time and optional location. The "more"
 * button's handler is attached once and forwards taps to whatever listener the chained setter last
 * stored, so the listener can be set before or after binding.
 */
package com.yixia.videoeditor.detail.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.base.common.ui.ItemViewHolder;
import com.yixia.videoeditor.commom.utils.DateUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.detail.model.VideoDescItem;

/**
 * Play count, publish time and location of the video, with the "more" button whose click goes to
 * the click listener (the video's menu).
 */
public class VideoDescViewHolder extends ItemViewHolder {

	private TextView playCountText;
	private TextView timeText;
	private TextView locationText;
	private View moreButton;
	private View.OnClickListener clickListener;

	public VideoDescViewHolder(ViewGroup parent) {
		super(parent, R.layout.detail_item_video_desc);
	}

	@Override
	protected void initViews() {
		playCountText = (TextView) findViewById(R.id.detail_play_count);
		timeText = (TextView) findViewById(R.id.detail_time);
		locationText = (TextView) findViewById(R.id.detail_location);
		moreButton = findViewById(R.id.detail_more);
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onClick(v);
				}
			}
		});
	}

	public VideoDescViewHolder setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
		return this;
	}

	@Override
	public void onBindItem(Object itemData) {
		VideoDescItem desc = (VideoDescItem) itemData;
		// The raw count is first shortened by StringUtils.parseCount, then placed into the
		// play-count format string.
		playCountText.setText(getContext().getString(R.string.feed_play_count_format1, StringUtils.parseCount(desc.playCount)));
		// The time is shown relative to now through DateUtils, so the text depends on when the row
		// is bound.
		timeText.setText(DateUtils.formatTimeAgo(desc.time, getContext()));
		// Visibility is set in both branches because a recycled holder may still be hidden from an
		// item without a location, or showing an old one; GONE also removes the empty space from
		// the row.
		if (StringUtils.isNotEmpty(desc.location)) {
			locationText.setText(desc.location);
			locationText.setVisibility(View.VISIBLE);
		} else {
			locationText.setVisibility(View.GONE);
		}
	}
}
