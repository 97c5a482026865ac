/*
 * Shows one category's feed as a pull-to-refresh video list. Page one comes from a JSON copy kept
 * in preferences when one is available, and otherwise from CategoryRepository; SDK ads are merged
 * in when they are enabled. Visibility changes, onResume and onLoadFinished decide when to reload
 * from the network. Before each load they set refreshSource and needsReset, which reportFeedResult
 * reports and then resets. After page one loads, onLoadResult shows a header banner with the item
 * count, and uiHandler collapses it after a delay. Item taps go through itemClickListener to
 * onFeedClicked, which picks a destination from feed.type.
 */
package com.yixia.videoeditor.category.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.stats.constants.ActionType;
import com.yixia.videoeditor.analytics.ReportState;
import com.yixia.videoeditor.analytics.StatsTracker;
import com.yixia.videoeditor.api.result.FeedResult;
import com.yixia.videoeditor.base.common.AppGlobals;
import com.yixia.videoeditor.base.common.helper.DeepLinkHandler;
import com.yixia.videoeditor.category.cache.CategoryCacheUtils;
import com.yixia.videoeditor.category.data.CategoryRepository;
import com.yixia.videoeditor.category.ui.singlelist.callback.ListItemProvider;
import com.yixia.videoeditor.category.ui.singlelist.callback.ItemLifecycle;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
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
import com.yixia.videoeditor.ui.find.TopicCollectionActivity;
import com.yixia.videoeditor.ui.find.topic.TopicActivity3;
import com.yixia.videoeditor.ui.helper.EventReporter;
import com.yixia.videoeditor.ui.home.ads.SdkADUtil;
import com.yixia.videoeditor.ui.home.ads.SdkAdFeedConverter;
import com.yixia.videoeditor.ui.home.ads.SdkAdLoader;
import com.yixia.videoeditor.ui.reward.RewardDetailAvtivity2;
import com.yixia.videoeditor.ui.reward.RewardforSystemAvtivity;
import com.yixia.videoeditor.ui.view.NotLikeDialog;
import com.yixia.videoeditor.ui.view.listview.PullRefreshAndLoadMoreListView;
import com.yixia.videoeditor.ui.view.listview.PullToRefreshListView;
import com.yixia.videoeditor.ui.yizhibo.DirectSeedingActivity;
import com.yixia.videoeditor.videoplay.MoreMenuClickListener;
import com.yixia.videoeditor.videoplay.callback.PlayerEventListener;
import com.yixia.videoeditor.videoplay.list.VideoListFragment;
import com.yixia.videoeditor.videoplay.videoplayer.VideoPreloader;
import com.yixia.widget.load.callback.LoadRetryCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryFeedFragment4 extends VideoListFragment<POFeed> implements ItemLifecycle, ListItemProvider, PullToRefreshListView.PullStatusListener {
    /**
     * Tag prefix used only by the log line in onLoadFinished.
     */
    String logTag = "devuser_single_category";
    /**
     * Filled from the fragment arguments in onCreateView. It keys the preference cache, the ad
     * requests, the cache-expiry checks and the repository request, and stays 0 when no arguments
     * are given.
     */
    public int categoryId;
    private String categoryName;

    /**
     * Starts at 1, goes up by one after each non-null network result, and is sent with every
     * repository request.
     */
    private int pageNumber = 1;
    /**
     * Zero until the first network load, which sets it to the current time. After that, each
     * successful response replaces it with result.time, and it is sent with the next request.
     */
    private long lastLoadTime;

    /**
     * Chooses the banner colour: 3 or 4 gives the grey background, any other value gives the
     * yellow one.
     */
    private int renderType;
    private boolean debugVideoInfo = false;

    /**
     * Set once the view is built and cleared by clearItems. setUserVisibleHint only starts loads
     * while it is true.
     */
    private boolean initialized = false;
    /**
     * True when the fragment became visible before onViewCreated ran, so that onViewCreated starts
     * the first load itself.
     */
    private boolean pendingLoad = false;
    /**
     * When true, the next onLoadResult clears the current items and skips the refresh-tip marker,
     * then resets this flag.
     */
    private boolean forceRefresh = false;

    private final int viewTypeRefresh = 1;
    private final int viewTypeMore = 2;
    private final int viewTypeError = 3;

    private TextView refreshInfoText;
    private View refreshInfoView;
    /**
     * Size of the page-one result as received, shown in the banner text.
     */
    private int itemCount;

    /**
     * Scale-in animation built by initHeaderAnimation and replayed on the banner text each time
     * the banner appears.
     */
    AnimationSet headerAnimation;

    /**
     * False after a forced refresh has cleared the list, true otherwise. appendRefreshTip only
     * adds the marker item while it is true.
     */
    private boolean showRefreshTip;
    /**
     * Label for what started the current load. Callers set it before loading, loadFromNetwork
     * normalises it, and reportFeedResult sends it and then puts it back to DEFAULT.
     */
    private String refreshSource = ActionType.RefreshTypes.DEFAULT;
    /**
     * Sent with the load report. It starts true, and reportFeedResult clears it after every
     * report, so each trigger must set it again.
     */
    private boolean needsReset = true;

    private String directionUp = "up";
    private String directionDown = "down";
    /**
     * "up" for page one and "down" for later pages. loadPage picks the value and the repository
     * request carries it.
     */
    private String currentDirection = directionUp;


    /**
     * Mirrors the last value passed to setUserVisibleHint.
     */
    private boolean userVisible;
    /**
     * True while a load should be served from the preference cache first. reloadFeed and
     * onLoadFinished clear it so that later loads go to the network.
     */
    private boolean needsInitialLoad;
    /**
     * Set by setRefreshState. The next reloadFeed shows the host's hot-recommend indicator while
     * this is true, then clears it.
     */
    private boolean refreshOnVisible;

    /**
     * Created in onCreateView. updateListFooter drives it and onStop cancels it.
     */
    private VideoPreloader videoPreloader;
    /**
     * Must be set through setFeedCallback before any page-one network result arrives, because
     * loadFromNetwork calls it directly at that point.
     */
    private HomeTabsFragment feedCallback;

    /**
     * The list most recently passed to onLoadResult.
     */
    private List<POFeed> feeds;
    /**
     * Sent with each channel ad request and increased after each request call that returns
     * normally.
     */
    private int adRequestCount = 1;
    /**
     * False until the first network attempt completes. While it is false, reportFeedResult forces
     * the AUTO source and a reset report.
     */
    private boolean hasLoaded = false;
    /**
     * Recreated on each load while ads are enabled. It merges SDK ads into cached or fetched
     * feeds.
     */
    private SdkAdLoader<POFeed> adFeedWrapper = null;

    /**
     * Host activity, cast in onViewCreated. Used for the ripple animation, the hot-recommend
     * indicator and the refresh requests.
     */
    private FragmentTabsActivity tabsActivity;
    private POCategory category;
    private Resources resources;

    public CategoryFeedFragment4() {
    }

    /**
     * What 1 collapses the banner, what 2 shows the load-error banner and schedules what 1, and
     * what 3 stops the host ripple animation. loadFromNetwork posts what 3 through this handler
     * rather than calling the host directly.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (getActivity() != null) {
                        // The background turns white before the height animation, so the collapse
                        // does not show the yellow or grey tint.
                        refreshInfoView.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
                        refreshInfoText.setVisibility(View.GONE);
                        // Shrinks the banner from 39 dp to zero over 300 ms. collapseHeader does
                        // nothing if the banner is already gone.
                        collapseHeader(refreshInfoView, 300, 39);
                    }
                    break;
                case 2:
                    if (getActivity() != null) {
                        // Same colour rule as in onLoadResult, so error and count banners look
                        // alike.
                        if (renderType == 3 || renderType == 4) {
                            refreshInfoView.setBackgroundColor(getActivity().getResources().getColor(R.color.color_f8f8f8));
                        } else {
                            refreshInfoView.setBackgroundColor(getActivity().getResources().getColor(R.color.color_FFE780));
                        }
                        refreshInfoText.setVisibility(View.GONE);
                        refreshInfoView.setVisibility(View.VISIBLE);
                        refreshInfoText.setVisibility(View.VISIBLE);
                        refreshInfoText.setText(getActivity().getResources().getString(R.string.recommend_load_err));
                        refreshInfoText.startAnimation(headerAnimation);
                        Message msgh = Message.obtain();
                        msgh.what = 1;
                        // 400 * 6 = 2400 ms, six times the 400 ms scale-in, before the collapse
                        // message runs.
                        uiHandler.sendMessageDelayed(msgh, 400 * 6);
                    }
                    break;
                case 3:
                    // Null before onViewCreated assigns the host, so the message is then ignored.
                    if (tabsActivity != null) {
                        tabsActivity.stopRippleAnimation();
                    }
                    break;
            }
        }

        ;
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A parcelable "category" argument takes precedence. Without it, the separate "categoryId"
        // and "categoryTitle" arguments are used.
        if (getArguments() != null) {
            category = getArguments().getParcelable("category");
            if (category != null) {
                categoryId = category.categoryId;
                categoryName = category.categoryName;
            } else {
                categoryId = getArguments().getInt("categoryId");
                categoryName = getArguments().getString("categoryTitle");
            }
        }
        loaderEnabled = true;
        loaderFlag = false;
        // True when a cached list with at least one item exists for this category, and false when
        // the cache is missing, malformed or empty.
        loaderDisabled = hasCachedFeeds();
        videoPreloader = new VideoPreloader();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before any banner can appear, since both uiHandler and onLoadResult start
        // headerAnimation.
        initHeaderAnimation();
        renderType = POGlobal.getSingleRenderType();
        debugVideoInfo = PreferenceUtils.getBoolean(getContext(), "debug_video_info", "debug_video_info_flag");
        // The host must be a FragmentTabsActivity; any other host makes this cast throw.
        tabsActivity = (FragmentTabsActivity) getActivity();
        ((PullToRefreshListView) listView).setChangeStatusListener(this);
        if (clientShowHelper != null) {
            clientShowHelper.setChannelId("" + categoryId);
        }
        // The banner is added as a list header, so it counts in getHeaderViewsCount.
        // updateListFooter and removeFeedItem rely on that count.
        refreshInfoView = View.inflate(getActivity(), R.layout.view_recommend_count, null);
        refreshInfoText = (TextView) refreshInfoView.findViewById(R.id.last_refresh_info_tv);
        ((ListView) listView).addHeaderView(refreshInfoView);
        // On retry the cache check runs again. With no network and no cached list the error view
        // shows; otherwise a reload starts, and reloadFeed itself checks the network.
        loader.setRetryCallback(new LoadRetryCallback() {
            @Override
            public void onRetry() {
                loaderDisabled = hasCachedFeeds();
                if (!NetworkUtils.isNetworkAvailable(VideoApplication.getInstance()) && !loaderDisabled) {
                    loader.showError();
                } else {
                    reloadFeed(false);
                }
            }
        });

        adapter.setListManager(this);
        initialized = true;
        // Covers visibility that arrived before the view existed: an empty list then starts the
        // cache-first load here.
        if (pendingLoad && (items == null || (items != null && items.size() == 0))) {
            isNetworkReady();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser && userVisible) {
            tabsActivity.setHotRecommendVisible(false);
        }
        userVisible = isVisibleToUser;
        // True only for a visible call that comes before onViewCreated, so onViewCreated knows to
        // load.
        pendingLoad = !initialized && isVisibleToUser;
        if (initialized && isVisibleToUser) {
            if (items == null || (items != null && items.size() == 0)) {
                if (hasCachedFeeds()) {
                    isNetworkReady();
                } else {
                    reloadFeed(false);
                }
                return;
            }
            if (DateUtils.shouldRefreshRecommend()) {
                needsReset = true;
                forceRefresh = true;
                refreshSource = ActionType.RefreshTypes.AUTO;
                reloadFeed(true);
            } else {
                if (CategoryCacheUtils.isCacheExpired(getAppContext(), categoryId)) {
                    needsReset = true;
                    refreshSource = ActionType.RefreshTypes.AUTO;
                    reloadFeed(true);
                }
            }
        }
    }

    public void setFeedCallback(HomeTabsFragment callback) {
        feedCallback = callback;
    }

    /**
     * Marks the next load as cache-first, resets the list state and reloads. onLoadFinished then
     * decides whether a network refresh should follow.
     */
    private void isNetworkReady() {
        needsInitialLoad = true;
        if (listView != null) {
            ((PullRefreshAndLoadMoreListView) listView).resetState();
        }
        reloadData(false);
    }

    /**
     * Does nothing until the list exists. It scrolls to the top, resets the list and clears
     * needsInitialLoad so that loadPage goes to the network. It shows a pending hot-recommend
     * indicator, hides any banner, and passes the current network availability to reloadData.
     */
    private void reloadFeed(boolean withNetwork) {
        if (listView != null) {
            needsInitialLoad = false;
            listView.setSelection(0);
            ((PullRefreshAndLoadMoreListView) listView).resetState();
            if (refreshOnVisible && userVisible && tabsActivity != null) {
                tabsActivity.setHotRecommendVisible(true);
                refreshOnVisible = false;
            }
            if (refreshInfoView.getVisibility() == View.VISIBLE) {
                refreshInfoView.setVisibility(View.GONE);
                refreshInfoText.setVisibility(View.GONE);
            }
            reloadData(NetworkUtils.isNetworkAvailable(getContext()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // No refresh while a detail view is shown over the list.
        if (isDetailShowing()) {
            return;
        }
        // Refreshes only when the global resume flag is set, this tab is visible and the host's
        // feed tab is selected. shouldRefreshRecommend gives a clearing reload;
        // shouldRefreshRecommendOut gives a reload that keeps the items until new data replaces
        // them.
        if (AppGlobals.refreshOnResume && userVisible) {
            if (tabsActivity.feedSelected) {
                if (DateUtils.shouldRefreshRecommend()) {
                    refreshSource = ActionType.RefreshTypes.RESUME;
                    needsReset = true;
                    forceRefresh = true;
                    reloadFeed(true);
                    return;
                }
                if (DateUtils.shouldRefreshRecommendOut()) {
                    refreshSource = ActionType.RefreshTypes.RESUME;
                    needsReset = true;
                    reloadFeed(true);
                    return;
                }
            }
        }
    }

    @Override
    public PlayerEventListener getPlayInfo() {
        return this;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return itemClickListener;
    }

    @Override
    public MoreMenuClickListener.MenuItemListener getPlayCallback() {
        return scrollListener;
    }

    @Override
    public POChannel getChannelAt(int position) {
        // Returns null when no feed exists at the position, so callers must check the channel.
        POFeed feed = getItem(position);
        return feed != null ? feed.channel : null;
    }

    @Override
    protected List<POFeed> loadPage(int page, int pageSize) throws Exception {
        if (this.pageIndex == 1) {
            appendMode = true;
            currentDirection = directionUp;
        } else {
            appendMode = false;
            currentDirection = directionDown;
        }
        if (needsInitialLoad && StringUtils.isEmpty(errorMessage)) {
            FeedResult result = loadFromCache();
            if (result != null) {
                try {
                    // Ad merging is optional here: any exception is swallowed and the cached list
                    // is returned without ads.
                    if (SdkADUtil.getInstance().getAdAvailable()) {
                        adFeedWrapper = new SdkAdLoader<>(new SdkAdFeedConverter());
                        result.result = adFeedWrapper.restoreAndCompose(result.result, categoryId, CategoryFeedUtils.isShowNewsTop(result.result, pageIndex));
                    }
                } catch (Exception ignored) {
                }
                return result.result;
            }
        }
        return loadFromNetwork();
    }

    private List<POFeed> loadFromNetwork() throws Exception{
        if (pageIndex == 1) {
            // Only page one stops the host ripple animation.
            uiHandler.sendEmptyMessage(3);
        }
        // Lets ReportState adjust the source label depending on whether this is page one.
        refreshSource = ReportState.getInstance().normalizeChannel(pageIndex == 1, refreshSource);

        if (lastLoadTime == 0) {
            lastLoadTime = System.currentTimeMillis();
        }
        if (SdkADUtil.getInstance().getAdAvailable()) {
            try {
                adFeedWrapper = new SdkAdLoader<>(new SdkAdFeedConverter());
                // Ads are requested before the feed request. A failed request call is ignored and
                // leaves adRequestCount unchanged.
                adFeedWrapper.requestChannelAds(getActivity(), categoryId, adRequestCount);
                adRequestCount++;
            } catch (Exception ignored) {
            }
        }

        FeedResult result = CategoryRepository.loadRecommendFeeds(getContext(), categoryId,
                currentDirection, pageIndex, lastLoadTime, pageNumber);
        // Records a null result so that onLoadResult can show the error banner for page one.
        loaderErrorMode = result == null;
        // A null result is reported as status 0 with no list and no error text.
        reportFeedResult(result == null ? 0 : result.status, result == null ? null : result.result, result == null ? null : result.error);
        hasLoaded = true;
        if (result != null) {
            // After a successful load the loader is marked disabled, the page counter advances and
            // lastLoadTime takes the server time.
            loaderDisabled = true;
            pageNumber ++;
            if (pageIndex == 1) {
                // Page one restarts the host's red-point timer and schedules the next check.
                feedCallback.resetRedPointTimer();
                feedCallback.scheduleRedPointCheck();
            }
            lastLoadTime = result.time;
            List<POFeed> feeds = result.result;
            // The wrapper's state is reset before saving and composing, so ads from an earlier
            // page are not merged again.
            if (SdkADUtil.getInstance().getAdAvailable() && adFeedWrapper != null) {
                adFeedWrapper.reset();
                feeds = adFeedWrapper.saveAndCompose(feeds, categoryId, CategoryFeedUtils.isShowNewsTop(feeds, pageIndex));
            }
            return feeds;
        }
        // Null tells onLoadResult, through loaderErrorMode, that the load failed.
        return null;
    }
    private void showLoadError() {
        // Any pending collapse is dropped so that it cannot cut the error banner short; what 2
        // then schedules its own collapse.
        uiHandler.removeMessages(0);
        uiHandler.removeMessages(1);
        Message msg = Message.obtain();
        msg.what = 2;
        uiHandler.sendMessage(msg);
    }
    /**
     * A list counts as empty when it is null or has no items. After reporting, the source returns
     * to DEFAULT and needsReset to false, so every later trigger has to set them again.
     */
    private void reportFeedResult(int status, List<POFeed> feeds, String msg) {
        if (!hasLoaded) {
            refreshSource = ActionType.RefreshTypes.AUTO;
            needsReset = true;
        }
        refreshSource = ReportState.getInstance().reportRetryResult(categoryId, needsReset,
                status, feeds == null || (feeds != null && feeds.size() == 0),
                msg, refreshSource);
        refreshSource = ActionType.RefreshTypes.DEFAULT;
        needsReset = false;
    }

    /**
     * Returns null when the stored JSON is missing or empty, when status is not 200, or on any
     * parse exception. A bad list item is logged and skipped. A successful read raises
     * AppGlobals.cacheLoadCount, copies the JSON to "cache_homepage_recommend" and stores the
     * current time as "go_out_app_time".
     */
    private FeedResult loadFromCache() {
        try {
            String jsonString = PreferenceUtils.getString(getContext(),
                    "cache_category_home", "cache_category_home_id" + categoryId);
            if (jsonString == null || !StringUtils.isNotEmpty(jsonString)) {
                return null;
            }
            JSONObject json = new JSONObject(jsonString);
            int status = json.optInt("status");
            if (status != 200) {
                return null;
            }
            AppGlobals.cacheLoadCount++;
            FeedResult feedResult = new FeedResult();
            feedResult.status = json.optInt("status");
            if (json.has("msg")) {
                feedResult.msg = json.optString("msg");
            } else {
                feedResult.msg = "";
            }

            POV7RecommendFeed v7RecommendFeed = new POV7RecommendFeed();
            List<POFeed> list = new ArrayList<POFeed>();
            JSONObject jsonObject = json.optJSONObject("result");
            String impressionId = "";

            // Stays empty when the result object has no impressionId.
            if (jsonObject.has("impressionId")) {
                impressionId = jsonObject.optString("impressionId");
            }
            long time = jsonObject.optLong("time");
            String count = jsonObject.optString("count");
            feedResult.time = time;
            feedResult.count = count;
            JSONArray jsonArray = jsonObject.optJSONArray("list");
            // A missing "list" array throws inside the outer try, and the whole cache load then
            // returns null.
            for (int i = 0; i < jsonArray.length(); i ++) {
                try {
                    JSONObject obj = jsonArray.optJSONObject(i);
                    POV7RecommendFeed.DataListResult dataResult = v7RecommendFeed.new DataListResult(obj);
                    POFeed feed = new POFeed(dataResult);
                    // Every cached feed gets a channel, created if missing, so that the impression
                    // id can be attached and later read from it.
                    if (feed.channel != null) {
                        feed.channel.impressionId = impressionId;
                    } else {
                        feed.channel = new POChannel();
                        feed.channel.impressionId = impressionId;
                    }
                    list.add(feed);
                    v7RecommendFeed.mList.add(dataResult);
                } catch (Exception e) {
                    Logger2.error("json is error 452");
                }
            }
            feedResult.result = list;
            PreferenceUtils.remove(new String[]{"cache_homepage_recommend"});
            PreferenceUtils.putString("cache_homepage_recommend", jsonString);
            //save current system time
            PreferenceUtils.remove(new String[]{"go_out_app_time"});
            PreferenceUtils.putLong("go_out_app_time", System.currentTimeMillis());
            return feedResult;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Ignored when the fragment is detached or the type is null or empty. Each type string maps to
     * one destination, and unknown types do nothing. position matters only for channel and forward
     * feeds, which play in the list unless showDetail is true.
     */
    private void onFeedClicked(POFeed feed, int position, boolean showDetail) {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        if (feed == null || StringUtils.isEmpty(feed.type)) {
            return;
        }
        Intent intent = new Intent();
        // Called before every routed action, including the types that end up doing nothing.
        adjustTinyWindow();
        //从本地跳转到URL
        if (feed.type.equals("local_url")) {
            intent = new Intent(getActivity(), FragmentTabsActivity.class);
            Uri uri = Uri.parse(feed.url);
            intent.setData(uri);
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
        }
        //URL跳转
        else if (feed.type.equals("out_url")) {
            // Only http and https links open, with a token appended by DeepLinkHandler.
            if (StringUtils.isNotEmpty(feed.url) && (feed.url.startsWith("http://") || feed.url.startsWith("https://"))) {
                String url = DeepLinkHandler.appendToken(feed.url);
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        }
        //视频直播
        else if (feed.type.equals("0")) {
            intent = new Intent(getActivity(), DirectSeedingActivity.class);
            startActivity(intent);
        }
        //话题
        else if (feed.type.equals("topic")) {
            if (feed.topic != null) {
                // Collection topics pass topic.topic as the name, while openTopicFeed passes
                // topic.title.
                if (feed.topic.isCollection) {
                    EventReporter.reportTopicCollectionClick(getActivity());
                    intent.putExtra("stpId", feed.topic.stpid);
                    intent.putExtra("stpName", feed.topic.topic);
                    intent.setClass(getActivity(), TopicCollectionActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    openTopicFeed(feed);
                }
            }
        }
        //用户
        else if (feed.type.equals("user")) {
            if (feed.user != null) {
                intent.putExtra("suid", feed.user.suid);
                intent.setClass(getActivity(), MyPage.class);
                startActivity(intent);
            }
        }
        //分类
        else if (feed.type.equals("category")) {
            if (feed.categoryId > 0) {
                intent.putExtra(FindCategoryActivity.EXTRA_CATEGORY_ID, feed.categoryId);
                intent.setClass(getActivity(), CategoryActivity.class);
                startActivity(intent);
            }
        }
        //应用内打开URL
        else if (feed.type.equals("in_url")) {
            if (StringUtils.isNotEmpty(feed.url)) {
                intent.putExtra("url", feed.url);
                intent.putExtra("needRefresh", true);
                intent.setClass(getActivity(), InternalBrowserActivity.class);
                startActivity(intent);
            }
        }
        //视频 || 带文案的视频
        else if (feed.type.equals("channel") || feed.type.equals("forward")) {
            if (showDetail) {
                if (feed != null && feed.channel != null) {
                    VideoDetailActivity1.launchByScid(getActivity(), feed.channel.scid);
                }
            } else {
                // Feeds with position "22" open the detail page instead of playing in the list.
                if ("22".equals(feed.position)) {
                    openVideoDetail(feed.channel);
                } else {
                    playChannel(position, feed.channel, false);
                }
            }
        } else if (feed.type.equals("sub_topic")) {
            openTopicFeed(feed);
        }
        //新浪
        else if (feed.type.equals("sina_ad")) {
            if (feed.sinaAd != null) {
                intent.putExtra("url", feed.sinaAd.url);
                intent.putExtra("hasBottomBar", true);
                intent.setClass(getActivity(), SimpleWebView.class);
                startActivity(intent);
            }
        }
        //打赏列表
        else if (feed.type.equals("reward_list")) {
            intent.setClass(getActivity(), RewardforSystemAvtivity.class);
            startActivity(intent);
        }
        //打赏详情
        else if (feed.type.equals("reward")) {
            if (StringUtils.isNotEmpty(feed.rewardId)) {
                Intent intentForReward = new Intent(getActivity(), RewardDetailAvtivity2.class);
                intentForReward.putExtra("rewardID", feed.rewardId);
                startActivity(intentForReward);
            }
        }
    }
    /**
     * Does nothing unless the feed carries a topic.
     */
    private void openTopicFeed(POFeed feed) {
        if (feed != null && feed.topic != null) {
            Intent intent = new Intent();
            intent.putExtra("stpId", feed.topic.stpid);
            intent.putExtra("stpName", feed.topic.title);
            intent.setClass(getActivity(), TopicActivity3.class);
            startActivity(intent);
        }
    }

    private void initHeaderAnimation() {
        headerAnimation = new AnimationSet(true);
        // Scales from 0 to full size around the view centre, with both pivots at 0.5 of its own
        // size.
        ScaleAnimation headerScaleAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        headerScaleAnim.setDuration(400);
        headerAnimation.addAnimation(headerScaleAnim);
    }

    @Override
    protected void onLoadResult(List<POFeed> list, String msg) {
        if (forceRefresh && items != null) {
            items.clear();
            showRefreshTip = false;
            forceRefresh = false;
        } else {
            showRefreshTip = true;
        }
        feeds = list;

        if (pageIndex == 1 && !firstLoad && getActivity() != null) {
            if(feeds != null){
                // Read before appendRefreshTip adds the marker. For example, 10 fetched feeds show
                // 10 in the banner while the list receives 11 entries.
                itemCount = feeds.size();
                // Drops any pending collapse so the new banner stays visible for the full 2400 ms.
                uiHandler.removeMessages(0);
                uiHandler.removeMessages(1);
                if(itemCount > 0){
                    appendRefreshTip(feeds);
                    refreshInfoText.setText(getActivity().getResources().getString(R.string.recommend_video_counts, "" + itemCount));
                } else {
                    refreshInfoText.setText(getActivity().getResources().getString(R.string.recommend_video_no_data));
                }
                try {
                    // getResources can throw once detached; the previous value is then kept, and
                    // no colour is set if it is still null.
                    resources = getResources();
                } catch (Exception ignored) {
                }
                if (renderType == 3 || renderType == 4) {
                    if (resources != null) {
                        refreshInfoView.setBackgroundColor(resources.getColor(R.color.color_f8f8f8));
                    }
                } else {
                    if (resources != null) {
                        refreshInfoView.setBackgroundColor(resources.getColor(R.color.color_FFE780));
                    }
                }
                refreshInfoView.setVisibility(View.VISIBLE);
                refreshInfoText.setVisibility(View.VISIBLE);
                refreshInfoText.startAnimation(headerAnimation);
                ((PullToRefreshListView) listView2).onRefreshComplete();
                Message msgh = Message.obtain();
                msgh.what = 1;
                uiHandler.sendMessageDelayed(msgh, 400 * 6);
            } else {
                if (loaderErrorMode) {
                    showLoadError();
                }
            }
        }
        CategoryFeedUtils.completeNewsTopData(feeds, pageIndex, items, ("" + categoryId));
        super.onLoadResult(feeds, msg);
        // Cleared after the base class has handled the list.
        loadEnded = false;
        if(userVisible){
            tabsActivity.setHotRecommendVisible(false);
        }
        // A refreshing load restarts preloading from the top through updateListFooter(true).
        if(isRefreshing){
            updateListFooter(true);
        }
    }

    /**
     * Removes any earlier marker from the current items first, so at most one marker remains after
     * the lists merge, and adds a new marker at the end of the fresh list.
     */
    private void appendRefreshTip(List<POFeed> list) {
        removeRefreshTip();
        if (showRefreshTip) {
            POFeed feed = new POFeed();
            feed.title = "刷新提示";
            list.add(feed);
        }
    }

    private void removeRefreshTip() {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i ++) {
                // The marker is found by its title string alone.
                if (StringUtils.isNotEmpty(items.get(i).title) && "刷新提示".equals(items.get(i).title)) {
                    // Removes only the first match; the break also avoids skipping entries as
                    // later ones shift down.
                    items.remove(i);
                    break;
                }
            }
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        // Only the "do_refresh_my" string event releases the player; all other events are ignored.
        if (o != null && o instanceof String) {
            final String event = (String) o;
            if (event.equals("do_refresh_my")) {
                releasePlayer();
            }
        }
    }

    @Override
    public void refresh2() {
        // A manual pull-down is reported without a reset, after the list has been reset and
        // scrolled to the top.
        refreshSource = ActionType.RefreshTypes.PULL_DOWN;
        needsReset = false;
        ((PullRefreshAndLoadMoreListView) listView).resetState();
        listView2.setSelection(0);
        refresh();
    }

    @Override
    public void release() {
        if (tabsActivity != null) {
            // Passes the release on to the host, which refreshes only if it decides this feed is
            // visible.
            tabsActivity.requestRefreshIfVisible();
        }
    }

    /**
     * Stores showTip for reloadFeed's indicator. An immediate refresh runs only once the list
     * exists and either the feed tab is selected or the category cache has expired. The source and
     * reset values are assigned after reloadFeed has started the load.
     */
    public void setRefreshState(boolean showTip, boolean immediate) {
        refreshOnVisible = showTip;
        if (immediate) {
            if (listView != null && (tabsActivity.feedSelected || CategoryCacheUtils.isCacheExpired(getAppContext(), categoryId))) {
                listView.setSelection(0);
                ((PullRefreshAndLoadMoreListView) listView).resetState();
                reloadFeed(true);
                if (showTip)
                    refreshSource = ActionType.RefreshTypes.TIP;
                    else {
                        refreshSource = ActionType.RefreshTypes.AUTO;
                    }
                // The load is reported as a reset only when the host's feed tab is not selected.
                needsReset = !tabsActivity.feedSelected;
            }
        }
    }

    @Override
    public void playChannel(int position, POChannel channel, boolean comment) {
        playChannelInDetail(position, channel, comment);
    }

    public void clearItems() {
        // Clearing initialized makes the next visible call set pendingLoad instead of loading, so
        // loading waits until onViewCreated runs again.
        items.clear();
        initialized = false;
    }

    public void markCategoryRefreshed() {
        // Stores the refresh time that CategoryCacheUtils.isCacheExpired later checks for this
        // category.
        CategoryCacheUtils.saveCacheTime(getContext(), categoryId);
    }

    @Override
    protected void onLoadFinished() {
        super.onLoadFinished();
        Logger2.error(logTag + " is first load = " + firstLoad);
        // after showing cached feeds, fetch fresh ones from the network when due
        if (needsInitialLoad) {
            needsInitialLoad = false;
            if (DateUtils.shouldRefreshRecommend() && NetworkUtils.isNetworkAvailable(getContext())) {
                forceRefresh = true;
                ((PullRefreshAndLoadMoreListView) listView).resetState();
                refreshSource = ActionType.RefreshTypes.AUTO;
                needsReset = true;
                reloadData(false);
            } else if (DateUtils.shouldRefreshRecommendOut() && NetworkUtils.isNetworkAvailable(getContext())) {
                ((PullRefreshAndLoadMoreListView) listView).resetState();
                refreshSource = ActionType.RefreshTypes.AUTO;
                needsReset = true;
                reloadData(false);
            } else if (CategoryCacheUtils.isCacheExpired(getAppContext(), categoryId) && NetworkUtils.isNetworkAvailable(getContext())) {
                ((PullRefreshAndLoadMoreListView) listView).resetState();
                refreshSource = ActionType.RefreshTypes.AUTO;
                needsReset = true;
                reloadData(false);
            }
        }
    }

    @Override
    public void hideRefreshInfo() {
        // Hides the banner immediately, without the collapse animation.
        if (refreshInfoView.getVisibility() == View.VISIBLE) {
            refreshInfoView.setVisibility(View.GONE);
            refreshInfoText.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isEnabled2() {
        // Value read in onViewCreated from the "debug_video_info" preference.
        return debugVideoInfo;
    }

    @Override
    protected boolean isAutoPlayEnabled() {
        if (getActivity() != null && getActivity() instanceof FragmentTabsActivity) {
            FragmentTabsActivity tabsActivity = (FragmentTabsActivity) getActivity();
            return tabsActivity.isFeedTabSelected();
        }
        return true;
    }

    /**
     * Animates the height from defaultHeight dp down to zero pixels and hides the banner at the
     * end. For example, 39 dp at density 2 runs from 78 px to 0 over 300 ms. It returns at once
     * when the banner is already gone.
     */
    private void collapseHeader(final View view, int animDuration, int defaultHeight) {
        if (refreshInfoView.getVisibility() == View.GONE) {
            return;
        }
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        ValueAnimator animator = ValueAnimator.ofInt(ConvertUtils.dpIntToPx(defaultHeight), 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                // Views without layout params are not resized, but they are still hidden when the
                // animation ends.
                if (layoutParams != null) {
                    layoutParams.height = value;
                    view.setLayoutParams(layoutParams);
                    view.requestLayout();
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                refreshInfoText.clearAnimation();
                refreshInfoText.setVisibility(View.GONE);
                refreshInfoView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animator.setDuration(animDuration);
        animator.start();
    }

    /**
     * Stores the item through saveNewsTop, then measures the child at index headerCount, the first
     * row below the headers among the visible children. CategoryFeedUtils.collapseView collapses
     * it over 300 ms using that row's height.
     */
    private void removeFeedItem(POFeed item) {
        CategoryFeedUtils.saveNewsTop(item, ("" + categoryId));
        int headerCount = ((PullRefreshAndLoadMoreListView)listView).getHeaderViewsCount();
        View view = listView.getChildAt(headerCount);
        int viewTop = view.getTop();
        int deleteHeight = view.getBottom() - viewTop;
        CategoryFeedUtils.collapseView(view, 300, deleteHeight, items, this);
    }

    /**
     * True only for a stored JSON with status 200 and a non-empty result list. Any parse exception
     * is printed and gives false.
     */
    private boolean hasCachedFeeds() {
        boolean result = false;
        try {
            String jsonString = PreferenceUtils.getString(getContext(), "cache_category_home",
                    "cache_category_home_id" + categoryId);
            if (StringUtils.isNotEmpty(jsonString)) {
                JSONObject json = new JSONObject(jsonString);
                int statusCode = json.optInt("status");
                if (statusCode == 200) {
                    JSONObject jsonObject = json.optJSONObject("result");
                    JSONArray jsonArray = jsonObject.optJSONArray("list");
                    if (jsonArray.length() > 0) {
                        result = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The tag must hold the item position as an Integer; anything else is ignored. Actions are
     * chosen by view id. Clicks on the SDK ad's own feeds open the ad target and report the idea
     * click instead of normal navigation.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == null || view.getTag() == null || !(view.getTag() instanceof Integer)) {
                return;
            }
            int position = (int) view.getTag();
            final POFeed feed = getItem(position);
            POChannel channel = getChannelAt(position);
            if (feed == null) {
                return;
            }
            switch (view.getId()) {
                case R.id.top_type_delete_iv:
                    // The dislike preference is tracked before the row is removed.
                    StatsTracker.getInstance().trackUserPreference(feed);
                    removeFeedItem(feed);
                    break;
                case R.id.name_info_rl:
                case R.id.title_info_ll:
                case R.id.topic_bg:
                    if (feed.isOwnnerSdkAD()){
                        SdkADUtil.openTarget(getContext(), feed.adTargetType, feed.adTargetValue);
                        SdkADUtil.reportIdeaClick(feed.poIdea);
                        return;
                    }
                    onFeedClicked(feed, 0, false);
                    StatsTracker.getInstance().trackInterventionFeed(feed);
                    break;
                case R.id.user_header_icon_a:
                case R.id.video_desc:
                    if (feed.isOwnnerSdkAD()){
                        SdkADUtil.openTarget(getContext(), feed.adTargetType, feed.adTargetValue);
                        SdkADUtil.reportIdeaClick(feed.poIdea);
                        return;
                    }
                    // Without a user id, the tap falls back to the feed's own destination.
                    if (feed == null || feed.user == null || StringUtils.isEmpty(feed.user.suid)) {
                        onFeedClicked(feed, 0, false);
                        StatsTracker.getInstance().trackInterventionFeed(feed);
                    } else {
                        goMyPage(feed.user.suid, feed.user.nickname);
                    }
                    break;
                case R.id.user_header_icon_ad:
                case R.id.user_name_ad_tv:
                    if (feed.isOwnnerSdkAD()){
                        // An ad with a known user opens the profile; without a user id it opens
                        // the ad target.
                        if (feed == null || feed.user == null || StringUtils.isEmpty(feed.user.suid)) {
                            SdkADUtil.openTarget(getContext(), feed.adTargetType, feed.adTargetValue);
                            SdkADUtil.reportIdeaClick(feed.poIdea);
                            return;
                        }
                        goMyPage(feed.user.suid, feed.user.nickname);
                        return;
                    }
                    if (feed == null || feed.user == null || StringUtils.isEmpty(feed.user.suid)) {
                        onFeedClicked(feed, 0, false);
                        StatsTracker.getInstance().trackInterventionFeed(feed);
                    } else {
                        goMyPage(feed.user.suid, feed.user.nickname);
                    }
                    break;
                case R.id.category_videoad_bottom:
                    if (feed.isOwnnerSdkAD()){
                        SdkADUtil.openTarget(getContext(), feed.adTargetType, feed.adTargetValue);
                        SdkADUtil.reportIdeaClick(feed.poIdea);
                        return;
                    }
                    onFeedClicked(feed, 0, false);
                    break;
                case R.id.list_ripple_holder:
                case R.id.content:
                case R.id.video_top_layout:
                case R.id.video_des:
                case R.id.video_bottom_layout:
                    // Blank-area taps are tracked with the channel ids and then play the video.
                    StatsTracker.getInstance().trackBlankAreaClick(channel.scid, channel.contentId, channel.impressionId);
                    playChannel(position, channel, false);
                    break;
                case R.id.nickname:
                case R.id.user_header_icon_bg:
                case R.id.user_header_icon:
                    if (channel == null) {
                        return;
                    }
                    goMyPage(channel.suid, channel.nick);
                    break;
                case R.id.new_top_click_rl:
                    StatsTracker.getInstance().trackInterventionFeed(feed);
                    // Only this case passes the real position to onFeedClicked; the other calls
                    // pass 0.
                    onFeedClicked(feed, position, false);
                    break;
                case R.id.topic_layout:
                case R.id.forward_text:
                        playChannel(position, channel, false);
                    break;
                case R.id.comment_layout:
                    // Comment taps are tracked and open play with the comment flag set.
                    StatsTracker.getInstance().trackCommentClick(channel.scid, channel.contentId, channel.impressionId);
                    playChannel(position, channel, true);
                    break;
                case R.id.forward_nickname:
                case R.id.forward_icon:
                    // Returns when the forwarded user is missing at any level.
                    if (channel == null || channel.forward == null || channel.forward.user == null) {
                        return;
                    }
                    goMyPage(channel.forward.user.suid, channel.forward.user.nickname);
            }
        }
    };

    /**
     * Selecting a different item from the one playing releases the player; reselecting the playing
     * item leaves it running.
     */
    private MoreMenuClickListener.MenuItemListener scrollListener = new MoreMenuClickListener.MenuItemListener() {
        @Override
        public void onItemSelected(int itemPosition) {
            if (itemPosition != playPosition) {
                releasePlayer();
            }
        }
    };

    private void openVideoDetail(POChannel channel) {
        VideoDetailActivity1.launchByScid(getActivity(), channel.scid);
    }

    @Override
    public NotLikeDialog.OnNotLikeSelectedListener getOptionsDialog() {
        return this;
    }
    @Override
    public void onPause() {
        super.onPause();
        Log.e("PreloadManager"," onpause>isvisible:"+getUserVisibleHint());
    }
    @Override
    public void onStop() {
        super.onStop();
        // Preloading is cancelled only while this fragment is the visible one.
        if (videoPreloader != null && getUserVisibleHint()) {
            videoPreloader.cancelPreload();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // Preloading is recalculated only when scrolling comes to rest.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            updateListFooter(false);
        }
    }

    /**
     * Drives video preloading from the first visible row. The header count, which includes the
     * banner, lets the preloader map rows to items. A refresh resets the preloader first, and
     * preloading runs only when the preloader allows it and Wi-Fi is available.
     */
    public void updateListFooter(boolean isRefresh) {
        if (videoPreloader != null) {
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int headerViewsCount = ((ListView)listView).getHeaderViewsCount();
            if (isRefresh){
                videoPreloader.reset();
            }
            if (videoPreloader.canPreload(getContext()) && NetworkUtils.isWifiAvailable(getContext())) {
                videoPreloader.preload(firstVisiblePosition, headerViewsCount, items);
            } else {
                Log.e("PreloadManager", " preload plugin unavailable!!");
            }
        }
    }
}
