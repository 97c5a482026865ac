/*
 * Shows a paged, pull-to-refresh list of rewards fetched from RewardApi ten at a time, with a
 * header row showing the total count and total bonus. loadPage fetches a page and stores the
 * totals in fields. onLoadResult then clears old rows on page 1, passes the result to the base
 * class, removes the load-more footer after a short page, toggles the empty layout, adds the
 * header once and writes the totals. getView binds each row: description, age, bounty, video
 * count, a style and text chosen by status, and up to five thumbnails. userRole, read in
 * onViewCreated, picks the header layout and where the countdown highlight falls.
 */
package com.yixia.videoeditor.ui.reward.participate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.api.RewardApi;
import com.yixia.videoeditor.base.common.helper.LoginHelper;
import com.yixia.videoeditor.base.common.helper.ToastUtils;
import com.yixia.videoeditor.commom.utils.ConstantUtils;
import com.yixia.videoeditor.commom.utils.ConvertUtils;
import com.yixia.videoeditor.commom.utils.DateUtils;
import com.yixia.videoeditor.commom.utils.DateUtils.RelativeTime;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.Reward.POReward;
import com.yixia.videoeditor.po.Reward.PORewardList;
import com.yixia.videoeditor.ui.base.widget.PagePullFragment;
import com.yixia.videoeditor.ui.reward.RewardDetailAvtivity2;
import com.yixia.videoeditor.ui.reward.RewardListForMeAvtivity;
import com.yixia.videoeditor.ui.reward.StartRewardActivity;
import com.yixia.videoeditor.ui.view.listview.PullRefreshAndLoadMoreListView;
import com.yixia.widget.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of rewards with a header showing the total count and bonus.
 */
