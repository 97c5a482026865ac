/*
 * Shows a paged, pull-to-refresh list of live streams laid out two cards per row, and starts
 * playback of a tapped stream. loadPage pairs the fetched beans into rows, and getView binds each
 * row's left and right card and tags them with flat indexes. onLoadResult rebuilds liveBeans in
 * the same flat order, so a tag finds its bean. A tap checks the network and app login, then
 * either opens the stream at once or, when the live module is not logged in, runs LoginPresenter
 * behind a progress dialog that the login callbacks dismiss before opening it.
 */
package com.yixia.videoeditor.ui.yizhibo;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.yixia.plugin.live.FakeYZBLoader;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.api.LiveListApi;
import com.yixia.videoeditor.base.common.helper.LoginHelper;
import com.yixia.videoeditor.base.common.helper.ToastUtils;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.home.feed2.FeedViewHolder;
import com.yixia.videoeditor.po.PODoubltLive;
import com.yixia.videoeditor.share.utils.FeedUtils;
import com.yixia.videoeditor.ui.base.RelationCallback;
import com.yixia.videoeditor.ui.base.widget.PagePullFragment;
import com.yixia.videoeditor.ui.helper.EmoticonHelper;
import com.yixia.videoeditor.videoplay.utils.FeedViewHelper;
import com.yixia.widget.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import tv.xiaoka.base.bean.YZBLiveBean;

