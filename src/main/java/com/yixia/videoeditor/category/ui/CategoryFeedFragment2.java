/*
 * Shows one category's feed of videos and other items in a list that supports pull to refresh and
 * load more, built on VideoListFragment's paging. loadPage serves a page from a JSON response
 * saved in preferences (on first load or after an error) or from FeedApi, and merges SDK ads into
 * either one when ads are available. onLoadResult then clears old items on a pull refresh, shows a
 * header banner with the new-item count and passes the list to the superclass. Visibility changes,
 * onResume and onLoadFinished check DateUtils and CategoryCacheUtils to decide whether to reload,
 * and set refreshMode and forceRefresh, which reportImpression reads and resets after each network
 * result. A Handler times the banner's show and collapse, a VideoPreloader preloads videos near
 * the visible rows on Wi-Fi, and item clicks are routed by view id and feed type.
 */
package com.yixia.videoeditor.category.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.stats.constants.ActionType.RefreshTypes;
import com.yixia.videoeditor.analytics.ReportState;
import com.yixia.videoeditor.analytics.StatsTracker;
import com.yixia.videoeditor.api.FeedApi;
import com.yixia.videoeditor.api.result.FeedResult;
import com.yixia.videoeditor.base.common.AppGlobals;
import com.yixia.videoeditor.base.common.helper.DeepLinkHandler;
import com.yixia.videoeditor.category.cache.CategoryCacheUtils;
import com.yixia.videoeditor.category.ui.singlelist.callback.ItemLifecycle;
import com.yixia.videoeditor.category.ui.singlelist.callback.ListItemProvider;
import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.utils.CollectionUtils;
import com.yixia.videoeditor.commom.utils.ConvertUtils;
import com.yixia.videoeditor.commom.utils.DateUtils;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.detail.ui.VideoDetailActivity1;
import com.yixia.videoeditor.home.ui.HomeTabsFragment;
import com.yixia.videoeditor.message.ui.CategoryActivity;
import com.yixia.videoeditor.my.ui.MyPage;
import com.yixia.videoeditor.my.ui.SimpleWebView;
import com.yixia.videoeditor.po.POCategory;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.POFeed;
import com.yixia.videoeditor.po.POGlobal;
import com.yixia.videoeditor.po.POV7RecommendFeed;
import com.yixia.videoeditor.ui.FragmentTabsActivity;
import com.yixia.videoeditor.ui.find.FindCategoryActivity;
import com.yixia.videoeditor.ui.find.InternalBrowserActivity;
import com.yixia.videoeditor.ui.find.MasterRankingActivity;
import com.yixia.videoeditor.ui.find.TopicCollectionActivity;
import com.yixia.videoeditor.ui.find.topic.TopicActivity3;
import com.yixia.videoeditor.ui.helper.EventReporter;
import com.yixia.videoeditor.ui.home.ads.SdkADUtil;
import com.yixia.videoeditor.ui.home.ads.SdkAdFeedConverter;
import com.yixia.videoeditor.ui.home.ads.SdkAdLoader;
import com.yixia.videoeditor.ui.reward.RewardDetailAvtivity2;
import com.yixia.videoeditor.ui.reward.RewardforSystemAvtivity;
import com.yixia.videoeditor.ui.view.listview.PullRefreshAndLoadMoreListView;
import com.yixia.videoeditor.ui.view.listview.PullToRefreshListView;
import com.yixia.videoeditor.ui.view.NotLikeDialog.OnNotLikeSelectedListener;
import com.yixia.videoeditor.ui.yizhibo.DirectSeedingActivity;
import com.yixia.videoeditor.videoplay.PlayStateDispatcher;
import com.yixia.videoeditor.videoplay.MoreMenuClickListener;
import com.yixia.videoeditor.videoplay.list.VideoListFragment;
import com.yixia.videoeditor.videoplay.utils.VideoFlags;
import com.yixia.videoeditor.videoplay.videoplayer.VideoPreloader;
import com.yixia.widget.load.callback.LoadRetryCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryFeedFragment2 extends VideoListFragment<POFeed> implements ItemLifecycle,
		ListItemProvider, PullToRefreshListView.PullStatusListener {

	/**
	 * Must be set through setHomeListener before the fragment resumes while visible or loads from
	 * the network, because onResume, onLoadFinished and loadNetworkFeeds call it directly.
	 */
	private HomeTabsFragment homeListener;
	public int categoryId;
	private POCategory category;
	private String categoryName;
	private FragmentTabsActivity tabsActivity;

	/**
	 * 精彩推荐要展示的数据总条数
	 */
	private int feedCount = -1;

	/**
	 * 精彩推荐缓存时间
	 */
	private long cacheTime;

	/**
	 *精彩推荐api接口的页码
	 */
	private int pageNo = 1;

	private View refreshCountView;
	private TextView refreshInfoView;

	/**
	 * 默认为1，数字类型
	 */
	private final int typeOne = 1;

	/**
	 * 显示动画
	 */
	private AnimationSet animationSet;

	private final int typeTwo = 2;

	private final int typeThree = 3;
	
	/**
	 * 存放刷新推荐信息文字
	 */
	private String countText = "";

	/**
	 * 刷新方式
	 */
	private String refreshMode = RefreshTypes.HOTCESHI;
	/**
	 * True after the network path of loadPage and false when cached data was returned;
	 * onLoadResult updates the preload flag only when it is true.
	 */
	public boolean fromLocalCache = false;

	private boolean isEnabled = false;
	private int singleRenderType;
	/**
	 * view是否创建
	 */
	private boolean viewCreated = false;
	/**
	 * Last value passed to setUserVisibleHint; onResume and refreshWithCache act only while it is
	 * true.
	 */
	private boolean userVisible;
	/**
	 * 页面首次初始化时，对是否需要加载数据做记录保存
	 * 操作 true false
	 */
	private boolean needLoadOnVisible = false;
	/**
	 * When true, onLoadResult clears the current items before the new page is merged and skips the
	 * refresh-tip row, then resets the flag.
	 */
	private boolean pullRefresh=false;
    
	/**
	 * Starts at 1 and goes up after each ad request that does not throw.
	 */
	private int adRequestCount=1;
	private SdkAdLoader<POFeed> adManager = null;

	//用于记录是否强制刷新
	private boolean forceRefresh=false;
	/**
	 * Handler created without a Looper, so it runs on the thread that constructs the fragment; its
	 * delayed messages can arrive after the fragment is detached.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case typeOne:

				// Collapse messages arrive 2400 ms after they are posted, so the activity may
				// already be gone.
				if (getActivity() == null) {
					return;
				}
				refreshCountView.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
				refreshInfoView.setVisibility(View.GONE);
				// Animates the banner height from 39 dp down to 0 over 300 ms, then hides it.
				animateCollapse(refreshCountView, 300, 39);
				break;
			case typeTwo:
				if (getActivity() == null) {
					return;
				}
				// Render types 3 and 4 get the neutral background and every other type gets the
				// highlight color; onLoadResult uses the same rule.
				if (singleRenderType == 3 || singleRenderType == 4) {
					refreshCountView.setBackgroundColor(getResources().getColor(R.color.color_f8f8f8));
				} else {
					refreshCountView.setBackgroundColor(getResources().getColor(R.color.color_FFE780));
				}
				refreshCountView.setVisibility(View.VISIBLE);
				refreshInfoView.setVisibility(View.VISIBLE);
				refreshInfoView.setText(getActivity().getResources().getString(
						R.string.recommend_load_err));
				refreshInfoView.startAnimation(animationSet);
				Message load = Message.obtain();
				load.what = typeOne;
				// The error banner hides itself 2.4 s later by posting typeOne.
				messageHandler.sendMessageDelayed(load, 2400L);
				break;
			case typeThree:
				if (tabsActivity != null) {
					tabsActivity.stopRippleAnimation();
				}
				break;
			}
		}
	};

	/**
	 * Set true once readCachedFeeds parses a status-200 cached response.
	 */
	boolean hasCachedResult = false;
	private boolean feedLoaded = false;

	/**
	 * Upper bound on loadCount for preloading; a value of 0 turns preloading off in
	 * updatePreloadFlag.
	 */
	private int localRefreshCount;

	private VideoPreloader preloadManager;
	private boolean needRefreshTip;
	private String hotWord;
	private boolean pendingRefresh;
	/**
	 * Set by reloadFeeds and cleared by refreshWithCache; onLoadFinished uses it once to decide
	 * whether a follow-up refresh is needed after a cached reload.
	 */
	private boolean pendingLoad;
	private List<POFeed> pendingList;

	private int loadCount = 1;
	private String modeUp = "up";
	private String modeDown = "down";
	/**
	 * "up" for page 1 and "down" for later pages; sent to FeedApi and checked by
	 * updatePreloadFlag.
	 */
	private String currentMode = modeUp;

	private boolean canPreload = true;//默认当前这一个dtype能够预加载

	public void setHomeListener(final HomeTabsFragment listener) {
		this.homeListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Resets the superclass loading flags before the view exists; loaderDisabled starts true
		// only if a usable cached response is stored.
		final View view = inflater.inflate(R.layout.list_pull_and_down_recommend, container, false);
		initAnimation();
		
		isRefreshing = false;
		loaderEnabled = true;

		loaderFlag = false;
		loaderDisabled = hasCachedFeeds();
		preloadManager = new VideoPreloader();

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		singleRenderType = POGlobal.getSingleRenderType();
		// Debug flag read from preferences and returned by isEnabled2.
		isEnabled = PreferenceUtils.getBooleanFromPrefs(getContext(), "debug_video_info", "debug_video_info_flag");

		refreshCountView = View.inflate(getActivity(), R.layout.view_recommend_count, null);

		// The cast needs the host activity to be a FragmentTabsActivity; with any other host it
		// throws ClassCastException.
		tabsActivity = (FragmentTabsActivity) getActivity();

		refreshInfoView = (TextView) refreshCountView.findViewById(R.id.last_refresh_info_tv);
		ListView actualListView = (ListView) listView;
		// The banner is added as the list's first header, so it is counted in the header counts
		// used by refreshFeed and updateListFooter.
		actualListView.addHeaderView(refreshCountView);

		loader.setOnRetryListener(new LoadRetryCallback() {
			@Override
			public void onRetry() {
				// A retry reloads when the network is up or cached feeds exist; otherwise it only
				// shows the network error.
				loaderDisabled = hasCachedFeeds();
				if (NetworkUtils.isNetworkAvailable(VideoApplication.getInstance()) || loaderDisabled) {
					reloadData(false);
				} else {
					loader.showNetworkError();
				}
			}
		});
		if (clientShowHelper != null) {
			clientShowHelper.setChannelId("80");
		}
		((PullToRefreshListView) listView).setChangeStatusListener(this);
		// A parcelable category takes priority; without one, the id and title come from plain int
		// and string arguments.
		if (getArguments() != null) {
			category = getArguments().getParcelable("category");
			if(category != null){
				categoryId = category.categoryId;
				categoryName = category.categoryName;
			} else {
				categoryId = getArguments().getInt("categoryId");
				categoryName = getArguments().getString("categoryTitle");
			}
		}
		adapter.setListManager(this);
		initPlaceholder();
		viewCreated = true;
		// Runs the load that was put off because the fragment became visible before its view
		// existed, but only if the list is still empty.
		if (needLoadOnVisible && (items == null || (items != null && items.size() == 0))) {
			reloadFeeds();
		}
		localRefreshCount = POGlobal.getLocalRecommendRefreshCount();
	}

	private void initPlaceholder() {
	}

	@Override
	public void onResume() {
		super.onResume();
		if(isDetailShowing()){
			return;
		}
		// Reloads only when the app asks for a refresh on resume, the fragment is visible and the
		// feed tab is selected; tabsActivity is set in onViewCreated, so this needs the view to
		// exist.
		if(AppGlobals.refreshOnResume&&userVisible&&tabsActivity.feedSelected){//用户可见
			if(DateUtils.shouldRefreshRecommend()){
				// Only the first case sets pullRefresh, so only it replaces the current items
				// instead of merging into them.
				pullRefresh=true;
				homeListener.isScrolling = true;
				refreshMode = RefreshTypes.HOTDIANJI;
				forceRefresh = true;
				refreshWithCache(true);
			}else if(DateUtils.shouldRefreshRecommendOut()){
				homeListener.isScrolling = true;
				refreshMode = RefreshTypes.HOTDIANJI;
				forceRefresh = true;
				refreshWithCache(true);
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.userVisible=isVisibleToUser;
		// Becoming visible before the view is created is recorded here, and onViewCreated then
		// does the load.
		needLoadOnVisible = !viewCreated && isVisibleToUser;
		if(viewCreated&&isVisibleToUser){
			//页面恢复可见，判断是否有缓存并且缓存是否过期，缓存过期，刷新页面
			if (items != null && (items != null && items.size() != 0)) {
				if(DateUtils.shouldRefreshRecommend()){
					forceRefresh=true;
					pullRefresh=true;//重新拉去接口需要设置
					refreshMode = RefreshTypes.PULL_LIST;
					refreshWithCache(true);
				}else if(CategoryCacheUtils.isCacheExpired(getAppContext(), categoryId)){
					forceRefresh=true;
					refreshMode = RefreshTypes.PULL_LIST;
					refreshWithCache(true);
				}
			}else{
				// With no items, a cached recommend id leads to a plain reload with no refresh
				// banner; otherwise it does a refresh that hides the banner.
				if (CategoryCacheUtils.hasCachedRecommendId(getContext())) {//有缓存 不显示提示条
					reloadFeeds();
				} else {//无缓存 强制刷新
					refreshWithCache(false);
				}
			}
		}
	}

	@Override
	protected void onLoadFinished() {
		super.onLoadFinished();

		// pendingLoad comes only from reloadFeeds, so this follow-up runs once after a cached
		// reload.
		if (pendingLoad) {
			pendingLoad = false;
			// While the scrolling flag is set, it refreshes only if the category cache has expired
			// and the network is up; otherwise the date-based checks decide.
			if(homeListener.isScrolling){
				if (CategoryCacheUtils.isCacheExpired(getAppContext(), categoryId) && NetworkUtils.isNetworkAvailable(getContext())) {
					((PullRefreshAndLoadMoreListView) listView).resetLoadMore();
					refreshMode = RefreshTypes.PULL_LIST;
					forceRefresh=true;
					refresh();
				}
			}else{
				if(DateUtils.shouldRefreshRecommend()){
					pullRefresh=true;//重新拉去接口需要设置
					refreshMode = RefreshTypes.PULL_LIST;
					forceRefresh=true;
					refreshWithCache(true);
				}else if(DateUtils.shouldRefreshRecommendOut()){
					refreshMode = RefreshTypes.PULL_LIST;
					forceRefresh=true;
					refreshWithCache(true);
				}
			}
			// Set after either branch, so the next follow-up goes through the cache-expiry check.
			homeListener.isScrolling = true;
		}
	}

	@Override
	public POChannel getChannelAt(int position) {
		POFeed feed = getItem(position);
		return (feed != null) ? feed.channel : null;
	}

	@Override
	public void refresh() {
		super.refresh();
		// Preloads already queued refer to the old list, so they are cancelled once the refresh
		// starts.
		preloadManager.cancelPreload();
		EventReporter.reportFeedTabClick(getActivity(), categoryName);
	}

	@Override
	protected List<POFeed> loadPage(int offset, int count) throws Exception {
		
		// Lets ReportState adjust the refresh mode based on whether this is the first page.
		refreshMode=ReportState.getInstance().normalizeChannel(pageIndex == 1, refreshMode);
		
		// Page 1 sets appendMode true and mode "up"; later pages set false and "down".
		if (pageIndex == 1) {
			appendMode = true;
			currentMode = modeUp;
		} else {
			appendMode = false;
			currentMode = modeDown;
		}
		
		loadHotWord();
		
		// 存在本地缓存，直接使用缓存的数据
		if (firstLoad || StringUtils.isNotEmpty(errorMessage)) {
			FeedResult result = readCachedFeeds();
			if (result != null && result.result != null) {
				cacheTime = result.time;
				items.clear();
				
				try {
					// Any exception while composing ads is swallowed, so the cached list is still
					// returned, without ads.
					if (SdkADUtil.getInstance().getAdAvailable()) {
						adManager = new SdkAdLoader<POFeed>(new SdkAdFeedConverter());
						
						boolean isShowGuide = CategoryFeedUtils.isShowNewsTop(result.result, pageIndex);
						
						// 此处实现广告的插入处理
						result.result = adManager.restoreAndCompose(result.result, 
								0, isShowGuide);
					}
				} catch (Exception e) {}
				
				fromLocalCache = false;
				return result.result;
			} else {
				//本地缓存没有对应数据的缓存，设置强制刷新标志
				forceRefresh = true;
			}
		}
		fromLocalCache = true;
		return loadNetworkFeeds();
	}

	/**
	 * Every exception is caught and turned into a null return, so a failed request looks the same
	 * to callers as no response.
	 */
	private List<POFeed> loadNetworkFeeds() throws Exception {
		try {
			
			if (pageIndex == 1) {
				// Stops the tabs ripple animation through the Handler, so the call runs on the
				// Handler's thread.
				messageHandler.sendEmptyMessage(typeThree);
			}
			
			if(cacheTime == 0){
				cacheTime = System.currentTimeMillis();
			}
			
			if (SdkADUtil.getInstance().getAdAvailable()){
				try {
					adManager = new SdkAdLoader<POFeed>(new SdkAdFeedConverter());
					// Ad requests go out before the feed request, and a failure does not block the
					// feed.
					adManager.requestChannelAds(getActivity(), 0, adRequestCount);
					adRequestCount++;
				} catch (Exception e) {}
			}
			
			//获取视频数据
			FeedResult result = FeedApi.getRecommendFeed(getContext(), currentMode, pageIndex, 0 , cacheTime, pageNo);
			// Only a non-empty result moves paging forward: it turns the loader off, increments
			// pageNo and takes the server's time and count.
			if (result != null && result.result != null && result.result.size() > 0) {
				
				loaderDisabled = true;
				
				pageNo++;
				cacheTime = result.time;
				countText = result.count;
				AppGlobals.feedUpdatePending=false;
				
				if (pageIndex == 1) {
					// The red-point timer restarts only when the first page is refreshed.
					homeListener.resetRedPointTimer();
					homeListener.scheduleRedPointCheck();
				}
				
				// Reporting also sets refreshMode back to its default and clears forceRefresh.
				reportImpression(result.status, result.result, "");

				List<POFeed> items1 = result.result;
				
				if (SdkADUtil.getInstance().getAdAvailable()){
					if (adManager!=null) {
						adManager.reset();
						
						boolean isShowGuide = CategoryFeedUtils.isShowNewsTop(items1, pageIndex);
						
						// 此处实现广告的插入处理
						result.result = adManager.saveAndCompose(items1, 0, isShowGuide);
					}
				}
				
				return result.result;
			} else if (result == null) {
				
				//没有获取到数据异常处理
				loaderErrorMode = true;
			} else {
				loaderErrorMode = false;
			}
	
			if (result != null && result.status != 200) {
				// A non-200 status is reported with "status message" as the retry type.
				reportImpression(result.status, null, result.status + " " + result.msg);
			}
	
			if (result != null) {
				// Can return an empty list; the error flag stays false in that case.
				return result.result;
			}
		} catch (Exception e) {}
		return null;
	}

	/**
	 * Returns true only if the stored JSON parses, has status 200 and has a non-empty result.list;
	 * a missing result or list throws inside the try, which gives false.
	 */
	private boolean hasCachedFeeds() {
		try {
			String json = PreferenceUtils.getString(getContext(), "cache_category_home", "cache_category_home_idrecommend");
			if (StringUtils.isNotEmpty(json)) {
				JSONObject response = new JSONObject(json);
				if ((response.optInt("status") == 200) && (response.optJSONObject("result").optJSONArray("list")).length() > 0) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Builds a FeedResult from the stored response and returns null if it is missing, malformed or
	 * not status 200. A status-200 response with an empty list gives an empty result.
	 */
	private FeedResult readCachedFeeds() {
		try {
			String json = PreferenceUtils.getString(getContext(), "cache_category_home", "cache_category_home_idrecommend");
			if (StringUtils.isNotEmpty(json)) {
				JSONObject response = new JSONObject(json);
				if (response.optInt("status") == 200) {
					FeedResult result = new FeedResult();
					POV7RecommendFeed decoration = new POV7RecommendFeed();
					List<POFeed> items1 = new ArrayList<POFeed>();
					JSONObject jsonResult = response.optJSONObject("result");
					String impressionId = jsonResult.has("impressionId") ? jsonResult.optString("impressionId") : "";
					long time = jsonResult.optLong("time");
					String count = jsonResult.optString("count");
					result.time = time;
					result.count = count;
					JSONArray jsonList = jsonResult.optJSONArray("list");
					// Entries that fail to parse are logged and skipped; for example, three
					// entries with one malformed give two items.
					for (int i = 0; i < jsonList.length(); i++) {
						try {
							JSONObject json1 = jsonList.optJSONObject(i);
							POV7RecommendFeed.DataListResult dataListResult = decoration.new DataListResult(json1);
							POFeed po = new POFeed(dataListResult);
							// Every item gets the response's impressionId on its channel, and a
							// blank channel is created when the item has none.
							if (po.channel != null ) {
								po.channel.impressionId = impressionId;
							} else {
								po.channel = new POChannel();
								po.channel.impressionId = impressionId;
							}
							items1.add(po);
						} catch (Exception e) {
							Logger2.error("json is error 566");
						}
					}
					hasCachedResult = true;
					result.result = items1;
					return result;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onLoadResult(List<POFeed> items1, String errorMessage) {
		if(getActivity() == null){
			return;
		}
		//下拉刷新的返回结果，清除现在的数据
		if (pullRefresh && items != null) {
			items.clear();
			pullRefresh = false;
			needRefreshTip = false;
		} else {
			needRefreshTip = true;
		}
		
		pendingList = items1;
		// The count banner appears only for page-1 results outside the first load; for example, 8
		// items give the count text plus a tip row, and 0 items give the no-data text.
		if (pageIndex == 1 && !firstLoad && (getActivity() != null)) {
			if (items1 != null) {
				feedCount = items1.size();
				
				messageHandler.removeMessages(0);
				messageHandler.removeMessages(typeOne);
				if (singleRenderType == 3 || singleRenderType == 4) {
					refreshCountView.setBackgroundColor(getResources().getColor(R.color.color_f8f8f8));
				} else {
					refreshCountView.setBackgroundColor(getResources().getColor(R.color.color_FFE780));
				}
				refreshCountView.setVisibility(View.VISIBLE);
				refreshInfoView.setVisibility(View.VISIBLE);
				if (feedCount > 0) {
					refreshInfoView.setText(getActivity().getResources().getString(
							R.string.recommend_video_counts, (countText + "")));
					showRefreshTip(pendingList);
				} else {
					refreshInfoView.setText(getActivity().getResources().getString(
							R.string.recommend_video_no_data));
				}
				refreshInfoView.startAnimation(animationSet);
				((PullToRefreshListView) listView2).onRefreshComplete();
				
				Message message = Message.obtain();
				message.what = typeOne;
				// The banner collapses 2400 ms after it is shown.
				messageHandler.sendMessageDelayed(message, 2400L);
			} else if (loaderErrorMode) {
				showLoadError();
			}
		}
		// Lets CategoryFeedUtils add top-news data using the incoming page, the page index and the
		// current items.
		CategoryFeedUtils.completeNewsTopData(pendingList,
				pageIndex, items, "" + categoryId);
		
		// Only network results move the preload counter and flag forward.
		if(fromLocalCache){
			updatePreloadFlag();
		}
		super.onLoadResult(pendingList, errorMessage);
		loadEnded = false;
		tabsActivity.setHotRecommendVisible(false);
		// The guide check runs while its preference is true (the default) and this fragment is the
		// current home tab.
		if(PreferenceUtils.getBoolean(getAppContext(),
						"inventive_guide", "inventive_guide", true)){
			if(homeListener != null && homeListener.getCurrentFragment() instanceof CategoryFeedFragment2
					&& getActivity() != null){
				((FragmentTabsActivity)getActivity()).checkEncourageGuide();
			}
		}
		
		// After a refresh, preloading restarts from the top with a reset preloader.
		if (isRefreshing) {
			updateListFooter(true);
		}
	}

	/**
	 * Removes the first marker row found in the current items, then, unless this is a pull
	 * refresh, appends a new marker feed to the incoming page.
	 */
	private void showRefreshTip(List<POFeed> pendingList) {
		removeRefreshTip();
		if(needRefreshTip){
			POFeed feed = new POFeed();
			feed.title = "刷新提示";
			pendingList.add(feed);
		}
	}

	private void removeRefreshTip() {
		if (items != null && items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				if(StringUtils.isNotEmpty(items.get(i).title)){
					if("刷新提示".equals(items.get(i).title)){
						items.remove(i);
						break;
					}
				}
			}
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only the string message "do_refresh_my" releases the player; any other notification is
		// ignored.
		if (data != null && data instanceof String && ((String) data).equals("do_refresh_my")) {
			releasePlayer();
		}
	}
	
	@Override
	public com.yixia.videoeditor.videoplay.callback.PlayerEventListener getPlayInfo() {
		return this;
	}
	
	@Override
	public View.OnClickListener getClickListener() {
		return itemClickListener;
	}

	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		// 具体点击的响应事件
		@Override
		public void onClick(View v) {
			// The row position comes from an Integer view tag; taps on views without one are
			// ignored.
			if (v == null || v.getTag() == null || !(v.getTag() instanceof Integer)) {
				return;
			}
			int i = (int) v.getTag();
			POFeed item = getItem(i);
			POChannel channel = getChannelAt(i);
			if (item == null) {
				return;
			}
			switch (v.getId()) {
			case R.id.content:
			case R.id.list_ripple_holder:
			case R.id.video_des: //视频描述
			case R.id.video_bottom_layout:
			case R.id.video_top_layout:
				StatsTracker.getInstance().trackBlankAreaClick(channel.scid, channel.contentId, channel.impressionId);
				playChannel(i, channel, false);
				break;
				
			case R.id.category_videoad_bottom:
				// Items from the own ad SDK open their ad target and report the click instead of
				// normal navigation; several cases below use the same check.
				if (item.isOwnnerSdkAD()) {
					SdkADUtil.openTarget(getContext(), item.adTargetType, item.adTargetValue);
					SdkADUtil.reportIdeaClick(item.poIdea);
					return;
				}
				handleFeedClick(item, 0, false);
				break;

			case R.id.user_header_icon_a:
			case R.id.video_desc:
				if(item.isOwnnerSdkAD()){
					SdkADUtil.openTarget(getContext(), item.adTargetType, item.adTargetValue);
					SdkADUtil.reportIdeaClick(item.poIdea);
					return;
				}
				if(item != null && item.user != null && StringUtils.isNotEmpty(item.user.suid)){
					goMyPage(item.user.suid, item.user.nickname);
					return;
				}
				handleFeedClick(item, 0, false);
				StatsTracker.getInstance().trackInterventionFeed(item);
				break;

			case R.id.nickname:
			case R.id.user_header_icon_bg://头像
			case R.id.user_header_icon:
				// This case checks the channel's poIdea instead of the item's ad flag to decide
				// whether the tap opens the ad.
				if(channel != null && channel.poIdea != null){
					SdkADUtil.openTarget(getContext(),item.adTargetType,item.adTargetValue);
					SdkADUtil.reportIdeaClick(item.poIdea);
					return;
				}
				if(channel != null) {
					goMyPage(channel.suid, channel.nick);
				}
				break;

			case R.id.topic_bg:
			case R.id.title_info_ll:
			case R.id.name_info_rl:
				if (item.isOwnnerSdkAD()) {
					SdkADUtil.openTarget(getContext(), item.adTargetType, item.adTargetValue);
					SdkADUtil.reportIdeaClick(item.poIdea);
					return;
				}
				handleFeedClick(item, 0, false);
				StatsTracker.getInstance().trackInterventionFeed(item);
				break;

			case R.id.user_header_icon_ad:
			case R.id.user_name_ad_tv:
				if (item.isOwnnerSdkAD()) {
					if(item != null && item.user != null && StringUtils.isNotEmpty(item.user.suid)){
						goMyPage(item.user.suid, item.user.nickname);
					} else {
						SdkADUtil.openTarget(getContext(), item.adTargetType, item.adTargetValue);
						SdkADUtil.reportIdeaClick(item.poIdea);
					}
				} else if(item != null && item.user != null && StringUtils.isNotEmpty(item.user.suid)){
					goMyPage(item.user.suid, item.user.nickname);
				} else {
					handleFeedClick(item, 0, false);
					StatsTracker.getInstance().trackInterventionFeed(item);
				}
				break;

			// This case passes the real position to handleFeedClick; the others pass 0.
			case R.id.new_top_click_rl:
				StatsTracker.getInstance().trackInterventionFeed(item);
				handleFeedClick(item, i, false);
				break;
				
			// Records the user's preference, then collapses the top row out of the list.
			case R.id.top_type_delete_iv:
				StatsTracker.getInstance().trackUserPreference(item);
				refreshFeed(item);
				break;

			case R.id.topic_layout:
			case R.id.forward_text:
				playChannel(i, channel, false);
				break;

			case R.id.comment_layout:
				StatsTracker.getInstance().trackCommentClick(channel.scid, channel.contentId, channel.impressionId);
				// Same as a blank-area tap, except the detail opens with the comment flag set.
				playChannel(i, channel, true);
				break;

			case R.id.forward_nickname:
			case R.id.forward_icon:
				if (channel != null && channel.forward != null && channel.forward.user != null) {
					goMyPage(channel.forward.user.suid, channel.forward.user.nickname);
				}
				break;
			}
		}
		};

		@Override
		public PlayStateDispatcher.OnPlayPositionListener getPlayCallback() {
			return playPositionListener;
		}

		// 播放位置变化到其他条目时释放当前播放器
		private PlayStateDispatcher.OnPlayPositionListener playPositionListener = new PlayStateDispatcher.OnPlayPositionListener() {
			@Override
			public void onPlayPosition(int position) {
				// The player is released once another row becomes the play position.
				if (position != playPosition) {
					releasePlayer();
				}
			}
		};

		/**
		 * Sends the user to a screen chosen by item.type. Unknown types, or known types without
		 * their needed data, start nothing, although the tiny window is still adjusted.
		 */
		private void handleFeedClick(POFeed item, int i, boolean isComment) {
			if (!isAdded() || getActivity() == null || item == null) {
				return;
			}
			Intent intent = new Intent();

			if (item != null && !StringUtils.isEmpty(item.type)) {

				adjustTinyWindow();

				if (item.type.equals("local_url")) {

					Intent intent_one = new Intent(getActivity(), FragmentTabsActivity.class);
					intent_one.setData(Uri.parse(item.url));
					intent_one.setAction(Intent.ACTION_VIEW);
					startActivity(intent_one);

				} else if (item.type.equals("mouth_list")) {

					startActivity(new Intent(getActivity(), MasterRankingActivity.class));

				} else if (item.type.equals("out_url")) {
					// Only http and https links open, with a token added by DeepLinkHandler.
					if(StringUtils.isNotEmpty(item.url) && (item.url.startsWith("http://") || item.url.startsWith("https://"))){
						startActivity(new Intent("android.intent.action.VIEW", Uri.parse(DeepLinkHandler.appendToken(item.url))));
					}
				} else if (item.type.equals("0")) {

					startActivity(new Intent(getActivity(), DirectSeedingActivity.class));

				} else if (item.type.equals("topic") && item.topic != null) {

					if (item.topic.isCollection) {
						EventReporter.reportTopicCollectionClick(getActivity());
						intent.putExtra("stpId", item.topic.stpid);
						intent.putExtra("stpName", item.topic.topic);
						intent.setClass(getActivity(), TopicCollectionActivity.class);
						getActivity().startActivity(intent);
					} else {
						openTopic(item);
					}
				} else if (item.type.equals("user") && item.user != null) {

					intent.putExtra("suid", item.user.suid);
					intent.setClass(getActivity(), MyPage.class);
					startActivity(intent);

				} else if (item.type.equals("category") && item.categoryId > 0) {

					intent.putExtra(FindCategoryActivity.EXTRA_CATEGORY_ID, item.categoryId);
					intent.setClass(getActivity(), CategoryActivity.class);
					startActivity(intent);

				} else if (item.type.equals("in_url") && StringUtils.isNotEmpty(item.url)) {
					intent.putExtra("url", item.url);
					intent.putExtra("needRefresh", true);
					intent.setClass(getActivity(), InternalBrowserActivity.class);
					startActivity(intent);

				} else if (item.type.equals("channel") || item.type.equals("forward")) {
					
					// From a comment tap, a channel always opens the detail screen by scid.
					if (isComment) {
						if (item != null && item.channel != null) {
							VideoDetailActivity1.launchByScid(getActivity(), item.channel.scid);
						}
						return;
					}
					
					// Items whose position is "22" open the detail screen; all others play at the
					// given position.
					if ("22".equals(item.position)) {
						openVideoDetail(item.channel);
					} else {
						playChannel(i, item.channel, false);
					}
				} else if (item.type.equals("sub_topic")) {
					openTopic(item);
				} else if (item.type.equals("sina_ad")
						&& item.sinaAd != null) {
					intent.putExtra("url", item.sinaAd.url);
					intent.putExtra("hasBottomBar", true);
					intent.setClass(getActivity(), SimpleWebView.class);
					startActivity(intent);
				} else if (item.type.equals("reward_list")) {
					intent.setClass(getActivity(),
							RewardforSystemAvtivity.class);
					startActivity(intent);
				} else if (item.type.equals("reward") && StringUtils.isNotEmpty(item.rewardId)) {
					Intent mIntent = new Intent(getActivity(), RewardDetailAvtivity2.class);
					mIntent.putExtra("rewardID", item.rewardId);
					startActivity(mIntent);
				}
			}
		}
		
		private void openTopic(POFeed item) {
			if (item != null && item.topic != null) {
				Intent intent = new Intent();
				intent.putExtra("stpId", item.topic.stpid);
				intent.putExtra("stpName", item.topic.title);
				intent.setClass(getActivity(),
						TopicActivity3.class);
				startActivity(intent);
			}
			
		}
		
		/**
		 * A true pendingRefresh makes the refresh banner show regardless of showRefresh.
		 */
		public void setPendingRefresh(boolean pendingRefresh, boolean showRefresh) {
			if (pendingRefresh) {
				refreshList(pendingRefresh,true);
			}else {
				refreshList(pendingRefresh,showRefresh);
			}
			
		}
		
		private void refreshList(boolean pendingRefresh,boolean showRefresh) {
			// Nothing happens without a list or when showRefresh is false.
			if (listView == null || !showRefresh) {
				return;
			}
			messageHandler.removeMessages(0);
			refreshCountView.setVisibility(View.GONE);
			refreshInfoView.setVisibility(View.GONE);
			listView.setSelection(0);
			((PullRefreshAndLoadMoreListView) listView).resetLoadMore();
			if (tabsActivity != null) {
				tabsActivity.setHotRecommendVisible(pendingRefresh);
			}
			
			if(pendingRefresh){
				refreshMode = RefreshTypes.TUIJIANDIANJI;
			}else{
				refreshMode = RefreshTypes.PULL_LIST;
			}
			
			// The refresh is reported as forced only when the feed tab is not selected.
			forceRefresh = !tabsActivity.feedSelected; 
			refresh();
		}
		
		private void showLoadError() {
			// Cancels any collapse still pending so it cannot hide the error banner that typeTwo
			// shows.
			messageHandler.removeMessages(typeOne);
			messageHandler.removeMessages(0);
			Message msg = Message.obtain();
			msg.what = typeTwo;
			messageHandler.sendMessage(msg);
		}

		private void reportImpression(int status, List<POFeed> channels, String retry_type) {
			// ReportState gets the current mode and flags; afterwards refreshMode goes back to the
			// default and forceRefresh is cleared, so the next load reports as default unless a
			// caller sets them again.
			refreshMode = ReportState.getInstance().reportRetryResult(categoryId, forceRefresh, status, CollectionUtils.isEmpty(channels), retry_type, refreshMode);
			refreshMode = RefreshTypes.HOTCESHI;
			forceRefresh = false;
		}
		
		public void usePullRefreshMode(){
			refreshMode = RefreshTypes.PULL_LIST;
		}
		@Override
		public void refresh2() {
			refreshMode = RefreshTypes.DOWN_LIST;
			((PullRefreshAndLoadMoreListView) listView).resetLoadMore();
			listView2.setSelection(0);
			forceRefresh=false;
			refresh();
		}

		@Override
		public void release() {
			if (tabsActivity != null) {
				tabsActivity.requestRefreshIfVisible();
			}
			
		}
		
		@Override
		public void playChannel(int position, POChannel channel, boolean isComment) {
			playChannelInDetail(position, channel, isComment);
		}
		
	private void openVideoDetail(POChannel channel) {
		VideoDetailActivity1.launchByScid(getActivity(), channel.scid);
	}
		
	public void saveCacheTime() {
		// Stores the current time under a key specific to this category.
		PreferenceUtils.putLong(getContext(), "cache_category_home", "cache_category_home_time" + categoryId, System.currentTimeMillis());
	}
	
	public void isNetworkReady() {
		
		// Clearing viewCreated means the next visibility change only records needLoadOnVisible and
		// skips the immediate reload.
		items.clear();
		viewCreated = false;
	}
	
	private void reloadFeeds(){
		// Marks this as a cached reload so onLoadFinished decides whether to follow up with a
		// network refresh.
		pendingLoad = true;
		if (listView != null) {
			((PullRefreshAndLoadMoreListView) listView).resetLoadMore();
		}
		 reloadData( false);
	}
	
	private void refreshWithCache( boolean showRefresh) {
		if (listView != null) {
			// Clears pendingLoad so onLoadFinished does not start a second refresh; nothing
			// happens if the list view does not exist yet.
			pendingLoad = false;
			listView.setSelection(0);
			((PullRefreshAndLoadMoreListView) listView).resetLoadMore();
			if (pendingRefresh && userVisible && tabsActivity != null) {
				tabsActivity.setHotRecommendVisible(true);
			}
			reloadData(showRefresh);
		}
	}
	
	@Override
	public void hideRefreshInfo() {
		if (refreshCountView.getVisibility() == View.VISIBLE) {
			refreshCountView.setVisibility(View.GONE);
			refreshInfoView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean isEnabled2() {
		return isEnabled;
	}

	@Override
	protected boolean isAutoPlayEnabled() {
		// Inside the tabs activity, autoplay follows whether the feed tab is selected; in any
		// other host it is on.
		if(getActivity() != null && getActivity() instanceof FragmentTabsActivity){
			return ((FragmentTabsActivity) getActivity()).isFeedTabSelected();
		}
		return true;
	}
	
	private void initAnimation() {
		animationSet = new AnimationSet(true);
		// Grows the banner text from zero to full size around its center over 400 ms.
		ScaleAnimation alphaAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,  0.5f);
		alphaAnimation.setDuration(400);
		animationSet.addAnimation(alphaAnimation);
	}
	
	private void animateCollapse(final View view, int duration, int maxSize) {
		// Skips the animation if the banner is already hidden or has no layout params.
		if (refreshCountView.getVisibility() == View.GONE) {
			return;
		}
		
		final ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			return;
		}
		// The height goes from maxSize dp, converted to pixels, down to 0; when the animation
		// ends, both banner views are hidden.
		ValueAnimator animator = ValueAnimator.ofInt(ConvertUtils.dpIntToPx(maxSize), 0);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int height = (Integer) animation.getAnimatedValue();
				params.height = height;
				view.setLayoutParams(params);
				view.requestLayout();
			}
		});

		animator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				refreshInfoView.clearAnimation();
			    refreshInfoView.setVisibility(View.GONE);
				refreshCountView.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		animator.setDuration(duration);
		animator.start();
	}
	
	private void refreshFeed(POFeed item) {
		releasePlayer();
		CategoryFeedUtils.saveNewsTop(item, "" + categoryId);
		// The row measured is the attached child whose index equals the header count, and its
		// height sets how far the collapse animation runs.
		int headerViewsCount = ((PullRefreshAndLoadMoreListView) listView).getHeaderViewsCount();
		View headerView = listView.getChildAt(headerViewsCount);
		int top = headerView.getTop();
		CategoryFeedUtils.collapseView(headerView, 300, headerView.getBottom() - top, items, CategoryFeedFragment2.this);
	}
	
	/**
	 * 加载热词
	 */
	private void loadHotWord() {
		if(isRefreshing && NetworkUtils.isNetworkAvailable(getActivity()) && !HttpUtils.hotWordLoading) {
			
			// hotWord keeps the fetched value even when it is the failure string.
			hotWord = HttpUtils.getHotWord();
			// The string "error" is the failure value from getHotWord and is never stored. The
			// fetch runs only while refreshing, online, and when no other hot-word fetch is in
			// progress.
			if (!StringUtils.equals(hotWord, "error")) {
				PreferenceUtils.putString(getActivity(), "HotWord", "HotWord", hotWord);
			}
		}
	}
	
	private void updatePreloadFlag() {
		// 仅在刷新次数未超过本地上限时，按请求方向决定是否预加载
		if (localRefreshCount == 0 || !canPreload || !PreferenceUtils.isPreloadEnabled()
				|| VideoFlags.isEnabled() || loadCount > localRefreshCount) {
			canPreload = false;
		} else if (loadCount == 1) {
			if (modeUp.equals(currentMode)) {
				canPreload = true;
			} else {
				canPreload = false;
			}
		} else {
			if (modeDown.equals(currentMode)) {
				canPreload = true;
			} else {
				canPreload = false;
			}
		}
		loadCount += 1;
	}
	
	// @Override: no supertype declares increaseLoadCount
	public void increaseLoadCount() {
		// Increases the counter without rechecking the flag, which brings the preload cutoff
		// closer.
		loadCount += 1;
	}

	@Override
	public OnNotLikeSelectedListener getOptionsDialog() {
		return this;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels preloading only if this fragment is the visible page.
		if(preloadManager != null && getUserVisibleHint()){
			preloadManager.cancelPreload();
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		
		// When scrolling stops, preloading restarts from the new first visible row.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			updateListFooter(false);
		}
	}

	public void updateListFooter(boolean forcePreload) {
		if (preloadManager != null) {
			int firstVisiblePosition = listView.getFirstVisiblePosition();
			int headerViewsCount = ((ListView) listView).getHeaderViewsCount();
			// A true argument resets the preloader before it tries again.
			if(forcePreload){
				preloadManager.reset();
			}
			// Preloads only when the preloader allows it and Wi-Fi is available, starting at the
			// first visible position and counting the header rows.
			if(preloadManager.canPreload(getContext()) && NetworkUtils.isWifiAvailable(getContext())){
				preloadManager.preload(firstVisiblePosition, headerViewsCount, items);
			} else {
				Log.e("PreloadManager", " preload plugin unavailable!!");
			}
		}
	}
	
}