public class RewardListFragment extends PagePullFragment<POReward> implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * The base class's listView cast to the pull/load-more subtype in onViewCreated; it is null
	 * before that.
	 */
	protected PullRefreshAndLoadMoreListView pullListView;

	TextView newRewardButton;

	/**
	 * Set only when the host activity is a RewardListForMeAvtivity; under any other host it stays
	 * null and onResume skips the callback.
	 */
	private RewardListForMeAvtivity meActivity;

	private RelativeLayout emptyLayout;

	private View headView;

	private TextView headNameText;

	private TextView rewardAccountText;

	private TextView rewardSizeText;

	/**
	 * Set on the first call to isNetworkReady and never reset, so the header is inflated and added
	 * at most once per fragment instance.
	 */
	boolean headAdded = false;

	/**
	 * Lets loadDataOnce start a refresh only on its first call.
	 */
	boolean dataLoaded = false;

	/**
	 * Written by loadPage from the response and read by onLoadResult when it fills the header. A
	 * response without a reward list leaves the previous values in place.
	 */
	private int totalCount;
	private String totalBonus;

	/**
	 * Read in onViewCreated. Values 1 and 2 pick the localized header layout, and values 1 to 5
	 * pick the highlight offsets in colorizeTimeText.
	 */
	private int userRole;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_rewardlist_sponsor, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The cast requires the inflated layout's list to be a PullRefreshAndLoadMoreListView.
		// This fragment is registered as its item click listener.
		pullListView = (PullRefreshAndLoadMoreListView) listView;
		pullListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		pullListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		pullListView.setOnItemClickListener(this);

		emptyLayout = (RelativeLayout) view.findViewById(R.id.nothing_layout);
		newRewardButton = (TextView) view.findViewById(R.id.now_new_reward);
		newRewardButton.setOnClickListener(this);

		// userRole is only valid from here on, so isNetworkReady and colorizeTimeText must run
		// after the view is created.
		userRole = ConstantUtils.getConstantOne(getActivity());
	}

	/**
	 * Inflates the header once and adds it to the list. Roles 1 and 2 use one layout and set its
	 * title from a string. Other roles use the _en layout and keep that layout's own title. Both
	 * layouts must contain reward_size and reward_account.
	 */
	private void isNetworkReady() {
		if (!headAdded) {
			headAdded = true;
			if (userRole == 1 || userRole == 2) {
				headView = LayoutInflater.from(getActivity()).inflate(
						R.layout.fragment_rewardforme_headview, null);
				headNameText = (TextView) headView.findViewById(R.id.head_name);
				headNameText.setText(getText(R.string.reward_all_reward));
			} else {
				headView = LayoutInflater.from(getActivity()).inflate(
						R.layout.fragment_rewardforme_headview_en, null);
				headNameText = (TextView) headView.findViewById(R.id.head_name);
			}
			rewardSizeText = (TextView) headView.findViewById(R.id.reward_size);
			rewardAccountText = (TextView) headView
					.findViewById(R.id.reward_account);
			pullListView.addHeaderView(headView);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// In any other host, meActivity stays null.
		if (getActivity() instanceof RewardListForMeAvtivity) {
			meActivity = (RewardListForMeAvtivity) activity;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (meActivity != null) {
			meActivity.onPageResumed(0);
		}
	}

	/**
	 * Public hook for the host to start the first load lazily; later calls do nothing. The flag is
	 * set right after refresh() returns, whether or not the load later succeeds.
	 */
	public void loadDataOnce() {
		if (!dataLoaded) {
			refresh();

			dataLoaded = true;
		}
	}

	@Override
	protected void onLoadResult(List<POReward> result, String error) {
		// A result can arrive after the activity is gone or finishing; returning here avoids
		// touching views that belong to it.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		// Page 1 means a fresh load, so the existing rows are cleared before super.onLoadResult
		// receives the new page.
		if (pageIndex == 1) {
			if (items != null) {
				items.clear();
			}
		}

		super.onLoadResult(result, error);

		// Pages are requested ten at a time, so a null result or fewer than ten rows means there
		// is nothing more to load. For example, 7 rows removes the footer, but exactly 10 rows
		// keeps it even if that was the last page.
		if ((result == null || result.size() < 10) && pullListView != null
				&& pullListView.getFooterViewsCount() > 0) {
			pullListView.removeLoadMoreFooter();
		}

		// On an empty or null result, the empty layout and a network toast appear only when the
		// network is down and the fragment is resumed. In every empty case, the header and totals
		// are left untouched.
		if (result == null || result.size() == 0) {
			if (!NetworkUtils.isNetworkAvailable(getActivity()) && isResumed()) {
				ToastUtils.showNetworkErrorToast();
				emptyLayout.setVisibility(View.VISIBLE);
			}
			return;
		} else {
			emptyLayout.setVisibility(View.GONE);
		}
		// The header is added on the first non-empty result, so it never appears above an empty
		// list.
		isNetworkReady();
		pullListView.setVisibility(View.VISIBLE);

		rewardSizeText.setText(totalCount + "");

		// Shows totalBonus without its last dot and what follows it: "125.50" becomes "125", and
		// "1.2.3" becomes "1.2". A value with no dot is shown as is, and a null value leaves the
		// previous text.
		if (totalBonus != null) {
			int lastIndexOfSpot = totalBonus.lastIndexOf(".");
			if (lastIndexOfSpot == -1) {
				rewardAccountText.setText(totalBonus + "");
			} else {

				String totalBonus2 = totalBonus.substring(0, lastIndexOfSpot);
				rewardAccountText.setText(totalBonus2);
			}
		}
		return;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// Each row is inflated once and its child views are cached in a ViewHolder stored as the
		// tag; recycled rows reuse that holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(getActivity()).inflate(
					R.layout.fragment_rewardlist_mesponsor_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only the first row hides its head view. This is reset on every bind because rows are
		// recycled across positions.
		if (position == 0) {
			holder.headView.setVisibility(View.GONE);
		} else {
			holder.headView.setVisibility(View.VISIBLE);
		}

		final POReward rewardListBean = getItem(position);

		// startTime is parsed to a long and shown as elapsed time by DateUtils.formatElapsed.
		holder.timeText.setText(DateUtils.formatElapsed(
				ConvertUtils.parseLong(rewardListBean.startTime), getActivity()));

		// Descriptions longer than 100 characters are cut to their first 96 plus "...", 99 in all.
		// A description of exactly 100 characters is shown whole.
		if (rewardListBean.desc != null && rewardListBean.desc.length() > 100) {
			StringBuilder sb = new StringBuilder();
			sb.append(rewardListBean.desc.substring(0, 96)).append("...");
			holder.descText.setText(sb.toString());
		} else {
			holder.descText.setText(rewardListBean.desc);

		}
		// Both bounty views get the same text, so the amount shows whichever bounty layout the
		// status switch leaves visible.
		holder.bounty1Text.setText(getString(R.string.title_reward_bounty,
				rewardListBean.totalBonus));

		holder.bounty2Text.setText(getString(R.string.title_reward_bounty,
				rewardListBean.totalBonus));

		// The video count is hidden when videoSum is "", "false" or "0", and shown through the
		// reward_video_size format otherwise.
		if (!"".equals(rewardListBean.videoSum)
				&& !"false".equals(rewardListBean.videoSum)
				&& !"0".equals(rewardListBean.videoSum)) {
			holder.videoSize2Text.setVisibility(TextView.VISIBLE);
			holder.videoSize2Text.setText(getString(
					R.string.reward_video_size, rewardListBean.videoSum));
		} else {
			holder.videoSize2Text.setVisibility(TextView.GONE);
		}

		// displayStatus picks the colour style and the status text. Values from 1301 up and
		// unknown values use the ended style. Cases 1001 to 1003 show a live countdown from
		// bindEndTime. Only 1001 swaps the bounty layouts, so a reused row starts from the
		// layout's own choice.
		holder.bounty1Layout.setVisibility(View.GONE);
		holder.bounty2Layout.setVisibility(View.VISIBLE);
		// Status -1 also uses the ended style. Statuses 0 and 1004 keep the active style but show
		// the end text. Outside the countdown cases, endTime1Text is not updated, but its layout
		// stays hidden.
		switch (rewardListBean.displayStatus) {
		case -1:
			applyEndedStyle(holder);
			holder.endTime2Text.setText(R.string.reward_my_err_del);
			break;
		case 0:
			applyActiveStyle(holder);
			holder.endTime2Text.setText(R.string.reward_status_end);
			break;
		case 1001:
			holder.bounty1Layout.setVisibility(View.VISIBLE);
			holder.bounty2Layout.setVisibility(View.GONE);
			applyActiveStyle(holder);
			bindEndTime(holder, rewardListBean);
			break;
		case 1002:
			applyActiveStyle(holder);
			bindEndTime(holder, rewardListBean);
			break;
		case 1003:
			applyActiveStyle(holder);
			bindEndTime(holder, rewardListBean);
			break;
		case 1004:
			applyActiveStyle(holder);
			holder.endTime2Text.setText(R.string.reward_status_end);
			break;
		case 1201:
			applyActiveStyle(holder);
			holder.endTime2Text.setText(R.string.reward_my_err1201);
			break;
		case 1202:
			applyActiveStyle(holder);
			holder.endTime2Text.setText(R.string.reward_my_err1202);
			break;
		case 1203:
			applyActiveStyle(holder);
			holder.endTime2Text.setText(R.string.reward_my_err1203);
			break;
		case 1204:
			applyActiveStyle(holder);
			holder.endTime2Text.setText(R.string.reward_status_err);
			break;
		case 1205:
			applyActiveStyle(holder);
			holder.endTime2Text.setText(R.string.reward_status_err);
			break;
		case 1301:
			applyEndedStyle(holder);
			holder.endTime2Text.setText(R.string.reward_my_err1301);
			break;
		case 1302:
			applyEndedStyle(holder);
			holder.endTime2Text.setText(R.string.reward_my_err1302);
			break;
		case 1303:
			applyEndedStyle(holder);
			holder.endTime2Text.setText(R.string.reward_my_err1303);
			break;
		default:
			applyEndedStyle(holder);
			holder.endTime2Text.setText(R.string.reward_err_dontknow);
			break;
		}

		// A missing or empty thumbnail list hides the whole strip; otherwise bindTopPictures fills
		// it.
		if (rewardListBean.videoThumbnailList == null
				|| rewardListBean.videoThumbnailList.size() == 0) {
			holder.videoListLayout.setVisibility(View.GONE);
		} else {

			holder.videoListLayout.setVisibility(View.VISIBLE);
			bindTopPictures(holder, rewardListBean.videoThumbnailList);
		}

		return convertView;
	}

	/**
	 * DateUtils.toDurationParts splits timeRemain into a unit and a text. Units 0 to 3 each pick a
	 * format string, insert the text and colour it. Unit 4 shows the end text. Any other unit
	 * leaves both time views as they were. The same text goes to both time views, since either
	 * bounty layout may be visible.
	 */
	private void bindEndTime(ViewHolder holder, final POReward rewardListBean) {
		SpannableString ss;
		RelativeTime relative = DateUtils
				.toDurationParts(rewardListBean.timeRemain);
		StringBuilder sb = new StringBuilder();
		switch (relative.unit) {
		case 0:
			sb.append(getResources().getString(R.string.reward_endtime0,
					relative.text));
			ss = colorizeTimeText(sb.toString(), relative.text);

			holder.endTime1Text.setText(ss);
			holder.endTime2Text.setText(ss);
			break;
		case 1:
			sb.append(getResources().getString(R.string.reward_endtime1,
					relative.text));

			ss = colorizeTimeText(sb.toString(), relative.text);

			holder.endTime1Text.setText(ss);
			holder.endTime2Text.setText(ss);
			break;
		case 2:
			sb.append(getResources().getString(R.string.reward_endtime2,
					relative.text));

			ss = colorizeTimeText(sb.toString(), relative.text);

			holder.endTime1Text.setText(ss);
			holder.endTime2Text.setText(ss);
			break;
		case 3:
			sb.append(getResources().getString(R.string.reward_endtime3,
					relative.text));

			ss = colorizeTimeText(sb.toString(), relative.text);

			holder.endTime1Text.setText(ss);
			holder.endTime2Text.setText(ss);
			break;
		case 4:
			holder.endTime1Text.setText(getText(R.string.reward_status_end));
			holder.endTime2Text.setText(getText(R.string.reward_status_end));
			break;

		}
	}

	// Highlights the time part of the text; where it starts depends on userRole.
	private SpannableString colorizeTimeText(String string, String time) {
		// Role 3 colours the time at the start of the string. Roles 1 and 2, 5 and 4 assume 6, 4
		// and 7 characters come before it. For example, with role 1 and time "3", characters 0 to
		// 5 get color_563b10, character 6 gets color_ff4d3f, and the rest gets color_563b10 again.
		// The string must reach those offsets, or setSpan throws. Any other role returns the text
		// with no spans.
		SpannableString ss = new SpannableString(string);
		if (userRole == 3) {
			ss.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.color_ff4d3f)), 0, time.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.color_563b10)), time.length(),
					string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if (userRole == 1 || userRole == 2) {
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.color_563b10)), 0, 6,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.color_ff4d3f)), 6, 6 + time.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.color_563b10)), 6 + time.length(),
					string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if (userRole == 5) {
			ss.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.color_563b10)), 0, 4,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.color_ff4d3f)), 4, 4 + time.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.color_563b10)), 4 + time.length(),
					string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if (userRole == 4) {
			ss.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.color_563b10)), 0, 7,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.color_ff4d3f)), 7, 7 + time.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.color_563b10)), 7 + time.length(),
					string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return ss;
	}

	/**
	 * Every status branch in getView calls this method or applyEndedStyle. Both set the same five
	 * properties, so a recycled row never keeps the other style's colours.
	 */
	private void applyActiveStyle(ViewHolder holder) {
		holder.titleBackground.setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.reward_head_title_forme_bg));

		holder.bounty2Layout.setBackgroundColor(getResources().getColor(
				R.color.color_fff5e5));

		holder.endTime2Text.setTextColor(getResources().getColor(
				R.color.color_23232b));
		holder.bounty2Text.setTextColor(getResources().getColor(
				R.color.color_ff4d3f));
		holder.videoSize2Text.setTextColor(getResources().getColor(
				R.color.color_ce9324));
	}

	/**
	 * The ended counterpart of applyActiveStyle: it sets the end-title background, a grey bounty
	 * area, and a bounty text colour matching the time text.
	 */
	private void applyEndedStyle(ViewHolder holder) {
		holder.titleBackground.setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.reward_head_title_end_bg2));

		holder.bounty2Layout.setBackgroundColor(getResources().getColor(
				R.color.color_f5f5f5));
		holder.endTime2Text.setTextColor(getResources().getColor(
				R.color.color_23232b));
		holder.bounty2Text.setTextColor(getResources().getColor(
				R.color.color_23232b));
		holder.videoSize2Text.setTextColor(getResources().getColor(
				R.color.color_919191));
	}

	/**
	 * All five slots are hidden first, then one slot is shown per list entry; entries after the
	 * fifth are ignored. INVISIBLE rather than GONE keeps the unused slots' space, so a row with
	 * two thumbnails lines up with a row of five.
	 */
	private void bindTopPictures(ViewHolder holder, ArrayList<String> list) {
		holder.top1Layout.setVisibility(View.INVISIBLE);
		holder.top2Layout.setVisibility(View.INVISIBLE);
		holder.top3Layout.setVisibility(View.INVISIBLE);
		holder.top4Layout.setVisibility(View.INVISIBLE);
		holder.top5Layout.setVisibility(View.INVISIBLE);
		int imageSize = getTopImageSize();

		for (int index = 0; index < list.size(); index++) {
			if (index == 0) {
				holder.top1Layout.setVisibility(View.VISIBLE);
				ImageLoader.displayImage(holder.top1Image, ImageLoader.parseUri(list
						.get(index)));
				// Each thumbnail is made square at the size from getTopImageSize, so five fit
				// across the screen.
				holder.top1Image.getLayoutParams().width = imageSize;
				holder.top1Image.getLayoutParams().height = imageSize;

				holder.tvTop1.setText(StringUtils.bold("1"));
			} else if (index == 1) {
				holder.top2Layout.setVisibility(View.VISIBLE);
				ImageLoader.displayImage(holder.top2Image, ImageLoader.parseUri(list
						.get(index)));
				holder.top2Image.getLayoutParams().width = imageSize;
				holder.top2Image.getLayoutParams().height = imageSize;

				holder.tvTop2.setText(StringUtils.bold("2"));
			} else if (index == 2) {
				holder.top3Layout.setVisibility(View.VISIBLE);
				ImageLoader.displayImage(holder.top3Image, ImageLoader.parseUri(list
						.get(index)));
				holder.top3Image.getLayoutParams().width = imageSize;
				holder.top3Image.getLayoutParams().height = imageSize;

				holder.tvTop3.setText(StringUtils.bold("3"));
			} else if (index == 3) {
				holder.top4Layout.setVisibility(View.VISIBLE);
				ImageLoader.displayImage(holder.top4Image, ImageLoader.parseUri(list
						.get(index)));
				holder.top4Image.getLayoutParams().width = imageSize;
				holder.top4Image.getLayoutParams().height = imageSize;

				holder.tvTop4.setText(StringUtils.bold("4"));
			} else if (index == 4) {
				holder.top5Layout.setVisibility(View.VISIBLE);
				ImageLoader.displayImage(holder.top5Image, ImageLoader.parseUri(list
						.get(index)));
				holder.top5Image.getLayoutParams().width = imageSize;
				holder.top5Image.getLayoutParams().height = imageSize;

				holder.tvTop5.setText(StringUtils.bold("5"));
			}
		}

	}

	/**
	 * Screen width minus 90dp (18dp per slot for five slots), shared equally by five slots. For
	 * example, a 1080px screen at density 3 gives (1080 - 270) / 5 = 162px; integer division drops
	 * any remainder.
	 */
	private int getTopImageSize() {
		int wdith = DeviceUtils.getScreenWidth(getActivity())
				- ConvertUtils.toPixelsFromDp(getActivity(), 18 * 5);
		return wdith / 5;
	}

	/**
	 * Holds the views of one inflated row, looked up once in the constructor, so getView avoids
	 * repeated findViewById calls.
	 */
	static class ViewHolder {
		View headView;
		TextView descText;
		TextView timeText;

		TextView endTime1Text;
		RelativeLayout bounty1Layout;
		TextView bounty1Text;
		View titleBackground;

		RelativeLayout bounty2Layout;
		TextView bounty2Text;
		TextView endTime2Text;
		TextView videoSize2Text;

		private View videoListLayout;
		RelativeLayout top1Layout;
		RelativeLayout top2Layout;
		RelativeLayout top3Layout;
		RelativeLayout top4Layout;
		RelativeLayout top5Layout;

		TextView tvTop1;
		TextView tvTop2;
		TextView tvTop3;
		TextView tvTop4;
		TextView tvTop5;

		SimpleDraweeView top1Image, top2Image, top3Image, top4Image, top5Image;

		public ViewHolder(View view) {
			this.headView = view.findViewById(R.id.head);
			this.descText = (TextView) view.findViewById(R.id.desc);
			this.timeText = (TextView) view.findViewById(R.id.time);

			this.titleBackground = view
					.findViewById(R.id.reward_head_title_bg);
			this.bounty1Layout = (RelativeLayout) view
					.findViewById(R.id.bounty_title1);
			this.bounty1Text = (TextView) view.findViewById(R.id.bounty1);
			this.endTime1Text = (TextView) view.findViewById(R.id.end_time1);

			this.videoListLayout = view.findViewById(R.id.videolist_layout);

			this.titleBackground = view
					.findViewById(R.id.reward_head_title_bg);
			this.bounty2Layout = (RelativeLayout) view
					.findViewById(R.id.bounty_title2);
			this.bounty2Text = (TextView) view.findViewById(R.id.bounty2);
			this.endTime2Text = (TextView) view.findViewById(R.id.end_time2);
			this.videoSize2Text = (TextView) view
					.findViewById(R.id.video_size2);

			this.top1Layout = (RelativeLayout) view
					.findViewById(R.id.top1_layout);
			this.top2Layout = (RelativeLayout) view
					.findViewById(R.id.top2_layout);
			this.top3Layout = (RelativeLayout) view
					.findViewById(R.id.top3_layout);
			this.top4Layout = (RelativeLayout) view
					.findViewById(R.id.top4_layout);
			this.top5Layout = (RelativeLayout) view
					.findViewById(R.id.top5_layout);

			this.top1Image = (SimpleDraweeView) view.findViewById(R.id.top1);
			this.top2Image = (SimpleDraweeView) view.findViewById(R.id.top2);
			this.top3Image = (SimpleDraweeView) view.findViewById(R.id.top3);
			this.top4Image = (SimpleDraweeView) view.findViewById(R.id.top4);
			this.top5Image = (SimpleDraweeView) view.findViewById(R.id.top5);

			this.tvTop1 = (TextView) view.findViewById(R.id.tv_top1);
			this.tvTop2 = (TextView) view.findViewById(R.id.tv_top2);
			this.tvTop3 = (TextView) view.findViewById(R.id.tv_top3);
			this.tvTop4 = (TextView) view.findViewById(R.id.tv_top4);
			this.tvTop5 = (TextView) view.findViewById(R.id.tv_top5);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the empty-state button is handled. It opens StartRewardActivity only when
		// LoginHelper.checkLogin returns true.
		switch (v.getId()) {
		case R.id.now_new_reward:
			if (LoginHelper.checkLogin(getActivity())) {
				getActivity().startActivity(
						new Intent(getActivity(), StartRewardActivity.class));
			}
			break;
		}
	}

	@Override
	protected void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {

		// Returns early when the adapter has no item at this position, so a tap there does
		// nothing.
		if (getItem(position) == null) {
			return;
		}

		int displayStatus = ((POReward) getItem(position)).displayStatus;
		// Statuses 1301 to 1304 only show a toast. Every other status opens RewardDetailAvtivity2
		// with the item's srwid under the "rewardID" extra.
		if (displayStatus == 1301 || displayStatus == 1302
				|| displayStatus == 1303 || displayStatus == 1304) {
			ToastUtil.showShortInContext(getActivity(),
					R.string.reward_toast_end);
		} else {
			Intent intent = new Intent(getActivity(),
					RewardDetailAvtivity2.class);
			intent.putExtra("rewardID", getItem(position).srwid);
			startActivity(intent);
		}

	}

	@Override
	protected List<POReward> loadPage(int pageIndex, int pageCount)
			throws Exception {
		List<POReward> list = null;
		PORewardList data;

		ArrayList<POReward> rewardList = new ArrayList<POReward>();
		// With no network, the no-data text is posted to run on noDataView's thread, and the
		// method returns null. It also returns null when the network is up but the fragment is not
		// added.
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			noDataView.post(new Runnable() {
				@Override
				public void run() {
					noDataView.setText(R.string.checknetwork);
				}
			});
		} else if (NetworkUtils.isNetworkAvailable(getActivity()) && isAdded()) {
			// The request uses the pageIndex field, not the parameter, and a fixed page size of
			// 10, which the footer check in onLoadResult relies on.
			data = RewardApi.getRewardList(getActivity(),
					VideoApplication.getUserToken(), false, true, "", this.pageIndex, 10);
			// If the response or its reward list is null, an empty list is returned and the stored
			// totals keep their earlier values.
			if (data != null && data.rewardList != null) {
				totalCount = data.total;
				totalBonus = data.totalBonus;
				rewardList.addAll(data.rewardList);
			}

			list = rewardList;
		}

		return list;
	}
}
