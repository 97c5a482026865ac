/*
 * Shows a user's profile page: a header built by MyPageHeader over a list of that user's videos,
 * which the paging base class fills through loadPage. On a refresh, loadPage first fetches the
 * profile, and only then fetches videos page by page, using a time-flag cursor. If no profile is
 * available, loadState becomes "ignore", and onLoadResult and onLoadFinished then hide the list
 * and show the invite layout. Once loaded, rows can be deleted through dialogs, removed by
 * broadcasts arriving in update, or patched by sticky EventBus praise events, which are received
 * between onStart and onStop. onScroll restyles the title bar as the header scrolls away.
 */
package com.yixia.videoeditor.my.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.api.UserApi;
import com.yixia.videoeditor.api.result.UserResult;
import com.yixia.videoeditor.commom.UserManager;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.os.ThreadTask;
import com.yixia.videoeditor.commom.utils.ConvertUtils;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.detail.helper.DetailHelper;
import com.yixia.videoeditor.detail.factory.VideoItemFactory;
import com.yixia.videoeditor.detail.ui.VideoDetailActivity1;
import com.yixia.videoeditor.detail.viewholder.AboutVideoViewHolder;
import com.yixia.videoeditor.analytics.StatsTracker;
import com.yixia.videoeditor.stats.constants.ActionType.PlaySourceConstants;
import com.yixia.videoeditor.my.view.MyPageHeader;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.POForward;
import com.yixia.videoeditor.po.POMyPageUser;
import com.yixia.videoeditor.po.POShare;
import com.yixia.videoeditor.po.POShopWindow;
import com.yixia.videoeditor.po.POTopic;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.po.PraiseEBEntity;
import com.yixia.videoeditor.share.utils.VideoDeleteHelper;
import com.yixia.videoeditor.tinywindow.TinyWindowManager;
import com.yixia.videoeditor.ui.base.RelationCallback;
import com.yixia.videoeditor.ui.base.widget.PagePullFragment;
import com.yixia.videoeditor.ui.helper.RelationButtons;
import com.yixia.videoeditor.ui.view.listview.PullRefreshAndLoadMoreListView;
import com.yixia.videoeditor.videoplay.list.VideoListFragment;
import com.yixia.videoeditor.videoplay.utils.FeedViewHelper;
import com.yixia.widget.statusbar.StatusBarUtil;
import com.yixia.widget.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own scroll listener to drive the title bar, and as a RelationCallback so follow
 * changes made in the header update the header.
 */
