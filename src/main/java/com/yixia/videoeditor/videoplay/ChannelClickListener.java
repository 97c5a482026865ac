/*
 * Click handler that hands the channel last passed to bind, with the constructor's context and a
 * false flag, to CacheManager.addToCache. bind must run before a click, since the channel field
 * starts out null.
 */
package com.yixia.videoeditor.videoplay;

import android.content.Context;
import android.view.View;

import com.yixia.videoeditor.cachevideo.presenter.CacheManager;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.videoplay.holder.BottomBarHolder;
import com.yixia.videoeditor.videoplay.holder.PlayItemViewHolder;

public class ChannelClickListener implements View.OnClickListener {
	private Context context;
	private POChannel channel;
	private BottomBarHolder detailView;
	private PlayItemViewHolder callback;


	public ChannelClickListener(Context context) {
		this.context = context;
	}

	public void bind(BottomBarHolder detailView, POChannel channel, PlayItemViewHolder callback) {
		this.detailView = detailView;
		this.channel = channel;
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
        CacheManager.addToCache(context,channel,false);

	}
}
