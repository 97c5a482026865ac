/*
 * Renders a list where each row holds two channels side by side, drawing the left and right cells
 * from one PODoubleChannel and leaving what a cell tap does to subclasses through openChannel.
 * getView binds a recycled row and tags each clickable view with a flat cell index, which the
 * click handlers decode back into a row and a column to find the channel. onLoadResult switches
 * between the list and an empty view, and tapping the empty view retries through refresh when the
 * network is up.
 */
package com.yixia.videoeditor.home.feed2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.base.common.helper.ToastUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.my.ui.MyPage;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.PODoubleChannel;
import com.yixia.videoeditor.ui.base.widget.PagePullFragment;
import com.yixia.videoeditor.videoplay.utils.FeedViewHelper;

import java.util.List;

public abstract class DoubleChannelFragment extends PagePullFragment<PODoubleChannel> {
	private static String logTag = "[FragmentVideoSmallBase]";

	// 没有数据的点击事件
	private View.OnClickListener retryListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Retry only with a connection; otherwise the empty view stays and a network error
			// toast is shown.
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				noDataView.setVisibility(View.GONE);
				// The loading view replaces the empty view until refresh delivers a result to
				// onLoadResult.
				loadingView.setVisibility(View.VISIBLE);
				refresh();
			} else {
				ToastUtils.showNetworkErrorToast();

			}

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.list_pull_and_down, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Logger2.debug(logTag + "onViewCreate");
		super.onViewCreated(view, savedInstanceState);
		// Makes the whole empty-state view act as a retry button.
		noDataView.setOnClickListener(retryListener);
	}

	protected abstract void openChannel(POChannel channel, int index);

	@Override
	protected void onLoadResult(List<PODoubleChannel> result, String key) {
		// The base class handles the result first; then the list is shown only when at least one
		// row came back, and a null or empty result shows the empty view instead.
		super.onLoadResult(result, key);
		if (result != null && result.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			noDataView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Without an attached activity there is nothing to inflate with, so the given view,
		// possibly null, is returned unchanged.
		if (getActivity() == null) {
			return convertView;
		}

		FeedViewHolder viewHolder;
		// The holder is cached in the view's tag so a recycled row skips the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.video_double_item, null);
			viewHolder = new FeedViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FeedViewHolder) convertView.getTag();
		}
		viewHolder.topicText.setVisibility(View.GONE);
		// Both covers get a fresh random color on every bind, recycled rows included.
		setRandomBackground(viewHolder.cover);
		setRandomBackground(viewHolder.coverRight);
		bindDoubleItem(position, 0, viewHolder);
		// 左列标签为 position*2，右列为 position*2+1
		for (int i = 0; i < 2; i++) {
			// For row 3 the left views get tag 6 and the right views tag 7; openUserListener and
			// handleItemClick decode 6 as 6/2 = 3 and 7 as (7+1)/2-1 = 3.
			viewHolder.deleteSharedLayout.setTag(position * 2);
			viewHolder.smallItem.setTag(position * 2);
			viewHolder.deleteSharedLayoutRight.setTag(position * 2 + 1);
			viewHolder.smallItemRight.setTag(position * 2 + 1);
			viewHolder.icon.setTag(position * 2);
			viewHolder.iconRight.setTag(position * 2 + 1);
		}
		// handleItemClick reads the tag from the clicked view, so the position captured here is
		// not what selects the channel.
		viewHolder.smallItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleItemClick(v, position);
			}
		});
		viewHolder.smallItemRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleItemClick(v, position);
			}
		});
		// One shared listener serves both avatars and tells them apart only by the tags set above.
		viewHolder.icon.setOnClickListener(openUserListener);
		viewHolder.iconRight.setOnClickListener(openUserListener);
		return convertView;
	}

	//随机改变频道背景色
	private void setRandomBackground(SimpleDraweeView draweeView) {
		// Math.random() is below 1, so the index stays within the array; with 5 colors, 0.99 gives
		// index 4.
		String[] colorArray = getResources().getStringArray(R.array.feed_color);
		int random = (int) (Math.random() * colorArray.length);
		draweeView.setBackgroundColor(Color.parseColor(colorArray[random]));
	}


	/**
	 * Both channels of the row must be non-null, since their fields are read while binding; the
	 * loop index i picks the column, 0 for left and 1 for right.
	 */
	protected void bindDoubleItem(final int position, int row, FeedViewHolder viewHolder) {
		PODoubleChannel item = getItem(position);
		POChannel poChannelFirst = item.channleDouble.poChannel1;
		POChannel poChannelSecond = item.channleDouble.poChannel2;
		int icols = 2;
		for (int i = 0; i < icols; i++) {
			int index = position * icols + i;
			switch (i) {
				case 0: {
					bindLeftItem(viewHolder, poChannelFirst.icon, poChannelFirst.talentV,
							poChannelFirst.user_v, poChannelFirst.title,
							poChannelFirst.nick, poChannelFirst.like_count,
							poChannelFirst.isGood(), poChannelFirst.getPic(),
							poChannelFirst.video_w, poChannelFirst.video_h,
							poChannelFirst.ftitle);
					break;
				}
				case 1: {
					bindRightItem(viewHolder, poChannelSecond.icon, poChannelSecond.talentV,
							poChannelSecond.user_v, poChannelSecond.title,
							poChannelSecond.nick, poChannelSecond.like_count,
							poChannelSecond.isGood(), poChannelSecond.getPic(),
							poChannelSecond.video_w, poChannelSecond.video_h,
							poChannelSecond.ftitle);
					break;
				}

			}

		}
	}

	//for bing single left item
	public void bindLeftItem(FeedViewHolder viewHolder, String uri, int talentV, boolean userV, String title, String nickName,
							 int likeCount, boolean isLaud, String coverUri, int width, int height, String topicStr) {
		// A detached fragment has no context, so binding is skipped.
		Context context = getContext();
		if (context == null || viewHolder == null) {
			return;
		}

		FeedViewHelper.setVerifiedBadge(viewHolder.vBadge, talentV, userV);

		// An empty avatar URI leaves the icon's visibility and image as the recycled view had
		// them.
		if (StringUtils.isNotEmpty(uri)) {
			viewHolder.icon.setVisibility(View.VISIBLE);
			// The avatar is requested at 72 by 72.
			ImageLoader.displayImageSized(viewHolder.icon, Uri.parse(uri), 72, 72);
		}

		// An empty result falls back to the upload-video string resource.
		String text = FeedViewHelper.buildTruncatedText(true, topicStr, title);
		viewHolder.desText.setText(StringUtils.isEmpty(text) ? getActivity().getResources()
				.getString(R.string.videoFunctionTypeUploadVideo) : text);
		// Sizes the cover from the video width and height before its image is loaded.
		FeedViewHelper.resizeAvatarSquare(getContext(), viewHolder.cover, width, height);
		if (StringUtils.isNotEmpty(nickName)) {
			viewHolder.nicknameText.setVisibility(View.VISIBLE);
			viewHolder.nicknameText.setText(nickName + "");
		} else {
			viewHolder.nicknameText.setVisibility(View.GONE);
		}

		if (StringUtils.isNotEmpty(coverUri)) {
			ImageLoader.displayImage(viewHolder.cover, Uri.parse(coverUri));
		}

		// The icon reflects the liked state; a count of zero or below shows no text, leaving only
		// the icon.
		int res = isLaud ? R.drawable.new_feed_like_clicked : R.drawable.new_feed_like_default;
		viewHolder.likeCountText.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
		viewHolder.likeCountText.setText(likeCount > 0 ? StringUtils.parseCount(likeCount) : "");
	}

	//for bing single right item
	public void bindRightItem(FeedViewHolder viewHolder, String uri, int talentV, boolean userV, String title, String nickName,
							  int likeCount, boolean isLaud, String coverUri, int width, int height, String topicStr) {
		// Mirrors bindLeftItem step for step, writing into the right-column views instead.
		Context context = getContext();
		if (context == null || viewHolder == null) {
			return;
		}

		FeedViewHelper.setVerifiedBadge(viewHolder.vBadgeRight, talentV, userV);

		if (StringUtils.isNotEmpty(uri)) {
			viewHolder.iconRight.setVisibility(View.VISIBLE);
			ImageLoader.displayImageSized(viewHolder.iconRight, Uri.parse(uri), 72, 72);
		}

		String text = FeedViewHelper.buildTruncatedText(true, topicStr, title);
		viewHolder.desTextRight.setText(StringUtils.isEmpty(text) ? getActivity().getResources()
				.getString(R.string.videoFunctionTypeUploadVideo) : text);
		FeedViewHelper.resizeAvatarSquare(getContext(), viewHolder.coverRight, width, height);
			if (StringUtils.isNotEmpty(nickName)) {
			viewHolder.nicknameTextRight.setVisibility(View.VISIBLE);
			viewHolder.nicknameTextRight.setText(nickName + "");
		} else {
			viewHolder.nicknameTextRight.setVisibility(View.GONE);
		}

		if (StringUtils.isNotEmpty(coverUri)) {
			ImageLoader.displayImage(viewHolder.coverRight, Uri.parse(coverUri));
		}

		int res = isLaud ? R.drawable.new_feed_like_clicked : R.drawable.new_feed_like_default;
		viewHolder.likeCountRight.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
		viewHolder.likeCountRight.setText(likeCount > 0 ? StringUtils.parseCount(likeCount) : "");
	}


	/**
	 * 成员接口监听
	 */
	private View.OnClickListener openUserListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			try {

				Intent intent = new Intent(getActivity(), MyPage.class);
				// A view without an Integer tag throws here, and the catch below swallows it so
				// the tap does nothing.
				int pos = (Integer) view.getTag();
				POChannel info;
				// Even tags are left cells: tag 8 maps to row 4 and its first channel.
				if (pos % 2 == 0) {
					pos = pos / 2;
					info = getItem(pos).channleDouble.poChannel1;
					// The profile opens only when the channel has a non-empty suid, passed under
					// the "suid" extra.
					if (info != null && StringUtils.isNotEmpty(info.suid)) {
						intent.putExtra("suid", info.suid);
						startActivity(intent);
					}
				} else {
					// Odd tags are right cells: (9+1)/2-1 = 4, the same row as tag 8, taking its
					// second channel.
					pos = (pos + 1) / 2 - 1;
					info = getItem(pos).channleDouble.poChannel2;
					if (info != null && StringUtils.isNotEmpty(info.suid)) {
						intent.putExtra("suid", info.suid);
						startActivity(intent);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	//handel click event
	private void handleItemClick(View view, int pos) {
		// The pos argument is replaced by the view's tag, the flat cell index, which is also what
		// openChannel receives, so subclasses get position*2 or position*2+1 rather than the row.
		pos = (Integer) view.getTag();
		POChannel info;
		if (pos % 2 == 0) {
			info = getItem(pos / 2).channleDouble.poChannel1;
			// A null channel makes the tap do nothing.
			if (info != null) {
				openChannel(info, pos);
			}
		} else {
			info = getItem((pos + 1) / 2 - 1).channleDouble.poChannel2;
			if (info != null) {
				openChannel(info, pos);
			}
		}
	}

}