public class MyVideosFragment extends PagePullFragment<POChannel> implements View.OnClickListener,
		AbsListView.OnScrollListener, RelationCallback {

	public RelativeLayout titleLayout2;

	public TextView titleText2;

	public View titleLine2;

	private TextView backButton;

	private int position = 0;

	/**
	 * Suid of the profile owner, read from the arguments; isSelfPage compares it with the
	 * logged-in suid.
	 */
	private String userSuid2;

	private String userNick;

	private MyPageHeader listAdapter;

	/**
	 * Cursor returned by each getMyVideos call and sent back on the next load-more; a refresh
	 * sends 0 instead.
	 */
	private long timeFlag;

	/**
	 * Profile from the last successful getSpaceUserInfo call. It is only fetched on refresh, so
	 * load-more passes reuse it.
	 */
	private POUser fetchedUser = null;

	/**
	 * Set after the first loadPage pass; together with userLoaded it records whether that pass
	 * produced a profile.
	 */
	private boolean requestStarted;

	private boolean userLoaded;

	private View closureLayout;

	private LinearLayout noVideoLayout;

	private ArrayList<POTopic> topics;

	/**
	 * Regenerated in every onStart; praise events whose eventId equals it skip the like-count
	 * update in onPraiseEvent.
	 */
	private String requestId;

	private View noVideoView;

	/**
	 * "ignore" marks a load that had no profile; onLoadResult and onLoadFinished switch the screen
	 * on it.
	 */
	private String loadState;

	private View inviteLayout;

	private POShopWindow shopWindow;

	private POUser user;

	/**
	 * True while the list is scrolled past its first row; onScroll restyles the title bar only
	 * when this flips.
	 */
	private boolean headerExpanded;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my_videos, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView.setOnScrollListener(this);
		if (getArguments() != null) {
			position = getArguments().getInt("position");
			userSuid2 = getArguments().getString("suid");
			userNick = getArguments().getString("nick");
		}

		// The header must exist before refresh below runs, because loadPage's UI callback and
		// onLoadResult only bind when listAdapter is non-null.
		listAdapter = new MyPageHeader(getActivity(), (ListView) listView, this);

		listView.setBackgroundColor(getResources().getColor(R.color.white));

		((PullRefreshAndLoadMoreListView) listView).loadMoreEnabled = false;
		((PullRefreshAndLoadMoreListView) listView).hideFootViewButton();

		// Builds the overlay title bar before the first load, since onLoadResult and onScroll
		// restyle these views.
		getVideoTag(view);
		closureLayout = view.findViewById(R.id.mClosureLayout);
		closureLayout.setOnClickListener(this);

		inviteLayout = view.findViewById(R.id.invite_layout);
		inviteLayout.setVisibility(View.GONE);
		Logger2.error("开始调用refresh" + System.currentTimeMillis());
		// Starts the first load; with requestStarted still false, loadPage takes the network path.
		refresh();
		getBaseActivity().pageStart(getActivity(), 11);
	}

	/**
	 * Makes the title bar a transparent overlay with a white back arrow and a share icon on the
	 * right. When the status bar is supported, a top margin keeps the bar clear of it.
	 */
	private void getVideoTag(View view2) {
		titleLayout2 = (RelativeLayout) view2.findViewById(R.id.my_title_layout);

		backButton = (TextView) titleLayout2.findViewById(R.id.titleLeft);
		titleText2 = (TextView) titleLayout2.findViewById(R.id.titleText);
		titleLine2 = titleLayout2.findViewById(R.id.title_line);
		titleLine2.setVisibility(View.GONE);
		Drawable drawable = getResources().getDrawable(R.drawable.mypage_title_left_selector_white);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		backButton.setCompoundDrawables(drawable, null, null, null);

		titleLayout2.setBackgroundColor(getResources().getColor(R.color.transparent));
		View titleLayout = titleLayout2.findViewById(R.id.title_layout);
		titleLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
		backButton.setOnClickListener(this);

		titleText2.setVisibility(View.VISIBLE);
		titleText2.setTextColor(getResources().getColor(R.color.title_txt_color));
		titleText2.setText(R.string.my_page);

		// 标题栏右侧按钮：分享
		titleRightIcon.setImageResource(R.drawable.mypage_topic_share_selector_white);
		titleRightIcon.setOnClickListener(this);
		titleRightIcon.setVisibility(View.VISIBLE);
		titleRightText.setVisibility(View.GONE);
		LayoutParams lp = (LayoutParams) titleRightText.getLayoutParams();
		// The 15 dp margin is converted to pixels for the current screen density before it is set.
		lp.setMargins(0, 0, ConvertUtils.toPixelsFromDp(getActivity(), 15.0F), 0);
		titleRightText.setLayoutParams(lp);

		// Ends hidden even though it was made visible above; onLoadResult or the header styling on
		// scroll shows it again.
		titleText2.setVisibility(View.GONE);// 隐藏标题
		if (StatusBarUtil.getInstance().isSupported()) {
			LayoutParams layoutParams = (LayoutParams) titleLayout2.getLayoutParams();
			layoutParams.topMargin = DeviceUtils.getNoStatusBarHeight(getActivity());
			titleLayout2.setLayoutParams(layoutParams);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		getBaseActivity().pageResume(11);
	}

	/**
	 * Runs off the UI thread, so header binding is posted with runOnUiThread. After a first pass
	 * that found no profile, every later call, refresh included, returns an empty list with
	 * loadState "ignore" and makes no request. Otherwise a refresh fetches the profile and the
	 * videos, while a load-more fetches only the next page of videos.
	 */
	@Override
	protected List<POChannel> loadPage(int pageIndex, int pageSize) throws Exception {
		List<POChannel> result;

		if (requestStarted && !userLoaded) {
			loadState = "ignore";
			userLoaded = false;
			result = new ArrayList<POChannel>();
		} else {
			try {
				if (isRefreshing) {
					Logger2.error("开始请求网络" + System.currentTimeMillis());
					// The token is sent only on the owner's own page; other profiles are requested
					// with an empty token.
					POMyPageUser res = UserApi.getSpaceUserInfo(isSelfPage() ? token : "", userSuid2, userNick);
					Logger2.error("请求网络完毕且解析完成" + System.currentTimeMillis());
					if (res != null) {
						fetchedUser = res.user;
						shopWindow = res.shopWindow;
						// The header is bound on the UI thread as soon as the profile arrives,
						// before the video request finishes. The list adapter is attached here if
						// the list has none yet.
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (listAdapter != null) {
									loadingView.setVisibility(View.GONE);
									listView.setVisibility(View.VISIBLE);
									if (listView instanceof ListView) {
										if (((ListView) listView).getAdapter() == null) {
											((ListView) listView).setAdapter(asListAdapter());
										}
									}
									listAdapter.bindHeader(isNetworkReady());
									notifyDataChanged();
								}
							}
						});
					}
				}
			} catch (Exception e) {

			}
			// Marks the first pass as done; from now on a missing profile sends later calls into
			// the first branch above.
			requestStarted = true;
			if (fetchedUser != null) {
				applyUserInfo(fetchedUser);
				userLoaded = true;
				Logger2.error("开始调用getUserChannelForwardReward" + System.currentTimeMillis());
				// On refresh the time flag is 0; on load-more it is the cursor the previous
				// response returned.
				UserResult userResult = UserApi.getMyVideos(isSelfPage(), token, userSuid2, userNick, this.pageIndex,
						false, isRefreshing ? 0 : timeFlag);
				Logger2.error("完成调用getUserChannelForwardReward" + System.currentTimeMillis());
				// Topics are replaced only on refresh, so a load-more page never overwrites them.
				if (userResult != null && userResult.listTopic != null && isRefreshing) {
					topics = userResult.listTopic;
				}
				if (userResult != null) {
					timeFlag = userResult.timeflag;
				}
				Logger2.error("onPaged完成调用" + System.currentTimeMillis());
				result = userResult.result;
			} else {
				loadState = "ignore";
				userLoaded = false;
				result = new ArrayList<POChannel>();
			}
		}

		return result;
	}

	/**
	 * On the owner's own page, copies the fetched fields onto the global current user and persists
	 * them under the USERINFO preference group. this.user then points at that global object. For a
	 * logged-out viewer, the relation flag is derived from the local user database.
	 */
	protected void applyUserInfo(POUser user) {
		this.user = user;
		if (isSelfPage()) {
			VideoApplication.getCurrentUser().nickname = user.nickname;
			VideoApplication.getCurrentUser().gender = user.gender;
			VideoApplication.getCurrentUser().desc = user.desc;
			VideoApplication.getCurrentUser().icon = user.icon;
			VideoApplication.getCurrentUser().bigIcon = user.bigIcon;
			VideoApplication.getCurrentUser().topic_num = user.topic_num;
			VideoApplication.getCurrentUser().gold = user.gold;
			VideoApplication.getCurrentUser().topic_num = user.topic_num;
			VideoApplication.getCurrentUser().followTopicCnt = user.followTopicCnt;
			VideoApplication.getCurrentUser().event_cnt_fans = user.event_cnt_fans;
			VideoApplication.getCurrentUser().event_cnt_follow = user.event_cnt_follow;
			VideoApplication.getCurrentUser().media_cnt_forward = user.media_cnt_forward;
			VideoApplication.getCurrentUser().liked_video = user.liked_video;
			VideoApplication.getCurrentUser().media_cnt_total = user.media_cnt_total;
			VideoApplication.getCurrentUser().talent_v = user.talent_v;
			VideoApplication.getCurrentUser().talent_name = user.talent_name;
			VideoApplication.getCurrentUser().talent_signed = user.talent_signed;
			VideoApplication.getCurrentUser().signed_info = user.signed_info;
			VideoApplication.getCurrentUser().weibovReason = user.weibovReason;
			VideoApplication.getCurrentUser().goldOpen = user.goldOpen;
			VideoApplication.getCurrentUser().mStatus = user.mStatus;
			VideoApplication.getCurrentUser().reason = user.reason;
			// The in-memory vmoveOpen is updated only when this putValue returns false. The same
			// value is written again with putBoolean further down.
			if (!PreferenceUtils.putValue(getActivity(), POUser.TOKEN.USERINFO.toString(),
					POUser.TOKEN.VMOVEOPEN.toString(), user.vmoveOpen))
				VideoApplication.getCurrentUser().vmoveOpen = user.vmoveOpen;
			// From here on, header binding and sharing read the shared global user object, not the
			// fetched copy.
			this.user = VideoApplication.getCurrentUser();
			PreferenceUtils.putValue(getActivity(), POUser.TOKEN.USERINFO.toString(),
					POUser.TOKEN.ICON_YIXIA.toString(), VideoApplication.getCurrentUser().icon);
			PreferenceUtils.putValue(getActivity(), POUser.TOKEN.USERINFO.toString(),
					POUser.TOKEN.ICON_BIG_YIXIA.toString(), VideoApplication.getCurrentUser().bigIcon);
			PreferenceUtils.putValue(getActivity(), POUser.TOKEN.USERINFO.toString(),
					POUser.TOKEN.NICK_YIXIA.toString(), VideoApplication.getCurrentUser().nickname);
			PreferenceUtils.putValue(getActivity(), POUser.TOKEN.USERINFO.toString(), POUser.TOKEN.GENDER.toString(),
					VideoApplication.getCurrentUser().gender);
			PreferenceUtils.putValue(getActivity(), POUser.TOKEN.USERINFO.toString(),
					POUser.TOKEN.USER_DESC.toString(), VideoApplication.getCurrentUser().desc);
			PreferenceUtils.putValue(getActivity(), POUser.TOKEN.USERINFO.toString(),
					POUser.TOKEN.TOPIC_CNT.toString(), VideoApplication.getCurrentUser().topic_num);
			PreferenceUtils.putValue(getActivity(), POUser.TOKEN.USERINFO.toString(),
					POUser.TOKEN.FANS_CNT.toString(), VideoApplication.getCurrentUser().event_cnt_fans);
			PreferenceUtils.putValue(getActivity(), POUser.TOKEN.USERINFO.toString(),
					POUser.TOKEN.FOLLOW_CNT.toString(), VideoApplication.getCurrentUser().event_cnt_follow);
			PreferenceUtils.putValue(getActivity(), POUser.TOKEN.USERINFO.toString(),
					POUser.TOKEN.LIKE_CNT.toString(), VideoApplication.getCurrentUser().liked_video);
			PreferenceUtils.putValue(getActivity(), POUser.TOKEN.USERINFO.toString(),
					POUser.TOKEN.FORWARD_CNT.toString(), VideoApplication.getCurrentUser().media_cnt_forward);
			PreferenceUtils.putValue(getActivity(), POUser.TOKEN.USERINFO.toString(),
					POUser.TOKEN.MEDIA_CNT.toString(), VideoApplication.getCurrentUser().media_cnt_total);

			PreferenceUtils.putValue(getActivity(), POUser.TOKEN.USERINFO.toString(),
					POUser.TOKEN.TALENT_NAME.toString(), VideoApplication.getCurrentUser().talent_name);
			PreferenceUtils.putValue(getActivity(), POUser.TOKEN.USERINFO.toString(),
					POUser.TOKEN.TALENT_V.toString(), VideoApplication.getCurrentUser().talent_v);
			PreferenceUtils.putValue(getActivity(), POUser.TOKEN.USERINFO.toString(),
					POUser.TOKEN.WEIBOREASON.toString(), VideoApplication.getCurrentUser().weibovReason);
			PreferenceUtils.putBoolean(getActivity(), POUser.TOKEN.USERINFO.toString(),
					POUser.TOKEN.GOLDOPEN.toString(), VideoApplication.getCurrentUser().goldOpen);
			PreferenceUtils.putBoolean(getActivity(), POUser.TOKEN.USERINFO.toString(),
					POUser.TOKEN.VMOVEOPEN.toString(), VideoApplication.getCurrentUser().vmoveOpen);
            //圈子单独设置,加入到my中
			PreferenceUtils.putValue(getActivity(), POUser.TOKEN.USERINFO.toString(),
					POUser.TOKEN.TOPIC_CNT.toString(), VideoApplication.getCurrentUser().topic_num);
			PreferenceUtils.putValue(getActivity(), POUser.TOKEN.USERINFO.toString(),
					POUser.TOKEN.FOLLOWTOPIC_CNT.toString(), VideoApplication.getCurrentUser().followTopicCnt);

		}

		// 如果当前登录用户身份或非登录前后页面看到的 相关操作 使用已存储的数据
		try {
			// Logged out: relation is 1 when userSuid2 exists in the local database, else 0. A
			// database exception leaves the relation unchanged.
			if (!VideoApplication.isLoggedIn()) {

				if (UserManager.getInstance().existsInDb(userSuid2)) {
					user.relation = 1;
				} else {
					user.relation = 0;
				}
			}

		} catch (Exception e) {
			// 数据库异常 这里 特殊处理 异常不显示
		}
	}

	/**
	 * An empty or null suid is never treated as the owner's page.
	 */
	protected boolean isSelfPage() {
		return StringUtils.isNotEmpty(userSuid2) ? userSuid2.equals(VideoApplication.getUserSuid()) : false;
	}

	/**
	 * Picks the user the header binds: the global current user on the owner's page, else the
	 * fetched profile. That profile may still be null before the first load.
	 */
	protected POUser isNetworkReady() {
		return isSelfPage() ? VideoApplication.getCurrentUser() : user;
	}

	/**
	 * Reuses the holder stored as the row view's tag. Row clicks open the video detail, and the
	 * more button, which is shown only on the owner's page, opens the share and delete menu for
	 * that row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AboutVideoViewHolder holder = null;

		if (convertView == null && layoutInflater != null) {
			holder = new AboutVideoViewHolder(parent);
			convertView = holder.view;
			convertView.setTag(holder);
		} else {
			holder = (AboutVideoViewHolder) convertView.getTag();
		}

		// Only the first row gets a 20-pixel top gap. Resetting the margin on other rows matters
		// because recycled views keep the margin from their last use.
		if (position == 0) {
			LayoutParams lp = (LayoutParams) holder.itemLayout.getLayoutParams();
			lp.setMargins(0, 20, 0, 0);
			holder.itemLayout.setLayoutParams(lp);

		} else {
			LayoutParams lp = (LayoutParams) holder.itemLayout.getLayoutParams();
			lp.setMargins(0, 0, 0, 0);
			holder.itemLayout.setLayoutParams(lp);
		}

		final POChannel item = getItem(position);

		// 绑定数据
		holder.bindAboutVideo(VideoItemFactory.fromChannelWithTime(item, getActivity()));
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (item != null && getActivity() != null) {
					VideoDetailActivity1.launch(getActivity(), item, false);

				}

			}
		});
		if (isSelfPage()) {
			holder.moreLayout.setVisibility(View.VISIBLE);
		} else {
			holder.moreLayout.setVisibility(View.GONE);
		}
		// The position is passed along to the menu; deleteClickListener reads it back from the
		// delete view's tag.
		holder.moreLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getContext() != null && item != null && feedUtils != null) {
					feedUtils.showMyPageListShareMenuDialog(getContext(), VideoApplication.getUserToken(), item,
							shareCallback, position, dismissListener, deleteClickListener);

				}
			}
		});
		return convertView;
	}

	@Override
	protected void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * Empty handlers handed to the share menu in getView.
	 */
	public DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface arg0) {
		}
	};
	public VideoListFragment.ScidCallback shareCallback = new VideoListFragment.ScidCallback() {

		@Override
		public void onScid(String scid) {
		}
	};
	/**
	 * Index of the video picked for deletion; onSuccess removes the row at this index.
	 */
	public int selectedPosition3 = 0;
	private VideoDeleteHelper shareHelper;

	/**
	 * The delete view's tag carries the row position as an Integer. The dialog is shown only when
	 * the video belongs to the logged-in user according to DetailHelper.isOwnUser.
	 */
	public View.OnClickListener deleteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.video_delete: {
				if (view.getTag() != null) {
					try {
						int position = (Integer) view.getTag();
						selectedPosition3 = position;
						POChannel video = getItem(position);
						if (video != null && getContext() != null && DetailHelper.isOwnUser(video.suid)) {
							shareHelper = new VideoDeleteHelper();
							shareHelper.showDeleteDialog(getContext(), video, VideoApplication.getUserToken(),
									shareActionListener);
							TinyWindowManager.restartPlayback(PlaySourceConstants.MY_PAGE);
						}
					} catch (Exception ex) {

					}
				}
			}
				break;
			default:
				break;
			}

		}
	};
	/**
	 * On success the row is removed only if the index is still in range. For example, with 5
	 * items, index 4 is removed but index 5 is skipped. Both outcomes close the dialog 3000 ms
	 * later through messageHandler.
	 */
	public VideoDeleteHelper.DeleteCallback shareActionListener = new VideoDeleteHelper.DeleteCallback() {

		@Override
		public void onCancel() {
		}

		@Override
		public void onSuccess() {
			if (shareHelper != null && getContext() != null) {
				shareHelper.showDeleteSuccess(getContext());
				messageHandler.sendEmptyMessageDelayed(1, 3 * 1000);
				if (items != null && items.size() > selectedPosition3) {
					items.remove(selectedPosition3);
					listAdapter.refreshVideosCount();
				}

				notifyDataChanged();

			}
		}

		@Override
		public void onFailure() {
			if (shareHelper != null && getContext() != null) {
				shareHelper.showDeleteFailure(getContext());
				messageHandler.sendEmptyMessageDelayed(2, 3 * 1000);
			}
		}
	};

	/**
	 * Message 1, sent after a successful delete, and message 2, sent after a failed one, both
	 * close the delete dialog.
	 */
	private Handler messageHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (shareHelper != null) {
					shareHelper.dismissDialog();
				}
				break;
			case 2:
				if (shareHelper != null) {
					shareHelper.dismissDialog();
				}
				break;
			}
		};
	};

	/**
	 * Switches the screen on loadState after the base class has applied the page. With "ignore",
	 * the list is replaced by the invite layout and the title controls are hidden. Otherwise the
	 * header is rebound, and a profile with mStatus -2 either ends the owner's session or turns
	 * the title bar opaque, showing the closure layout for another user's page.
	 */
	@Override
	protected void onLoadResult(List<POChannel> items, String errorMessage) {
		super.onLoadResult(items, errorMessage);

		if (isAdded()) {
			inviteLayout.setVisibility(View.GONE);
			if (StringUtils.equals(loadState, "ignore")) {
				listView.setVisibility(View.GONE);
				inviteLayout.setVisibility(View.VISIBLE);
				titleRightText.setVisibility(View.GONE);
				titleRightIcon.setVisibility(View.GONE);
				titleText2.setText("");
			} else {

				// Adds the no-video footer for an empty refresh before the header is rebound with
				// the current user.
				updateFooter(items, errorMessage);

				POUser user = isNetworkReady();
				if (listAdapter != null) {
					listAdapter.bindHeader(user);
					if (isRefreshing) {
						// The shop window is fetched only on refresh, so it is rebound only then.
						listAdapter.bindShopWindow(shopWindow);
					}
				}
				// Closure state is reset on every load and re-applied only if mStatus is still -2.
				closureLayout.setVisibility(View.GONE);
				titleLayout2.setOnClickListener(null);
				// On the owner's page this shows the server's reason, logs out, clears stored
				// login data and closes the screen.
				if (this.user != null && this.user.mStatus == -2) {
					if (isSelfPage()) {
						String reason = this.user.reason;
						if (!TextUtils.isEmpty(reason)) {
							ToastUtil.showShortText(reason);
						}
						VideoApplication.logout();
						VideoApplication.clearLoginInfo();
						finishWithAnimation();
					} else {
						Drawable drawable = getResources().getDrawable(R.drawable.title_left_selector);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						titleText2.setVisibility(View.VISIBLE);
						titleText2.setText(this.user.nickname);
						backButton.setCompoundDrawables(drawable, null, null, null);
						titleLayout2.setBackgroundColor(getResources().getColor(R.color.white));
						View titleLayout = titleLayout2.findViewById(R.id.title_layout);
						titleLayout.setBackgroundColor(getResources().getColor(R.color.white));
						titleRightText.setVisibility(View.GONE);
						titleRightIcon.setVisibility(View.GONE);
						closureLayout.setVisibility(View.VISIBLE);
						titleLayout2.setOnClickListener(this);
					}
				}
			}
		}
	}

	/**
	 * The base class's no-data view stays hidden in both cases; the list is hidden only for an
	 * "ignore" load.
	 */
	@Override
	protected void onLoadFinished() {
		super.onLoadFinished();
		if (StringUtils.equals(loadState, "ignore")) {
			listView.setVisibility(View.GONE);
			noDataView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);
		}
	}

	/**
	 * On refresh the old footer is removed first, so that it is never attached twice. It is added
	 * again only if the refresh returned null or no items.
	 */
	private void updateFooter(List<POChannel> items, String emptyText) {
		if (noVideoView != null && isRefreshing) {
			((ListView) listView).removeFooterView(noVideoView);
		}
		if (isRefreshing && (items == null || items != null && items.size() == 0)) {
			showNoVideoView();
			((ListView) listView).addFooterView(noVideoView);
		}
	}

	/**
	 * Inflates the footer once and reuses it. Its height is half the screen height, so a
	 * 1920-pixel screen gives a 960-pixel footer.
	 */
	private void showNoVideoView() {
		try {
			if (noVideoView == null) {
				noVideoView = LayoutInflater.from(getActivity()).inflate(R.layout.my_no_video, null);
				noVideoLayout = (LinearLayout) noVideoView.findViewById(R.id.no_myself_video_layout);
			}
			ViewGroup.LayoutParams lp = noVideoLayout.getLayoutParams();
			if (lp != null) {
				lp.height = DeviceUtils.getScreenHeight(getActivity()) / 2;
				noVideoLayout.setLayoutParams(lp);
			}
		} catch (OutOfMemoryError e) {
		}
	}

	/**
	 * titleLeft requires the host activity to be MyPage, or the cast throws. Sharing needs a
	 * loaded user. closureLayout and titleLayout2 also use this listener, but their ids match no
	 * case, so their clicks do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleLeft:
			MyPage parentActivity = (MyPage) getActivity();
			parentActivity.goBack();
			break;
		case R.id.titleRight:
			if (null != user) {
				POShare share = new POShare();
				share.link_url = user.url;
				share.nickname = user.nickname;
				share.img = user.icon;
				share.isMy = isSelfPage();
				if (isSelfPage()) {
					share.title = getString(R.string.mypage_share_title_my);
				} else {
					share.title = getString(R.string.mypage_share_title, user.nickname);
				}
				share.desc = share.title;
				feedUtils.showShareMyPageMenuDialog(getActivity(), share, user);
				feedUtils.initSensorData(userSuid2, 6);
				// The suid sent to stats falls back to "" when the user has no suid.
				StatsTracker.getInstance().trackShareClick(
						(null == user || !StringUtils.isNotEmpty(user.suid)) ? "" : user.suid, "2", "8", "", "");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Removes the first item whose scid matches and whose forward is the same object as the one in
	 * the Intent, since == compares references. The break right after remove keeps the for-each
	 * iterator from running over a list it has just changed.
	 */
	private void removeChannelByScid(Intent intent) {
		String scid = intent.getStringExtra("scid");
		POForward forward = (POForward) intent.getSerializableExtra("forwardPo");
		if (StringUtils.isNotEmpty(scid) && items != null) {
			int i = 0;
			for (POChannel temp : items) {
				if (temp != null && StringUtils.isNotEmpty(temp.scid) && scid.equals(temp.scid) && temp.forward == forward) {
					items.remove(i);
					listAdapter.refreshVideosCount();
					notifyDataChanged();
					break;
				}
				i++;
			}
		}
	}

	/**
	 * Dispatches on the action: a deleted channel is removed locally, a set-top reloads
	 * everything, and a deleted forward goes through DeleteForwardTask.
	 */
	public void onBroadcast(Object intent) {
		Intent inl = (Intent) intent;
		if (StringUtils.isNotEmpty(inl.getAction())) {
			if (inl.getAction().equals("com.yixia.videoeditor.broadcast.activity.del.channel")) {
				removeChannelByScid(inl);
			} else if (inl.getAction().equals("com.yixia.videoeditor.broadcast.activity.set.top")) {
				refreshData();
			} else if (inl.getAction().equals("com.yixia.videoeditor.broadcast.activity.del.forward")) {
				new DeleteForwardTask().execute(new Intent[] { inl });
			}
		}
	}

	/**
	 * Removes every item whose forwardId equals the Intent's forwardId, and returns the same items
	 * list rather than a new one.
	 */
	private List<POChannel> removeForwardById(Intent intent) {
		String fid = intent.getStringExtra("forwardId");

		for (int i = 0; i < items.size(); i++) {
			if (fid.equals(items.get(i).forwardId)) {
				items.remove(i);
			}
		}

		return items;
	}

	/**
	 * The background step only passes the Intent array through; the removal itself runs in
	 * onPostExecute.
	 */
	private class DeleteForwardTask extends ThreadTask {

		@Override
		protected Object doInBackground(Object[] params) {
			return params;
		}

		@Override
		protected void onPostExecute(final Object result) {
			onForwardRemoved(removeForward((Intent[]) result));
		}

		/**
		 * Only the first Intent is used.
		 */
		protected List<POChannel> removeForward(Intent... intents) {
			Intent intent = intents[0];
			return removeForwardById(intent);
		}

		/**
		 * Runs on the UI thread after the removal and rebuilds the adapter items from
		 * the returned list.
		 */
		protected synchronized void onForwardRemoved(List<POChannel> forwardRemoved) {
			super.onPostExecute(forwardRemoved);
			clearItems();
			addItems(forwardRemoved);
			notifyDataChanged();
		}
	}

	public void refreshData() {
		refresh();
	}

	/**
	 * Intents go to onBroadcast. Integer messages 2, 11 and 14 each reload the page. equals
	 * compares against a boxed Integer, so a Long 2, for example, matches nothing.
	 */
	@Override
	public void update(Observable observable, Object data) {

		if (data != null) {
			if (data instanceof Intent) {
				onBroadcast(data);
			} else if (data.equals(2)) {
				refreshData();
			} else if (data.equals(11)) {
				refresh();
			} else if (data.equals(14)) {
				refresh();
			}
		}
	}

	/** 点赞或评论后会调用这个方法更新UI */
	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
	public void onPraiseEvent(PraiseEBEntity entity) {
		try {
			if (null != entity && entity.isUserInfo && null != entity.user && null != user
					&& StringUtils.isNotEmpty(user.suid) && StringUtils.isNotEmpty(entity.user.suid)
					&& StringUtils.equals(user.suid, entity.user.suid) && null != listAdapter) {
				user.relation = entity.user.relation;
				listAdapter.bindRelation(entity.user);
				titleRightIcon.setVisibility(View.VISIBLE);
				FeedViewHelper.clearPraiseEvent();
			} else {
				if (null != entity && !StringUtils.isEmpty(entity.scid)) {
					POChannel mPushItem = findChannelByScid(entity.scid);
					if (null != mPushItem && StringUtils.isNotEmpty(mPushItem.scid) && getActivity() != null
							&& isAdded()) {
						FeedViewHelper.clearPraiseEvent();
						// Events with an empty eventId, or with an eventId equal to this
						// fragment's requestId, skip the like update.
						if (StringUtils.isNotEmpty(entity.eventId) && !entity.eventId.equals(requestId)) {
							if (mPushItem.selfmark != entity.selfmark || mPushItem.like_count != entity.like_count) {
								// 更新播放视频的点赞数据
								// 这是本地缓存数据
								mPushItem.selfmark = entity.selfmark;
								mPushItem.like_count = entity.like_count;
								notifyDataChanged();
							}
						}
						// A relation mismatch copies the like data as well, regardless of the
						// eventId check above.
						if (mPushItem.relation != entity.relation) {
							// 这是本地缓存数据
							mPushItem.relation = entity.relation;
							mPushItem.selfmark = entity.selfmark;
							mPushItem.like_count = entity.like_count;
							notifyDataChanged(); // 关注状态不一致的进行本地刷新数据
						}
					}
				}
			}
		} catch (Exception e) {
			Logger2.error(e.getMessage() + "");
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Runs only once a profile is loaded, or before any request, and only with a user. For
	 * example, scrolling from row 0 to row 1 flips the state once, restyles the bar and shows the
	 * line, while further scrolling among rows above 0 does nothing.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		if ((userLoaded || !requestStarted) && user != null) {
			boolean active = firstVisibleItem > 0;
			if (active != headerExpanded) {
				Log.e("mypage", "expandedCallBack head" + active);
				listAdapter.applyTitleBarState(getContext(), backButton, titleLayout2, titleText2, titleLine2,
						titleRightIcon, titleRightText, isRefreshing, user.mStatus, firstVisibleItem);
				headerExpanded = active;
				if (headerExpanded) {
					titleLine2.setVisibility(View.VISIBLE);
				} else {
					titleLine2.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Reacts only when mediaRelation is 1, on another user's page, with an Integer status in data,
	 * which becomes the user's status and the relation button's style.
	 */
	@Override
	public void onFollowChanged(int mediaRelation, int userRelation, Object data, String nickname) {
		if (user != null && listAdapter != null && mediaRelation == 1
				&& !isSelfPage() && data != null) {
			user.status = (Integer) data;
			listAdapter.setUser(user);
			RelationButtons.applyRelationStyleWithBackground(getActivity(), listAdapter.relationStatusView,
					((Integer) data).intValue(), nickname, R.drawable.relation_followed_transt_shape);
			titleRightText.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the first listed video with that scid, or null if the list is missing or the scid is
	 * empty.
	 */
	private POChannel findChannelByScid(String scid) {
		if (null != items && !StringUtils.isEmpty(scid)) {
			for (POChannel temp : items) {
				if (temp != null && scid.equals(temp.scid)) {
					return temp;
				}
			}
		}
		return null;
	}

	/**
	 * Each start gets a fresh requestId. Registering here and unregistering in onStop keeps every
	 * register paired with one unregister.
	 */
	@Override
	public void onStart() {
		super.onStart();
		requestId = UUID.randomUUID().toString();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	/**
	 * List positions include header views, so the header count is subtracted. With one header,
	 * position 3 opens item 2, and a click on the header itself opens nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		if (listView != null) {
			int offset = ((ListView) listView).getHeaderViewsCount();
			if (position - offset >= 0) {
				final POChannel item = getItem(position - offset);
				if (item != null && getActivity() != null) {
					VideoDetailActivity1.launch(getActivity(), item, false);
				}
			}
		}

	}
}
