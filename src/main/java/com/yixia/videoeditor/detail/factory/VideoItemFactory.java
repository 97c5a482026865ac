/*
 * Turns a POChannel into a VideoInfoItem in two variants that share baseItem for the cover, the
 * duration text and the title. They differ only in the line under the title: a shortened play
 * count, or the publish time formatted by DateUtils. Both need a non-null channel and context.
 */
package com.yixia.videoeditor.detail.factory;

import android.content.Context;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.commom.utils.DateUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.detail.model.VideoInfoItem;
import com.yixia.videoeditor.po.POChannel;

/**
 * Builds the rows of video lists bound by AboutVideoViewHolder (cover, length over the cover,
 * title and a line under it) from channels.
 */
public class VideoItemFactory {

	/** A row whose line under the title is the play count. */
	public static VideoInfoItem fromChannel(POChannel channel, Context context) {
		VideoInfoItem item = baseItem(channel);
		// parseCount shortens the count before it fills the format, e.g. 12345 plays becomes
		// "1.2万".
		item.desc = context.getString(R.string.feed_play_count_format1, StringUtils.parseCount(channel.play_count));
		return item;
	}

	/** A row whose line under the title is the publish time, as on a user's own video list. */
	public static VideoInfoItem fromChannelWithTime(POChannel channel, Context context) {
		VideoInfoItem item = baseItem(channel);
		item.desc = DateUtils.formatTimeAgo(channel.ext_finish_time, context);
		return item;
	}

	private static VideoInfoItem baseItem(POChannel channel) {
		VideoInfoItem item = new VideoInfoItem();
		item.imageUrl = channel.getPic();
		item.duration = channel.length_nice;
		// ftitle wins when it has any characters, even only spaces; otherwise title is used.
		item.title = StringUtils.isNotEmpty(channel.ftitle) ? channel.ftitle : channel.title;
		return item;
	}
}
