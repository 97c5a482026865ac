/*
 * Binds a VideoInfoItem into a related-video row: cover image over a random placeholder color,
 * duration, title and description. The row layout's tag holds the adapter position, so one
 * listener set through setItemClickListener can tell rows apart.
 */
package com.yixia.videoeditor.detail.viewholder;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.base.common.ui.ItemViewHolder;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.detail.model.VideoInfoItem;
import com.yixia.widget.ripple.RippleUtils;

public class AboutVideoViewHolder extends ItemViewHolder {

	private SimpleDraweeView coverIcon;
	private TextView playTimeText;
	private TextView titleText;
	private TextView descText;
	public RelativeLayout itemLayout;
	public RelativeLayout moreLayout;

	public AboutVideoViewHolder(View itemView) {
		super((ViewGroup) itemView, R.layout.videodetail_item_about_video);
	}

	/**
	 * When itemLayout is still null the listener is skipped without notice.
	 */
	public ItemViewHolder setItemClickListener(View.OnClickListener clickListener) {
		if (itemLayout != null) {
			itemLayout.setOnClickListener(clickListener);
		}
		return this;
	}

	@Override
	protected void initViews() {
		coverIcon = (SimpleDraweeView) findViewById(R.id.iv_recommend_icon);
		playTimeText = (TextView) findViewById(R.id.tv_play_time);
		titleText = (TextView) findViewById(R.id.tv_recommend_title);
		descText = (TextView) findViewById(R.id.tv_desc);
		itemLayout = (RelativeLayout) findViewById(R.id.item_rl);
		moreLayout = (RelativeLayout) findViewById(R.id.more);
	}

	@Override
	public void onBindItem(Object itemData) {
		VideoInfoItem aboutVideo = (VideoInfoItem) itemData;
		bindAboutVideo(aboutVideo);
	}

	public void bindAboutVideo(VideoInfoItem aboutVideo) {
		final String[] colors = getContext().getResources().getStringArray(R.array.feed_color);
		// Math.random() stays below 1, so the index is always in range; with five colors, 0.73
		// gives index 3. Each color string must parse with Color.parseColor, or it throws
		// IllegalArgumentException.
		String color = colors[(int) (Math.random() * colors.length)];
		coverIcon.setBackgroundColor(Color.parseColor(color));

		ImageLoader.displayImage(coverIcon, ImageLoader.parseUri(aboutVideo.imageUrl));
		playTimeText.setText(aboutVideo.duration);
		titleText.setText(aboutVideo.title);
		descText.setText(aboutVideo.desc);
		RippleUtils.applyRipple(itemLayout);
		// The position is stored as an Integer tag for the shared click listener to read back.
		itemLayout.setTag(getAdapterPosition());
	}


}
