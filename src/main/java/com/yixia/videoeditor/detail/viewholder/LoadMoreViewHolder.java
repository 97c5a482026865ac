/*
 * Binds the load-more row of the related-video list; the LoadMoreItem is cast, but none of its
 * fields are read.
 */
package com.yixia.videoeditor.detail.viewholder;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.base.common.ui.ItemViewHolder;
import com.yixia.videoeditor.detail.model.LoadMoreItem;
import com.yixia.widget.ripple.RippleUtils;

public class LoadMoreViewHolder extends ItemViewHolder {

	private AppCompatImageView arrowIcon;
	private ProgressBar progressBar;
	private TextView descText;

	@Override
	public void onBindItem(Object itemData) {
		LoadMoreItem loadMoreItem = (LoadMoreItem) itemData;
		bindLoadMore(loadMoreItem);
	}

	public LoadMoreViewHolder(View itemView) {
		super((ViewGroup) itemView, R.layout.videodetail_item_recommand_loadmore);
	}

	@Override
	protected void initViews() {
		arrowIcon = (AppCompatImageView) findViewById(R.id.iv_arrow);
		progressBar = (ProgressBar) findViewById(R.id.load_more_pb);
		descText = (TextView) findViewById(R.id.tv_loadmore_desc);
	}

	/**
	 * Every bind puts the row back to arrow shown and spinner hidden, whatever state a recycled
	 * row was left in; descText keeps its text, and the ripple is applied again each time.
	 */
	public void bindLoadMore(LoadMoreItem loadMoreItem) {
		arrowIcon.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		RippleUtils.applyRipple(view);
	}

}