public class DirectSeedFragment extends PagePullFragment<PODoubltLive>
		implements RelationCallback, LoginPresenter.LoginListener<YZBLiveBean> {

	/**
	 * Beans of all loaded rows in card order, indexed by a card's tag; it stays null until
	 * buildLiveBeanList first sees rows.
	 */
	private List<YZBLiveBean> liveBeans;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return View.inflate(getActivity(), R.layout.fragment_direct_seed, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleText.setText(getResources().getString(R.string.live));

		titleLeftText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnimation();
			}
		});
		// Tapping the empty view retries the load, but only with a network; otherwise hasNetwork
		// shows the network error toast.
		noDataView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasNetwork())
					refresh();
			}
		});

		if (hasNetwork())
			refresh();

		// The page's code (357) for the page statistics; onResume sets it again.
		getBaseActivity().pageStart(getActivity(), 357);
	}

	/**
	 * Does nothing when the dialog was never created or is already hidden, so the login callbacks
	 * and openLiveVideo can all call it.
	 */
	protected void hideLoading2() {
		if (progressDialog3 != null && progressDialog3.isShowing())
			progressDialog3.dismiss();
	}

	/**
	 * Created on the first play that needs a login, with this fragment as its listener, and reused
	 * for later ones.
	 */
	LoginPresenter livePresenter;

	/**
	 * Two logins are involved: getVideoTag has already passed LoginHelper.checkLogin, and this
	 * checks the live module's own login, logging in first and playing from onLoginResult when
	 * that login is missing.
	 */
	private void checkLoginAndPlay(YZBLiveBean ZBLiveBean) {
		if (!FakeYZBLoader.isLogin()) {
			// 未登录时，开启登录流程
			isNetworkReady();
			if (livePresenter == null) {
				livePresenter = new LoginPresenter();
				livePresenter.setListener(this);
			}
			livePresenter.login(ZBLiveBean);
		} else {
			openLiveVideo(ZBLiveBean);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getBaseActivity().pageResume(357);
	}

	@Override
	public void onLoginStart() {
		// Shows the same single dialog again; isNetworkReady creates it only once.
		isNetworkReady();
	}

	@Override
	public void onLoginFinish() {
		hideLoading2();
	}

	@Override
	public void onNoUser() {
		onLoginFinish();

		ToastUtil.showShortSafe(getActivity(), "miaoPaiUserBeanErr");
	}

	/**
	 * Plays only on success with a bean; any other outcome, including success with a null bean,
	 * toasts the flag and message.
	 */
	@Override
	public void onLoginResult(boolean isSuccess, String msg,
			YZBLiveBean ZBLiveBean) {
		onLoginFinish();

		if (isSuccess && ZBLiveBean != null) {
			openLiveVideo(ZBLiveBean);
		} else {
			ToastUtil.showShortSafe(VideoApplication.getAppContext(), "isSuccess=" + isSuccess
					+ "   ,msg=" + msg);
		}
	}

	/**
	 * Dismisses any login dialog first, as this is also reached directly from checkLoginAndPlay;
	 * the stored setting, default false, only chooses the boolean passed to jmpToYZBVideoPlay.
	 */
	private void openLiveVideo(YZBLiveBean ZBLiveBean) {
		hideLoading2();
		if (ZBLiveBean != null) {
			if (PreferenceUtils.getBoolean(getActivity(), "setting",
					"isBindWeibowangka", false))
				FakeYZBLoader.jmpToYZBVideoPlay(getActivity(), true,
						ZBLiveBean);
			else
				FakeYZBLoader.jmpToYZBVideoPlay(getActivity(), false,
						ZBLiveBean);

		}
	}

	private ProgressDialog progressDialog3;

	/**
	 * Checks no network state: it builds the progress dialog once, then shows it only while the
	 * activity exists and is not finishing.
	 */
	protected void isNetworkReady() {
		if (progressDialog3 == null) {
			progressDialog3 = new ProgressDialog(getActivity());
			progressDialog3.setMessage(getString(R.string.progessbar_toast_opeateing));
		}
		if (progressDialog3 != null && getActivity() != null
				&& !getActivity().isFinishing()) {
			progressDialog3.show();
		}
	}

	@Override
	protected List<PODoubltLive> loadPage(int pageIndex, int pageLimit)
			throws Exception {
		List<PODoubltLive> liveBean = null;
		PODoubltLive mPODoubltLive = null;
		PODoubltLive.PODoubltLiveArr mPODoubltLiveArr = null;
		// Uses the pageIndex and pageSize fields, not the arguments (the first is an offset).
		List<YZBLiveBean> yzbLiveBean = LiveListApi.getLiveList(this.pageIndex,
				pageSize, getActivity());
		// A null reply yields null, and an empty one an empty list.
		if (yzbLiveBean != null) {
			liveBean = new ArrayList<PODoubltLive>();
			// two live beans per list row
			for (int i = 0; i < yzbLiveBean.size(); i++) {
				// Even indexes start a new row with the bean on the left; odd ones fill the right
				// side and append the row. Five beans give (b0,b1), (b2,b3), then (b4,null) from
				// the check below.
				if (i % 2 == 0) {
					mPODoubltLive = new PODoubltLive();
					mPODoubltLiveArr = mPODoubltLive.new PODoubltLiveArr();
				}
				if (i % 2 == 1) {
					mPODoubltLiveArr.LiveBean2 = yzbLiveBean.get(i);
				} else {
					mPODoubltLiveArr.LiveBean = yzbLiveBean.get(i);
				}

				if ((i != 0) && i % 2 == 1) {
					mPODoubltLive.poDoubltLiveArr = mPODoubltLiveArr;
					liveBean.add(mPODoubltLive);
				}
				// With an odd count the last row was never appended by the odd-index step, so it
				// is appended here with LiveBean2 null; both branches append at the end, since
				// index 0 of an empty list is its end.
				if (i == (yzbLiveBean.size() - 1) && yzbLiveBean.size() % 2 != 0) {
					mPODoubltLive.poDoubltLiveArr = mPODoubltLiveArr;
					if (liveBean != null && liveBean.size() != 0) {
						liveBean.add(liveBean.size(), mPODoubltLive);
					} else {
						liveBean.add(0, mPODoubltLive);
					}
				}
			}
		}

		return liveBean;
	}

	@Override
	protected void onItemSelected(AdapterView<?> adapterView, View view,
			int position, long id) {

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LiveViewHolder holder;
		// A new row view gets its holder as its tag; a recycled one brings its holder back through
		// the tag.
		if (convertView == null && layoutInflater != null) {
			convertView = layoutInflater.inflate(R.layout.item_direct_small,
					null);
			holder = new LiveViewHolder(convertView);

			convertView.setTag(holder);
		} else {
			holder = (LiveViewHolder) convertView.getTag();
		}

		PODoubltLive item = getItem(position);
		int viewCount = 2;
		for (int i = 0; i < viewCount; i++) {
			int j = position * 2 + i;
			// Tags are flat card indexes matching liveBeans: row 2 tags its cards 4 and 5, which
			// getVideoTag reads back on a tap. They are set on every bind because row views are
			// recycled.
			holder.smallItem.setTag(position * 2);
			holder.smallItemRight.setTag(position * 2 + 1);
			switch (i) {
			case 0:
				bindLeftItem(item.poDoubltLiveArr.LiveBean, position, j, holder);
				break;
			case 1:
				// LiveBean2 is null in the last row of an odd page: that row has no right card.
				holder.smallItemRight.setVisibility(item.poDoubltLiveArr.LiveBean2 == null ? View.INVISIBLE : View.VISIBLE);
				if (item.poDoubltLiveArr.LiveBean2 != null) {
					bindRightItem(item.poDoubltLiveArr.LiveBean2, position, j,
							holder);
				}
				break;
			default:
				break;
			}
		}

		// Listeners are set on every bind; both go to getVideoTag, which reads the index from the
		// tapped view's tag.
		holder.smallItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getVideoTag(v);
			}
		});
		holder.smallItemRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getVideoTag(v);
			}
		});

		return convertView;
	}
	
	/**
	 * Feeds the bean into bindLeftCard by parameter order: the title goes to both name and title,
	 * the nickname to profession, the status to day, views to viewCount, online to loves and the
	 * praise count to like, with isLiked false and getCovers().getM() as url.
	 */
	private void bindLeftItem(YZBLiveBean feedBean, int position, int curItem,
			LiveViewHolder holder) {
		FeedViewHelper.resizeAvatarSquare(getActivity(), holder.cover,
				feedBean.getWidth(), feedBean.getHeight());
		bindLeftCard(getActivity(), holder, feedBean.getAvatar(),
				feedBean.getYtypevt(), true,
				feedBean.getTitle(), feedBean.getNickname(),
				feedBean.getStatus(), feedBean.getViews(),
				feedBean.getOnline(), feedBean.getPraise_count(), false,
				feedBean.getCovers().getM(), feedBean.getWidth(),
				feedBean.getHeight(), feedBean.getTitle());
		FeedUtils.setItemViewColor(holder);
	}

	private void bindRightItem(YZBLiveBean feedBean, int position, int curItem,
			LiveViewHolder holder) {
		FeedViewHelper.resizeAvatarSquare(getActivity(), holder.coverRight,
				feedBean.getWidth(), feedBean.getHeight());
		bindRightCard(getActivity(), holder, feedBean.getAvatar(),
				feedBean.getYtypevt(), true,
				feedBean.getTitle(), feedBean.getNickname(),
				feedBean.getStatus(), feedBean.getViews(),
				feedBean.getOnline(), feedBean.getPraise_count(), false,
				feedBean.getCovers().getM(), feedBean.getWidth(),
				feedBean.getHeight(), feedBean.getTitle());
		FeedUtils.setItemViewColor2(holder);
	}

	/**
	 * Parameters receive the values listed at bindLeftItem, so, for example, loves holds the
	 * online count and profession the nickname.
	 */
	public void bindLeftCard(final Context c, final LiveViewHolder holder,
			String avatar, int verifiedInt, boolean verified, String name,
			String profession, int day, long viewCount, int loves, long like,
			boolean isLiked, String url, int width, int height, String title) {
		FeedViewHelper.setVerifiedBadge(holder.vBadge, verifiedInt, verified);

		if (StringUtils.isNotEmpty(avatar)) {
			holder.icon.setVisibility(View.VISIBLE);
			ImageLoader
					.displayImageSized(holder.icon, Uri.parse(avatar), 72, 72);
		}

		// Callers pass the title as both title and name; an empty result falls back to the fixed
		// default text below, otherwise emoticon spans are added.
		String message = FeedViewHelper.buildTruncatedText(true, title, name);
		// 默认说明
		holder.desText.setText(StringUtils.isEmpty(message) ? "视频直播"
				: EmoticonHelper.addEmoticonSpans(c, message));

		FeedViewHelper.resizeAvatarSquare(c, holder.cover, width, height);

		if (StringUtils.isNotEmpty(profession)) {
			holder.nicknameText.setVisibility(View.VISIBLE);
			holder.nicknameText.setText("" + profession);
		} else {
			holder.nicknameText.setVisibility(View.GONE);
		}

		if (StringUtils.isNotEmpty(url)) {
			ImageLoader.displayImage(holder.cover, Uri.parse(url));
		}

		// scene显示的信息
		if (day == 10) {
			holder.stateText.setBackground(getResources().getDrawable(
					R.drawable.live_state_back));
			holder.stateText.setText(getResources().getString(R.string.live));
			Drawable pb = getResources().getDrawable(
					R.drawable.live_state_head);
			// setCompoundDrawables draws with the drawable's existing bounds, so they are set to
			// its minimum size first, or it would have no size.
			pb.setBounds(0, 0, pb.getMinimumWidth(), pb.getMinimumHeight());
			holder.sceneText.setCompoundDrawables(pb, null, null, null);

			if (loves > 0) {
				holder.sceneText.setVisibility(View.VISIBLE);
				holder.stateText.setVisibility(View.VISIBLE);
				// The int count is widened to long through a string for parseCount.
				holder.sceneText.setText(StringUtils.parseCount(Long.valueOf(""
						+ loves)));
				holder.lookIcon.setVisibility(View.GONE);
			} else {
				holder.lookIcon.setVisibility(View.VISIBLE);
				holder.lookIcon.setBackground(getResources().getDrawable(
						R.drawable.live_state));
				holder.sceneText.setVisibility(View.GONE);
				holder.sceneText.setText("");
				holder.stateText.setVisibility(View.GONE);

			}
		} else {
			Drawable pb = getResources().getDrawable(
					R.drawable.live_play_again_head);
			pb.setBounds(0, 0, pb.getMinimumWidth(), pb.getMinimumHeight());
			holder.sceneText.setCompoundDrawables(pb, null, null, null);
			// stateText is made visible here but hidden again below when viewCount is zero.
			holder.stateText.setVisibility(View.VISIBLE);
			holder.stateText.setBackground(getResources().getDrawable(
					R.drawable.live_play_again));
			holder.stateText
					.setText(getResources().getString(R.string.play_again));

			if (viewCount > 0) {
				holder.sceneText.setVisibility(View.VISIBLE);
				holder.stateText.setVisibility(View.VISIBLE);
				holder.sceneText.setText(StringUtils.parseCount(Long.valueOf(""
						+ viewCount)));
				holder.lookIcon.setVisibility(View.GONE);
			} else {
				holder.lookIcon.setVisibility(View.VISIBLE);
				holder.lookIcon.setBackground(getResources().getDrawable(
						R.drawable.live_state_views));
				holder.sceneText.setVisibility(View.GONE);
				holder.sceneText.setText("");
				holder.stateText.setVisibility(View.GONE);
			}
		}

		// Both callers pass false, so the default like icon is what shows.
		if (isLiked) {
			holder.likeCountText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.new_feed_like_clicked, 0, 0, 0);
		} else {
			holder.likeCountText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.new_feed_like_default, 0, 0, 0);
		}

		// A zero count clears the text instead of showing 0.
		if (like > 0) {
			holder.likeCountText.setText(StringUtils.parseCount(like));
		} else {
			holder.likeCountText.setText("");
		}

	}

	/**
	 * Same as bindLeftCard, but on the right card's views: the holder fields ending in Right or 2.
	 */
	public void bindRightCard(final Context c, final LiveViewHolder holder,
			String avatar, int verifiedInt, boolean verified, String name,
			String profession, int day, long viewCount, int loves, long like,
			boolean isLiked, String url, int width, int height, String title) {
		FeedViewHelper.setVerifiedBadge(holder.vBadgeRight, verifiedInt,
				verified);

		if (StringUtils.isNotEmpty(avatar)) {
			holder.iconRight.setVisibility(View.VISIBLE);
			ImageLoader.displayImageSized(holder.iconRight, Uri.parse(avatar),
					72, 72);
		}

		String message = FeedViewHelper.buildTruncatedText(true, title, name);
		holder.desTextRight.setText(StringUtils.isEmpty(message) ? "视频直播"
				: EmoticonHelper.addEmoticonSpans(c, message));

		FeedViewHelper.resizeAvatarSquare(c, holder.coverRight, width, height);

		if (StringUtils.isNotEmpty(profession)) {
			holder.nicknameTextRight.setVisibility(View.VISIBLE);
			holder.nicknameTextRight.setText("" + profession);
		} else {
			holder.nicknameTextRight.setVisibility(View.GONE);
		}

		if (StringUtils.isNotEmpty(url)) {
			ImageLoader.displayImage(holder.coverRight, Uri.parse(url));
		}

		// scene显示的信息
		if (day == 10) {
			holder.stateText2.setBackground(getResources().getDrawable(
					R.drawable.live_state_back));
			holder.stateText2.setText(getResources().getString(R.string.live));
			Drawable pb = getResources().getDrawable(
					R.drawable.live_state_head);
			pb.setBounds(0, 0, pb.getMinimumWidth(), pb.getMinimumHeight());
			holder.sceneText2.setCompoundDrawables(pb, null, null, null);

			if (loves > 0) {
				holder.sceneText2.setVisibility(View.VISIBLE);
				holder.stateText2.setVisibility(View.VISIBLE);
				holder.sceneText2.setText(StringUtils.parseCount(Long.valueOf(""
						+ loves)));
				holder.lookIcon2.setVisibility(View.GONE);
			} else {
				holder.lookIcon2.setVisibility(View.VISIBLE);
				holder.lookIcon2.setBackground(getResources().getDrawable(
						R.drawable.live_state));
				holder.sceneText2.setVisibility(View.GONE);
				holder.sceneText2.setText("");
				holder.stateText2.setVisibility(View.GONE);

			}

		} else {
			Drawable pb = getResources().getDrawable(
					R.drawable.live_play_again_head);
			pb.setBounds(0, 0, pb.getMinimumWidth(), pb.getMinimumHeight());
			holder.sceneText2.setCompoundDrawables(pb, null, null, null);
			holder.stateText2.setVisibility(View.VISIBLE);
			holder.stateText2.setBackground(getResources().getDrawable(
					R.drawable.live_play_again));
			holder.stateText2.setText(getResources().getString(
					R.string.play_again));

			if (viewCount > 0) {
				holder.sceneText2.setVisibility(View.VISIBLE);
				holder.stateText2.setVisibility(View.VISIBLE);
				holder.sceneText2.setText(StringUtils.parseCount(Long.valueOf(""
						+ viewCount)));
				holder.lookIcon2.setVisibility(View.GONE);
			} else {
				holder.lookIcon2.setVisibility(View.VISIBLE);
				holder.lookIcon2.setBackground(getResources().getDrawable(
						R.drawable.live_state_views));
				holder.sceneText2.setVisibility(View.GONE);
				holder.sceneText2.setText("");
				holder.stateText2.setVisibility(View.GONE);
			}

		}

		if (isLiked) {
			holder.likeCountRight.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.new_feed_like_clicked, 0, 0, 0);
		} else {
			holder.likeCountRight.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.new_feed_like_default, 0, 0, 0);
		}

		if (like > 0) {
			holder.likeCountRight.setText(StringUtils.parseCount(like));
		} else {
			holder.likeCountRight.setText("");
		}

	}

	/**
	 * Returns whether a network is available, showing the network error toast when it is not.
	 */
	private boolean hasNetwork() {
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			return true;
		} else {
			ToastUtils.showNetworkErrorToast();
		}
		return false;
	}

	/**
	 * result must be a non-null Integer whatever requestCode is, since it is unboxed before the
	 * check; only request code 1 redraws the list.
	 */
	@Override
	public void onCallbackResult(int requestCode, int resultCode,
			Object result, String msg) {
		((Integer) result).intValue();
		if (requestCode == 1) {
			notifyDataChanged();
		}
	}

	@Override
	protected void onLoadResult(List<PODoubltLive> result, String msg) {
		super.onLoadResult(result, msg);

		// Stops when the fragment has no activity or is not added, before any view is touched.
		if (getActivity() == null || !isAdded()) {
			return;
		}

		// Visibility follows only this load's result.
		if (result != null && result.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			noDataView.setVisibility(View.VISIBLE);
		}
		loadEnded = false;

		// Runs after each load so the tags from getView, which reads items, index the same beans.
		buildLiveBeanList();

	}

	/**
	 * Flattens rows into beans in order, two a row (a missing right bean as null), so that a card's
	 * tag indexes its bean. The list is cleared first, so each call rebuilds it from all of items.
	 * With no items it is left untouched.
	 */
	private void buildLiveBeanList() {
		if (items != null && items.size() > 0) {
			if (liveBeans != null && liveBeans.size() > 0)
				liveBeans.clear();
			
			if (items != null) {
				for (int i = 0; i < items.size(); i++) {
					YZBLiveBean ZBLiveBean = items.get(i).poDoubltLiveArr.LiveBean;
					YZBLiveBean ZBLiveBean1 = items.get(i).poDoubltLiveArr.LiveBean2;
					
					// Adding at index 0 of a new list equals adding at its end, so both branches
					// build the same order: rows (b0,b1),(b2,null) give [b0,b1,b2,null], and index
					// 3, the missing right card, yields null. loadPage always sets the left bean,
					// so skipping a null left never shifts the indexes.
					if (liveBeans == null) {
						liveBeans = new ArrayList<YZBLiveBean>();
						
						if (ZBLiveBean != null)
							liveBeans.add(0, ZBLiveBean);
						
						liveBeans.add(liveBeans.size(), ZBLiveBean1);
					
					} else {
						if (ZBLiveBean != null)
							liveBeans.add(liveBeans.size(), ZBLiveBean);
						
						liveBeans.add(liveBeans.size(), ZBLiveBean1);
					}

				}
			}
		}
	}

	/**
	 * position must be below liveBeans.size(); a tag past the end throws
	 * IndexOutOfBoundsException.
	 */
	private YZBLiveBean getLiveBean(int position) {
		return liveBeans.get(position);
	}

	/**
	 * Checks run in order: network, then app login through LoginHelper.checkLogin, then the bean
	 * at the tag's index; a null bean, the empty right slot, plays nothing.
	 */
	private void getVideoTag(View v) {
		
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			ToastUtil.showShortSafe(getActivity(),
					getString(R.string.cachevideo_networkerror));
			return;
		}
		
		int t = ((Integer) v.getTag()).intValue();
		if (LoginHelper.checkLogin(getContext())) {
			YZBLiveBean ZBLiveBean = getLiveBean(t);
			if (ZBLiveBean != null) {
				checkLoginAndPlay(ZBLiveBean);
			}
		}
	}

	/**
	 * Adds the state, scene and look views of both cards to FeedViewHolder's fields; the names
	 * ending in 2 belong to the right card.
	 */
	public static class LiveViewHolder extends FeedViewHolder {
		public TextView stateText;
		public TextView sceneText;
		public ImageView lookIcon;

		public LiveViewHolder(View v) {
			super(v);

			stateText = (TextView) v.findViewById(R.id.live_state_tv);
			sceneText = (TextView) v.findViewById(R.id.scene_tv);
			lookIcon = (ImageView) v.findViewById(R.id.live_no_people_look_iv);

			stateText2 = (TextView) v.findViewById(R.id.live_state_tv2);
			sceneText2 = (TextView) v.findViewById(R.id.scene_tv2);
			lookIcon2 = (ImageView) v.findViewById(R.id.live_no_people_look_iv2);
		}

		public TextView stateText2;
		public TextView sceneText2;
		public ImageView lookIcon2;

	}
}
