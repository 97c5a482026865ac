/*
 * Shows one category of a home feed as a pull-to-refresh list whose rows each hold two POFeed
 * items (a PODoubleFeed), with a banner header driven by FeedBannerController. A refresh or
 * load-more reaches loadPage, which serves the first load (or the load after an error) from a
 * cached JSON string in preferences and otherwise fetches from HomeFeedLoader through
 * loadFeedsWithAds, optionally mixing in SDK ads, trimming to an even count and pairing items into
 * rows. onLoadResult updates visibility and rebuilds a flat copy of all items, and getView binds
 * each row's left and right slot by feed type. Each slot carries a flat index tag (row*2 or
 * row*2+1) that the click handlers decode back to a row and slot before routing by feed.type.
 * Lifecycle callbacks start and stop banner video and auto-scroll, and an EventBus subscription,
 * live between onStart and onStop, patches like state on matching channels.
 */
package com.yixia.videoeditor.home.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.sdk.model.AdSize;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.api.result.FeedResult;
import com.yixia.videoeditor.base.common.helper.DeepLinkHandler;
import com.yixia.videoeditor.base.common.helper.ToastUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.utils.DateUtils;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.detail.ui.VideoDetailActivity1;
import com.yixia.videoeditor.home.feed.HomeFeedLoader;
import com.yixia.videoeditor.home.feed2.FeedViewHolder;
import com.yixia.videoeditor.message.ui.CategoryActivity;
import com.yixia.videoeditor.my.ui.MyPage;
import com.yixia.videoeditor.my.ui.SimpleWebView;
import com.yixia.videoeditor.po.POCategory;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.PODoubleFeed;
import com.yixia.videoeditor.po.POFeed;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.po.PraiseEBEntity;
import com.yixia.videoeditor.po.Version;
import com.yixia.videoeditor.ui.FragmentTabsActivity;
import com.yixia.videoeditor.ui.base.widget.PagePullFragment;
import com.yixia.videoeditor.ui.find.FindCategoryActivity;
import com.yixia.videoeditor.ui.find.InternalBrowserActivity;
import com.yixia.videoeditor.ui.find.MasterRankingActivity;
import com.yixia.videoeditor.ui.find.TopicCollectionActivity;
import com.yixia.videoeditor.ui.find.topic.TopicActivity3;
import com.yixia.videoeditor.ui.helper.EmoticonHelper;
import com.yixia.videoeditor.ui.helper.EventReporter;
import com.yixia.videoeditor.ui.home.ads.AdLoader;
import com.yixia.videoeditor.ui.home.ads.IndexedAdFeedAdapter;
import com.yixia.videoeditor.ui.home.ads.SdkADUtil;
import com.yixia.videoeditor.ui.home.ads.SdkAdLoader;
import com.yixia.videoeditor.ui.reward.RewardDetailAvtivity2;
import com.yixia.videoeditor.ui.reward.RewardforSystemAvtivity;
import com.yixia.videoeditor.ui.view.listview.PullRefreshAndLoadMoreListView;
import com.yixia.videoeditor.ui.yizhibo.DirectSeedingActivity;
import com.yixia.videoeditor.videoplay.utils.FeedViewHelper;
import com.yixia.widget.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class HomeFeedFragment extends PagePullFragment<PODoubleFeed> implements FeedBannerController.FeedClickListener {
    private static String TAG = "[FragmentFeed]";
    private boolean initialized = false;
    private View bottomLine;
    private LayoutInflater inflater;

    /**
     * Parcelable category taken from the arguments; when present it also supplies categoryId and
     * categoryName, and its ad config decides whether SDK ads are loaded on refresh.
     */
    protected POCategory category;
    /**
     * Forces the next refresh to request page 1; set by refreshIfCached and cleared again in
     * onLoadResult.
     */
    private boolean refreshing = false;
    /**
     * Server page number passed to HomeFeedLoader.loadFeed; refresh resets it to 1 on the first
     * load or a forced refresh and advances it by one on every other refresh.
     */
    private int page = 1;
    /**
     * Flat list of every POFeed in the current rows, left slot before right slot, rebuilt from
     * items after each load result.
     */
    private List<POFeed> feedList;
    /**
     * Set by updateListFooter; refresh shows the hot-recommend view only while this is true, the
     * fragment is visible and it is hosted in FragmentTabsActivity.
     */
    private boolean scrollToTop;
    private Version version;
    /**
     * Hot word fetched once through HttpUtils during a refresh and stored in preferences under
     * "HotWord".
     */
    private String hotWord;// 发现页热词
    /**
     * Stays -1 when the fragment has no arguments; it is passed to the banner controller and the
     * SDK ad loader, and onLoadResult compares it against -2 before restarting auto-scroll.
     */
    protected int categoryId = -1;
    private FragmentTabsActivity tabsActivity;
    /**
     * Mirrors the last value given to setUserVisibleHint; refresh and onLoadResult read it before
     * touching the hosting activity's hot-recommend view.
     */
    private boolean visibleToUser3;
    /**
     * Controller for the list header banner; it owns the banner feeds list, auto-scroll and banner
     * video playback, and this fragment replaces its feeds whenever a load returns banners.
     */
    protected FeedBannerController feedAdapter;
    protected String categoryName;
    /**
     * Network loader for feed pages, created in onViewCreated, so loadFeedsWithAds depends on the
     * view having been created first.
     */
    private HomeFeedLoader feedApi;

    /**
     * Copied from the most recent network FeedResult in loadFeedsWithAds; cached results do not
     * change it.
     */
    public String reid;
    public String bucket;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; all setup that needs views and arguments happens in
        // onViewCreated.
        return inflater.inflate(R.layout.feed, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Null when the host is not a FragmentTabsActivity; every later use of tabsActivity checks
        // for null, so the fragment still works in other hosts.
        this.tabsActivity = getActivity() != null && getActivity() instanceof FragmentTabsActivity ? (FragmentTabsActivity) getActivity() : null;
        feedApi = new HomeFeedLoader();
        Logger2.debug(TAG + " onViewCreated");
        inflater = LayoutInflater.from(getActivity());
        // A parcelable category wins over the plain extras; without it, Bundle.getInt returns 0
        // when "categoryId" is absent, so a missing id becomes 0 rather than the field default of
        // -1.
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
        Logger2.error("FragmentFeed categoryId:" + categoryId);
        if (categoryId < 0) {
        }
        bottomLine = view.findViewById(R.id.search_bottom_line);

        // The fragment passes itself as the FeedClickListener, so taps on banner items arrive in
        // onFeedClick.
        feedAdapter = new FeedBannerController(getContext(), categoryId,2, this);
        // Views the controller tags with a POFeed are routed through itemClickListener, which
        // opens channels by scid rather than by channel object.
        feedAdapter.setClickListener(itemClickListener);

        // Tapping the empty-state view retries: it hides itself, shows the loading view and starts
        // a full refresh.
        noDataView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                noDataView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                refresh();
            }
        });

        // The banner view becomes a ListView header, so it sits above the paired feed rows and
        // scrolls with them.
        View headerView = feedAdapter.createView();
        ((ListView) listView).addHeaderView(headerView);
        // The first load starts as soon as the view exists; with firstLoad set it is answered from
        // the cache when one is stored.
        refresh();

    }

    /**
     * Row selection is not used; each slot gets its own click listeners in getView instead.
     */
    @Override
    protected void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    /**
     * Set in onPause so that onResume restarts banner video and auto-scroll only after a real
     * pause, not on the first resume.
     */
    private boolean pausedFlag;

    @Override
    public void onResume() {
        super.onResume();
        Logger2.debug(TAG + " onResume");
        // resume banner video
        try {
            // Clearing the flag first means a second onResume without a pause in between does not
            // restart playback again; any exception from the banner is swallowed.
            if (feedAdapter != null && pausedFlag) {
                pausedFlag = false;
                feedAdapter.playCurrentBannerVideo();
                feedAdapter.startAutoScroll();
            }
        } catch (Exception e) {

        }
    }

    // channel used as the paging anchor: first item on refresh, last item otherwise
    private POChannel isNetworkReady() {
        POChannel poChannel = null;
        // With no rows the result is null, so loadFeedsWithAds sends an empty scid and a lastTime
        // of 0.
        if (items != null && items.size() > 0) {
            if (isRefreshing) {
                // On refresh the anchor is the left slot of the first row; this method does not
                // check poFeed1 or its channel for null here.
                poChannel = items.get(0).poFeedDoubleArr.poFeed1.channel;
            } else {
                int aa = items.size() - 1;
                if (aa < items.size()) {
                    PODoubleFeed mPODoubleFeed = items.get(aa);
                    if (mPODoubleFeed != null) {
                        // For load-more the last row's right slot is preferred when it is a
                        // channel item; otherwise the left slot's channel is used. Example: last
                        // row [channel A, channel B] yields B, [channel A, topic X] yields A.
                        if (mPODoubleFeed.poFeedDoubleArr.poFeed2 != null && mPODoubleFeed.poFeedDoubleArr.poFeed2.type.equals("channel")) {
                            POChannel po2 = mPODoubleFeed.poFeedDoubleArr.poFeed2.channel;
                            if (po2 == null) {
                                poChannel = null;
                            } else {
                                poChannel = po2;
                            }
                        } else {
                            POChannel po1 = mPODoubleFeed.poFeedDoubleArr.poFeed1.channel;
                            if (po1 != null) {
                                poChannel = po1;
                            }
                        }
                    } else {
                        aa = items.size();
                        if (aa < items.size()) {
                            PODoubleFeed mPODoubleFeed_ = items.get(aa - 1);
                            if (mPODoubleFeed_.poFeedDoubleArr.poFeed2 != null && mPODoubleFeed_.poFeedDoubleArr.poFeed2.type.equals("channel")) {
                                POChannel po2_2 = mPODoubleFeed_.poFeedDoubleArr.poFeed2.channel;
                                if (po2_2 != null) {
                                    poChannel = po2_2;
                                }
                            } else {
                                POChannel po1_1 = mPODoubleFeed_.poFeedDoubleArr.poFeed1.channel;
                                if (po1_1 != null) {
                                    poChannel = po1_1;
                                }
                            }
                        }
                    }
                }
            }
        }
        return poChannel;
    }

    /**
     * Builds the next list of rows from the network; it returns null when the fetch yields no
     * FeedResult or anything inside throws, since the catch below swallows every exception.
     */
    private List<PODoubleFeed> loadFeedsWithAds() throws Exception {
        try {
            AdLoader adLoader = null;
            // SDK ads are requested only on refresh, only when the ad SDK reports availability,
            // and only when the category carries an ad config, so load-more pages never get new
            // SDK ads.
            if (SdkADUtil.getInstance().getAdAvailable() && isRefreshing && category != null && category.ad != null) {
                AdLoader adLoaders = new SdkAdLoader<>(new IndexedAdFeedAdapter());
                // Requests the banner and extend ad slots at the two sizes shown for this
                // category; the loader is later used to filter banners and insert ads into the
                // video list.
                adLoaders.loadAds(getAppContext(), category.ad.getAndroid().banner, category.ad.getAndroid().extend,
                        AdSize.create(750, 380), AdSize.create(480, 480), false, categoryId);
                adLoader = adLoaders;
            }
            // Refresh sends an empty scid and a lastTime of 0; only load-more anchors the request
            // on the channel picked by isNetworkReady.
            String scid = "";
            long lastTime = 0;
            POChannel chan = isNetworkReady();
            if (chan != null && !isRefreshing) {
                lastTime = chan.lastTime;
                scid = chan.scid;
            }
            FeedResult feedRessult = feedApi.loadFeed(getContext(), scid, lastTime, page, pageIndex);

            // An odd-sized server list loses its last item so every row can be filled; for example
            // 7 items become 6 and form 3 rows.
            if (feedRessult != null && feedRessult.result.size() > 0 && feedRessult.result.size() % 2 != 0) {
                feedRessult.result.remove(feedRessult.result.size() - 1);
            }

            if (feedRessult != null) {
                List<POFeed> videoList = feedRessult.result;
                List bannerList = feedRessult.resultBanner;
                reid = feedRessult.reid;
                bucket = feedRessult.bucket;

                // reset comes before filtering and insertion; prepareAds may change the count of
                // the video list, which is why trimToEvenCount runs again afterwards.
                if (adLoader != null) {
                    adLoader.reset();
                    bannerList = adLoader.filterAds(bannerList);
                    videoList = adLoader.prepareAds(feedRessult.result);
                }

                // Banners are replaced only when the response carries some, so an empty banner
                // list keeps the current header; auto-scroll is stopped before the feeds field is
                // swapped and restarted after.
                if (bannerList != null && bannerList.size() > 0) {
                    feedAdapter.stopAutoScroll();
                    feedAdapter.feeds = bannerList;
                    feedAdapter.startAutoScroll();

                }

                videoList = trimToEvenCount(videoList);

                List<PODoubleFeed> doubleList = new ArrayList<>();
                PODoubleFeed doubleFeed = null;
                PODoubleFeed.POFeedArr poDoubleFeedArr = null;

                // Even indexes start a new row in the left slot, odd indexes fill the right slot
                // and commit the row. Example: items [a, b, c, d] become rows [a, b] and [c, d].
                for (int i = 0; i < videoList.size(); i++) {
                    if (i % 2 == 0) {
                        doubleFeed = new PODoubleFeed();
                        poDoubleFeedArr = doubleFeed.new POFeedArr();
                    }

                    if (i % 2 == 1) {
                        poDoubleFeedArr.poFeed2 = videoList.get(i);
                    } else {
                        poDoubleFeedArr.poFeed1 = videoList.get(i);
                    }

                    if (i != 0 && i % 2 == 1) {
                        doubleFeed.poFeedDoubleArr = poDoubleFeedArr;
                        doubleList.add(doubleFeed);
                    }

                    // For an odd-length list the last row, holding only the left slot, is appended
                    // at the end; getView hides the right slot when poFeed2 is null.
                    if (i == videoList.size() - 1 && videoList.size() % 2 != 0) {
                        doubleFeed.poFeedDoubleArr = poDoubleFeedArr;
                        if (doubleList != null && doubleList.size() != 0) {
                            doubleList.add(doubleList.size(), doubleFeed);
                        } else {
                            doubleList.add(0, doubleFeed);
                        }
                    }
                }
                return doubleList;
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Trims in place and returns the same list reference; null and empty lists pass through
     * unchanged. Example: 5 items become 4, dropping the last.
     */
    private List<POFeed> trimToEvenCount(List<POFeed> videoList) {
        if (videoList != null) {
            if (videoList != null && videoList.size() > 0 && videoList.size() % 2 != 0) {
                videoList.remove(videoList.size() - 1);
            }
        }
        return videoList;
    }

    @Override
    protected List<PODoubleFeed> loadPage(int page, int pageIndex) throws Exception {
        FeedResult feedRessult = null;

        if (isRefreshing) {
            // The hot word is fetched on refresh only while HttpUtils.hotWordLoaded is false, and
            // the literal "error" result is not stored, keeping any earlier saved word.
            if (NetworkUtils.isNetworkAvailable(getActivity()) && !HttpUtils.hotWordLoaded) {
                hotWord = HttpUtils.getHotWord();
                if (!StringUtils.equals(hotWord, "error")) {
                    PreferenceUtils.putString(getActivity(), "HotWord", "HotWord", hotWord);
                }
            }
        }

        List<PODoubleFeed> doubleList = null;
        // The cache answers the first load and any load that follows an error message; on a cache
        // miss the method falls through to the network path below.
        if (firstLoad || StringUtils.isNotEmpty(errorMessage)) {
            feedRessult = loadCachedResult();
            if (feedRessult != null) {

                // Cached banners replace the header's feeds the same way as network banners, with
                // auto-scroll stopped around the swap.
                if (feedRessult.resultBanner != null && feedRessult.resultBanner.size() > 0) {
                    feedAdapter.stopAutoScroll();
                    feedAdapter.feeds = feedRessult.resultBanner;
                    feedAdapter.startAutoScroll();
                }

                // This local feedList shadows the field of the same name; the field itself is
                // rebuilt in onLoadResult.
                List<POFeed> feedList = trimToEvenCount(feedRessult.result);

                doubleList = new ArrayList<>();
                PODoubleFeed doubleFeed = null;
                PODoubleFeed.POFeedArr poDoubleFeedArr = null;

                // Same pairing as in loadFeedsWithAds: even index opens a row in the left slot,
                // odd index fills the right slot and commits it.
                for (int i = 0; i < feedList.size(); i++) {
                    if (i % 2 == 0) {
                        doubleFeed = new PODoubleFeed();
                        poDoubleFeedArr = doubleFeed.new POFeedArr();
                    }

                    if (i % 2 == 1) {
                        poDoubleFeedArr.poFeed2 = feedList.get(i);
                    } else {
                        poDoubleFeedArr.poFeed1 = feedList.get(i);
                    }

                    if (i != 0 && i % 2 == 1) {
                        doubleFeed.poFeedDoubleArr = poDoubleFeedArr;
                        doubleList.add(doubleFeed);
                    }

                    if (i == feedList.size() - 1 && feedList.size() % 2 != 0) {
                        doubleFeed.poFeedDoubleArr = poDoubleFeedArr;
                        if (doubleList != null && doubleList.size() != 0) {
                            doubleList.add(doubleList.size(), doubleFeed);
                        } else {
                            doubleList.add(0, doubleFeed);
                        }
                    }
                }
                return doubleList;
            }
        }

        // Reached when neither cache condition holds or no cached JSON exists.
        doubleList = loadFeedsWithAds();

        return doubleList;
    }

    /**
     * Reads the home page JSON stored under "cache_homepage" and parses it into a FeedResult; an
     * empty or missing string returns null and leaves loadedFromCache unchanged.
     */
    private FeedResult loadCachedResult() {
        FeedResult feedRessult = null;
        try {
            String cacheKey = "cache_homepage";
            String json = PreferenceUtils.getString(cacheKey, "");
            if (StringUtils.isNotEmpty(json)) {
                JSONObject jsonResp = new JSONObject(json);
                if (feedRessult == null) {
                    feedRessult = new FeedResult();
                }
                // If parse throws, the FeedResult already created is still returned after the
                // stack trace is printed, and loadedFromCache is not set.
                feedRessult.parse(jsonResp);
                // Marks the list as cache-filled so refreshIfCached later replaces it with network
                // data.
                loadedFromCache = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return feedRessult;
    }

    // set once the list was filled from the cached home page
    boolean loadedFromCache = false;

    @Override
    protected void onLoadResult(List<PODoubleFeed> result, String message) {
        super.onLoadResult(result, message);
        if (visibleToUser3 && tabsActivity != null) {
            tabsActivity.setHotRecommendVisible(false);
        }

        if (getActivity() != null && isAdded()) {
            // A non-empty result shows the list; an empty result switches to the empty view only
            // when no rows exist at all, so an empty load-more page keeps the current rows on
            // screen.
            if (result != null && result.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
            } else {
                if (items == null || (items != null && items.size() <= 0)) {
                    listView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                }
            }
            if (refreshing) {
                refreshing = false;
            }
            // loadEnded is cleared and banner caching is enabled before the banner controller
            // refreshes its header.
            loadEnded = false;
            feedAdapter.cacheEnabled = true;
            feedAdapter.refresh();

            // Auto-scroll is restarted here only when there is more than one banner, the category
            // id is -2 and page has moved past 1.
            if (feedAdapter != null && feedAdapter.feeds != null && feedAdapter.feeds.size() > 1 && categoryId == -2 && page > 1) {
                feedAdapter.startAutoScroll();
            }
        }

        // The flat list follows row order with left before right and skips null slots. Example:
        // rows [A, B] and [C, null] give [A, B, C].
        List<PODoubleFeed> list = this.items;

        if (feedList != null && feedList.size() > 0) {
            feedList.clear();
        }

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                POFeed po1 = list.get(i).poFeedDoubleArr.poFeed1;
                POFeed po2 = list.get(i).poFeedDoubleArr.poFeed2;

                // The first row after creating the list uses add(0, ...) which, on an empty list,
                // is the same as appending.
                if (feedList == null) {
                    feedList = new ArrayList<>();
                    if (po1 != null) {
                        feedList.add(0, po1);
                    }
                    if (po2 != null) {
                        feedList.add(feedList.size(), po2);
                    }
                } else {
                    if (po1 != null) {
                        feedList.add(feedList.size(), po1);
                    }
                    if (po2 != null) {
                        feedList.add(feedList.size(), po2);
                    }
                }
            }
        }
    }

    @Override
    protected void loadNextPage() {
        super.loadNextPage();
        EventReporter.reportFeedTabClick(getActivity(), categoryName);
    }

    @Override
    public void refresh() {
        super.refresh();
        if (scrollToTop && visibleToUser3 && tabsActivity != null) {
            tabsActivity.setHotRecommendVisible(true);
        }

        // Auto-scroll stays stopped until a load swaps in banners or onLoadResult restarts it.
        if (feedAdapter != null) {
            feedAdapter.stopAutoScroll();
        }
        EventReporter.reportFeedTabClick(getActivity(), categoryName);
        // On the first load or a forced refresh the page resets to 1; otherwise each refresh
        // advances it, so three ordinary pull refreshes after the first load request pages 2, 3
        // and 4.
        if (isRefreshing) {
            if (firstLoad || refreshing) {
                page = 1;
            } else {
                page++;
            }
        }
    }

    @Override
    protected void onLoadFinished() {
        super.onLoadFinished();
        refreshIfCached();

        if (items != null && items.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only while firstLoad still holds, the network is available and the rows came from the cache,
     * it forces a page-1 refresh through the refreshing flag.
     */
    public void refreshIfCached() {
        if (isAdded() && getActivity() != null) {
            if (firstLoad && NetworkUtils.isNetworkAvailable(getActivity()) && loadedFromCache) {
                refreshing = true;
                page = 1;
                refresh();
            }
        }
    }

    /**
     * Opens the video detail screen from the channel object of a grid item, after logging the type
     * and reporting the navigation.
     */
    protected void openFeed(POFeed feed, int position) {
        if (feed != null) {
            Logger2.error(TAG + " type=" + feed.type);
            EventReporter.reportGoDetailFromHome(getActivity(), categoryName);
            VideoDetailActivity1.launch(getActivity(), feed.channel, false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visibleToUser3 = isVisibleToUser;

        if (feedAdapter != null) {
            feedAdapter.setVersion(getActivity(), version);
        }

        if (feedAdapter != null) {
            // Becoming visible resumes the current banner video; becoming hidden pauses all banner
            // videos and hides the host's hot-recommend view.
            if (isVisibleToUser) {
                // automatically play banner video
                feedAdapter.playCurrentBannerVideo();
            } else {
                feedAdapter.pauseBannerVideos();
                if (tabsActivity != null) {
                    tabsActivity.setHotRecommendVisible(false);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (feedAdapter != null) {
                pausedFlag = true;
                feedAdapter.pauseBannerVideos();
                feedAdapter.stopAutoScroll();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Routes a click by the feed's type string; an empty type, "room" and any unlisted type do
     * nothing, and nothing happens once the fragment is detached.
     */
    private void handleFeedClick(POFeed feed, int position, boolean openChannel) {
        if (isAdded() && getActivity() != null) {
            if (feed != null) {
                Intent intent = new Intent();
                if (feed != null && !StringUtils.isEmpty(feed.type)) {
                    if (feed.type.equals("mouth_list")) {
                        // 吐口榜
                        Intent intentMasterRanking = new Intent(getActivity(), MasterRankingActivity.class);
                        startActivity(intentMasterRanking);
                    } else if (feed.type.equals("local_url")) {
                        // "local_url" reopens FragmentTabsActivity with a VIEW intent carrying the
                        // feed URL as data, so that activity decides what to show.
                        Intent intent1 = new Intent(getActivity(), FragmentTabsActivity.class);
                        intent1.setData(Uri.parse(feed.url));
                        intent1.setAction(Intent.ACTION_VIEW);
                        startActivity(intent1);
                    } else if (feed.type.equals("out_url")) {
                        if (StringUtils.isNotEmpty(feed.url)) {
                            // External links open only for http or https URLs, after
                            // DeepLinkHandler appends a token; other schemes are silently ignored.
                            if (feed.url.startsWith("http://") || feed.url.startsWith("https://")) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DeepLinkHandler.appendToken(feed.url))));
                            }
                        }
                    } else if (feed.type.equals("0")) {
                        Intent intentDirectSeeding = new Intent(getActivity(), DirectSeedingActivity.class);
                        startActivity(intentDirectSeeding);
                    } else if (feed.type.equals("room")) {
                    } else if (feed.type.equals("topic")) { // 活动
                        if (feed.topic != null) {
                            // Collection topics go to TopicCollectionActivity with the topic's
                            // topic field as name; other topics go through openTopicActivity,
                            // which uses the title field instead.
                            if (feed.topic.isCollection) {// 是否合辑
                                EventReporter.reportTopicCollectionClick(getActivity());
                                intent.putExtra("stpId", feed.topic.stpid);
                                intent.putExtra("stpName", feed.topic.topic);
                                intent.setClass(getActivity(), TopicCollectionActivity.class);
                                getActivity().startActivity(intent);
                            } else {
                                openTopicActivity(feed);
                            }
                        }
                    } else if (feed.type.equals("user")) {// 用户
                        if (feed.user != null) {
                            intent.putExtra("suid", feed.user.suid);
                            intent.setClass(getActivity(), MyPage.class);
                            startActivity(intent);
                        }
                    } else if (feed.type.equals("category")) {// 分类
                        // Category items with a categoryId of 0 or below are ignored.
                        if (feed.categoryId > 0) {
                            intent.putExtra(FindCategoryActivity.EXTRA_CATEGORY_ID, feed.categoryId);
                            intent.setClass(getActivity(), CategoryActivity.class);
                            startActivity(intent);
                        }
                    } else if (feed.type.equals("sub_topic")) {// 二级话题
                        openTopicActivity(feed);
                    } else if (feed.type.equals("sina_ad")) {
                        if (feed.sinaAd != null) {
                            intent.putExtra("url", feed.sinaAd.url);
                            intent.putExtra("hasBottomBar", true);
                            intent.setClass(getActivity(), SimpleWebView.class);
                            startActivity(intent);
                        }
                    } else if (feed.type.equals("reward_list")) {
                        intent.setClass(getActivity(), RewardforSystemAvtivity.class);
                        startActivity(intent);
                    } else if (feed.type.equals("reward")) {
                        // Reward items without a reward id do nothing; "reward_list" opens its
                        // screen without any extras.
                        if (StringUtils.isNotEmpty(feed.rewardId)) {
                            Intent i = new Intent(getActivity(), RewardDetailAvtivity2.class);
                            i.putExtra("rewardID", feed.rewardId);
                            startActivity(i);
                        }
                    } else if (feed.type.equals("in_url")) {
                        if (StringUtils.isNotEmpty(feed.url)) {
                            intent.putExtra("url", feed.url);
                            intent.putExtra("needRefresh", true);
                            intent.setClass(getActivity(), InternalBrowserActivity.class);
                            startActivity(intent);
                        }

                    } else if (feed.type.equals("channel") || feed.type.equals("forward")) {
                        // openChannel is true for banner clicks, which open the detail screen by
                        // scid; grid clicks pass false and go through openFeed with the channel
                        // object.
                        if (openChannel) {
                            if (feed != null && feed.channel != null) {
                                VideoDetailActivity1.launchByScid(getActivity(), feed.channel.scid);
                            }
                        } else {
                            openFeed(feed, position);
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the plain topic screen with the topic id and its title; it does nothing when the feed
     * has no topic.
     */
    private void openTopicActivity(POFeed feed) {
        if (feed != null && feed.topic != null) {
            Intent intent = new Intent();
            intent.putExtra("stpId", feed.topic.stpid);
            intent.putExtra("stpName", feed.topic.title);
            intent.setClass(getActivity(), TopicActivity3.class);
            startActivity(intent);
        }
    }

    /**
     * Handles taps on views tagged with a POFeed, such as banner items; offline taps only show a
     * network error toast.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                if (v.getTag() instanceof POFeed) {
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        ToastUtils.showNetworkErrorToast();
                    } else {
                        POFeed mPOFeed = (POFeed) v.getTag();
                        // SDK ads bypass type routing: the ad target opens and the click is
                        // reported; everything else opens with openChannel set to true.
                        if (mPOFeed.isOwnnerSdkAD()) {
                            SdkADUtil.openIdeaTarget(getContext(), mPOFeed.sdkAd);
                            SdkADUtil.reportIdeaClick(mPOFeed.sdkAd);
                        } else {
                            boolean openChannel = true;
                            if (mPOFeed != null) {
                                handleFeedClick(mPOFeed, 0, openChannel);
                                if (v.getTag(R.id.banner_img) != null) {
                                    Integer bannerPosition = (Integer) v.getTag(R.id.banner_img);
                                    if (bannerPosition > 0) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeedViewHolder holder = null;
        if (convertView == null && inflater != null) {
            convertView = inflater.inflate(R.layout.video_double_item, null);
            holder = new FeedViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FeedViewHolder) convertView.getTag();
        }
        PODoubleFeed doubleFeed = getItem(position);
        for (int i = 0; i < 2 * 1; i++) {
            int index = position * 2 + i;
            holder.smallItem.setTag(position * 2);
            holder.icon.setTag(position * 2);

            holder.smallItemRight.setTag(position * 2 + 1);
            holder.iconRight.setTag(position * 2 + 1);

            switch (i) {
                case 0:
                    POFeed poFeed1 = doubleFeed.poFeedDoubleArr.poFeed1;
                    bindMainItem(poFeed1, position, index, holder);
                    break;
                case 1:
                    POFeed poFeed2 = doubleFeed.poFeedDoubleArr.poFeed2;
                    // A missing right item makes the right slot INVISIBLE rather than GONE, so the
                    // left slot keeps its half-width place.
                    if (poFeed2 == null) {
                        holder.smallItemRight.setVisibility(View.INVISIBLE);
                        continue;
                    } else {
                        holder.smallItemRight.setVisibility(View.VISIBLE);
                        bindSecondaryItem(poFeed2, position, index, holder);
                    }
                    break;
            }
        }

        // Listeners are set again on every bind; cover taps resolve through getVideoTag and avatar
        // taps through getTitleFromTag, both decoding the index tag set above.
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

        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTitleFromTag(v);
            }
        });

        holder.iconRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTitleFromTag(v);
            }
        });

        feedUtils.setItemViewColor(holder);
        feedUtils.setItemViewColor2(holder);

        return convertView;
    }

    /**
     * Channel items in the left slot show the like count and avatar block and hide the topic text
     * before FeedViewHelper fills in the channel data.
     */
    protected void bindChannelItem(POFeed feed, int position, int index, FeedViewHolder holder) {
        holder.likeCountText.setVisibility(View.VISIBLE);
        holder.iconLayout.setVisibility(View.VISIBLE);
        holder.topicText.setVisibility(View.GONE);

        FeedViewHelper.bindFeedItemMain(getActivity(), holder, feed.channel);
    }

    /**
     * Right-slot twin of bindChannelItem, working on the Right views.
     */
    protected void bindChannelItemSecondary(POFeed feed, int position, int index, FeedViewHolder holder) {
        holder.likeCountRight.setVisibility(View.VISIBLE);
        holder.iconLayoutRight.setVisibility(View.VISIBLE);
        holder.topicTextRight.setVisibility(View.GONE);

        FeedViewHelper.bindFeedItemSecondary(getActivity(), holder, feed.channel);
    }

    /**
     * Binds one left-slot item in three steps: reset views that a recycled row may carry, set
     * per-type visibility, then fill content for the first matching branch in this order: channel,
     * forward, SDK ad, plain ad, sub topic, live, and everything else.
     */
    protected void bindMainItem(POFeed feed, int position, int index, FeedViewHolder holder) {
        if (getActivity() == null || feed == null || holder == null) {
            return;
        }

        FeedViewHelper.setCornerIcon(holder.recommendIcon, feed.sign);//right top icon

        holder.hotRecommend.setBackgroundResource(0);
        holder.hotRecommend.setText("");
        holder.cover.setVisibility(View.VISIBLE);// cover是封面
        holder.recommendIcon.setVisibility(View.VISIBLE);

        updateMainVisibility(holder, feed);

        if (feed.type.equals("channel")) {// 视频类
            bindChannelItem(feed, position, index, holder);
            FeedViewHelper.resizeAvatarSquare(getActivity(), holder.cover, feed.channel.video_w, feed.channel.video_h);
        } else if (feed.type.equals("forward")) {// 转发
            // A forward item without a full channel-forward-user chain gets only the visibility
            // settings; its content stays as the recycled row left it.
            if (feed != null && feed.channel != null && feed.channel.forward != null && feed.channel.forward.user != null) {
                POUser user = feed.channel.forward.user;
                // The forward author's avatar, badge, forward text and nickname fill the slot,
                // with an empty description string.
                fillMainItem(holder, user.icon, user.talent_v, user.sinaV, feed.channel.forward.forwardText, user.nickname, feed.channel.like_count, feed.channel.isGood(), feed.channel.getPic(), feed.channel.video_w, feed.channel.video_h, "");
                FeedViewHelper.resizeAvatarSquare(getActivity(), holder.cover, feed.channel.video_w, feed.channel.video_h);
            }
        } else if (feed.isOwnnerSdkAD()) {// SdkAd
            SdkADUtil.setCornerIcon(holder.recommendIcon, feed.sdkAd);
            SdkADUtil.reportIdeaExposure(feed.sdkAd);
            FeedViewHelper.resizeAvatarSquare(getActivity(), holder.cover, 480, 480);
            if (feed.sdkAd != null) {
                if (StringUtils.isNotEmpty(feed.sdkAd.getSourceImgUrl())) {
                    ImageLoader.displayImage(holder.cover, Uri.parse(feed.sdkAd.getSourceImgUrl()));
                }
                holder.desText.setText(feed.sdkAd.getIdeaTitle());
                holder.adTopicText.setText(feed.sdkAd.getDescribe());
                holder.adTopicText.setTextSize(11);
                holder.adTopicText.setTextColor(getActivity().getResources().getColor(R.color.second_text_color));
                holder.adTopicText.setVisibility(View.VISIBLE);
                holder.iconLayout.setVisibility(View.GONE);

                // The ad label shows only for isad == 1; otherwise it stays hidden from
                // updateMainVisibility, which hid it for SDK ads.
                if (feed.isad == 1) {// 广告
                    holder.adRightWord.setVisibility(View.VISIBLE);
                    holder.adRightWord.setText(getActivity().getResources().getString(R.string.adver));
                    holder.adRightWord.setBackground(getActivity().getResources().getDrawable(R.drawable.topic_btn_gray));
                }
            }
        } else if (feed.ad) {
            if (StringUtils.isNotEmpty(feed.img)) {
                ImageLoader.displayImage(holder.cover, Uri.parse(feed.img));
            }
            FeedViewHelper.resizeAvatarSquare(getActivity(), holder.cover, feed.channel.video_w, feed.channel.video_h);
        } else if (feed.type.equals("sub_topic")) {// 二级话题
            // A new Random picks one color from the topic color array on each bind, so the value
            // can differ every time a row is rebound.
            String[] color_array = getResources().getStringArray(R.array.topic_color_array);
            Random rand = new Random();
            if (feed.topic != null) {
                bindPlaceholderCover(feed.topic.pic, color_array[rand.nextInt(color_array.length)], feed.topic.title, holder);
            }
            if (feed.channel != null) {
                FeedViewHelper.resizeAvatarSquare(getActivity(), holder.cover, feed.channel.video_w, feed.channel.video_h);
            }
        } else if (feed.type.equals("0") || feed.type.equals("room")) {
            FeedViewHelper.resizeAvatarSquare(getActivity(), holder.cover, 480, 480);
            if (StringUtils.isNotEmpty(feed.img)) {
                ImageLoader.displayImage(holder.cover, Uri.parse(feed.img));
            }
            FeedViewHelper.setAvatarVisible(1, holder.liveGif);
            holder.desText.setText(feed.title);
            holder.adTopicText.setText(feed.f_title);
            holder.adTopicText.setTextSize(11);
            holder.adTopicText.setTextColor(getActivity().getResources().getColor(R.color.second_text_color));
            holder.adTopicText.setVisibility(View.VISIBLE);
            holder.recommendIcon.setVisibility(View.GONE);
            if (feed.isad == 1) {// 广告
                holder.adRightWord.setVisibility(View.VISIBLE);
                holder.adRightWord.setText(getActivity().getResources().getString(R.string.adver));
                holder.adRightWord.setBackground(getActivity().getResources().getDrawable(R.drawable.topic_btn_gray));
            } else {
                holder.adRightWord.setVisibility(View.GONE);
            }
        } else {
            // An explicit gif URL wins, then an img URL ending in ".gif"; with either, the
            // animated cover loads and the placeholder views show, otherwise the static image goes
            // through bindPlaceholderCover.
            String gifUrl = "";
            if (StringUtils.isNotEmpty(feed.gif)) {
                gifUrl = feed.gif;
            } else if (StringUtils.isNotEmpty(feed.img) && feed.img.endsWith(".gif")) {
                gifUrl = feed.img;
            }
            if (StringUtils.isNotEmpty(gifUrl)) {
                loadCover(holder.cover, gifUrl);
                showPlaceholder(holder);
            } else {
                bindPlaceholderCover(feed.img, feed.color, feed.title, holder);
            }

            // Without a channel the size passed is 0 by 0; this later resize follows the 480
            // square set inside bindPlaceholderCover, so this call is the last one applied.
            int w = 0, h = 0;
            if (feed.channel != null) {
                w = feed.channel.video_w;
                h = feed.channel.video_h;
            }

            FeedViewHelper.resizeAvatarSquare(getActivity(), holder.cover, w, h);
            // Text, colors and the right-hand label are filled per type by bindTypedFeed.
            bindTypedFeed(feed.type, holder, feed);

        }
    }

    /**
     * Right-slot twin of bindMainItem with the same branch order, writing to the Right views and
     * the secondary helpers.
     */
    protected void bindSecondaryItem(POFeed feed, int position, int index, FeedViewHolder holder) {
        if (getActivity() == null || feed == null || holder == null) {
            return;
        }
        FeedViewHelper.setCornerIcon(holder.recommendIconRight, feed.sign);// right top icon

        holder.hotRecommendRight.setBackgroundResource(0);
        holder.hotRecommendRight.setText("");
        holder.coverRight.setVisibility(View.VISIBLE);
        holder.recommendIconRight.setVisibility(View.VISIBLE);

        updateSecondaryVisibility(holder, feed);

        if (feed.type.equals("channel")) {
            bindChannelItemSecondary(feed, position, index, holder);
            FeedViewHelper.resizeAvatarSquare(getActivity(), holder.coverRight, feed.channel.video_w, feed.channel.video_h);
        } else if (feed.type.equals("forward")) {
            if (feed != null && feed.channel != null && feed.channel.forward != null && feed.channel.forward.user != null) {
                POUser user = feed.channel.forward.user;
                fillSecondaryItem(holder, user.icon, user.talent_v, user.sinaV, feed.channel.forward.forwardText, user.nickname, feed.channel.like_count, feed.channel.isGood(), feed.channel.getPic(), feed.channel.video_w, feed.channel.video_h, "");
                FeedViewHelper.resizeAvatarSquare(getActivity(), holder.coverRight, feed.channel.video_w, feed.channel.video_h);
            }
        } else if (feed.isOwnnerSdkAD()) {// SdkAd
            SdkADUtil.setCornerIcon(holder.recommendIconRight, feed.sdkAd);
            SdkADUtil.reportIdeaExposure(feed.sdkAd);
            FeedViewHelper.resizeAvatarSquare(getActivity(), holder.coverRight, 480, 480);
            if (feed.sdkAd != null) {
                if (StringUtils.isNotEmpty(feed.sdkAd.getSourceImgUrl())) {
                    ImageLoader.displayImage(holder.coverRight, Uri.parse(feed.sdkAd.getSourceImgUrl()));
                }
                holder.desTextRight.setText(feed.sdkAd.getIdeaTitle());
                holder.adTopicTextRight.setText(feed.sdkAd.getDescribe());
                holder.adTopicTextRight.setTextSize(11);
                holder.adTopicTextRight.setTextColor(getActivity().getResources().getColor(R.color.second_text_color));
                holder.adTopicTextRight.setVisibility(View.VISIBLE);
                holder.iconLayoutRight.setVisibility(View.GONE);
                if (feed.isad == 1) {// 广告
                    holder.adRightWordRight.setVisibility(View.VISIBLE);
                    holder.adRightWordRight.setText(getActivity().getResources().getString(R.string.adver));
                    holder.adRightWordRight.setBackground(getActivity().getResources().getDrawable(R.drawable.topic_btn_gray));
                }
            }
        } else if (feed.ad) {
            if (StringUtils.isNotEmpty(feed.img)) {
                ImageLoader.displayImage(holder.coverRight, Uri.parse(feed.img));
            }
            FeedViewHelper.resizeAvatarSquare(getActivity(), holder.coverRight, feed.channel.video_w, feed.channel.video_h);
        } else if (feed.type.equals("sub_topic")) {// 二级话题
            String[] color_array = getResources().getStringArray(R.array.topic_color_array);
            Random rand = new Random();
            if (feed.topic != null) {
                bindPlaceholderCoverSecondary(feed.topic.pic, color_array[rand.nextInt(color_array.length)], feed.topic.title, holder);
            }
            if (feed.channel != null) {
                FeedViewHelper.resizeAvatarSquare(getActivity(), holder.coverRight, feed.channel.video_w, feed.channel.video_h);
            }
        } else if (feed.type.equals("0") || feed.type.equals("room")) {
            FeedViewHelper.resizeAvatarSquare(getActivity(), holder.coverRight, 480, 480);
            if (StringUtils.isNotEmpty(feed.img)) {
                ImageLoader.displayImage(holder.coverRight, Uri.parse(feed.img));
            }
            FeedViewHelper.setAvatarVisible(1, holder.liveGifRight);
            holder.desTextRight.setText(feed.title);
            holder.adTopicTextRight.setText(feed.f_title);
            holder.adTopicTextRight.setTextSize(11);
            holder.adTopicTextRight.setTextColor(getActivity().getResources().getColor(R.color.second_text_color));
            holder.adTopicTextRight.setVisibility(View.VISIBLE);
            holder.recommendIconRight.setVisibility(View.GONE);
            if (feed.isad == 1) {// 广告
                holder.adRightWordRight.setVisibility(View.VISIBLE);
                holder.adRightWordRight.setText(getActivity().getResources().getString(R.string.adver));
                holder.adRightWordRight.setBackground(getActivity().getResources().getDrawable(R.drawable.topic_btn_gray));
            } else {
                holder.adRightWordRight.setVisibility(View.GONE);
            }
        } else {
            String gifUrl = "";
            if (StringUtils.isNotEmpty(feed.gif)) {
                gifUrl = feed.gif;
            } else if (StringUtils.isNotEmpty(feed.img) && feed.img.endsWith(".gif")) {
                gifUrl = feed.img;
            }
            if (StringUtils.isNotEmpty(gifUrl)) {
                loadCover(holder.coverRight, gifUrl);
                showPlaceholderSecondary(holder);
            } else {
                bindPlaceholderCoverSecondary(feed.img, feed.color, feed.title, holder);
            }
            int w = 0, h = 0;
            if (feed.channel != null) {
                w = feed.channel.video_w;
                h = feed.channel.video_h;
            }

            FeedViewHelper.resizeAvatarSquare(getActivity(), holder.coverRight, w, h);
            bindTypedFeedSecondary(feed.type, holder, feed);

        }
    }

    /**
     * Live icon and animation are hidden first because rows are recycled; each branch then sets
     * the views for its type, and any view a branch leaves untouched keeps whatever the previous
     * bind set.
     */
    private void updateMainVisibility(FeedViewHolder holder, POFeed feed) {
        if (holder.liveIcon != null) {
            holder.liveIcon.setVisibility(View.GONE);
        }
        if (holder.liveGif != null) {
            holder.liveGif.setVisibility(View.GONE);
        }
        if (feed.type.equals("channel")) {// 视频类
            holder.hotRecommend.setVisibility(View.GONE);
            holder.likeCountText.setVisibility(View.VISIBLE);
            holder.adLayout.setVisibility(View.GONE);
            holder.topicBg.setVisibility(View.GONE);
            holder.adRootLayout.setVisibility(View.GONE);
        } else if (feed.type.equals("forward")) {
            holder.adLayout.setVisibility(View.GONE);
            holder.topicBg.setVisibility(View.GONE);
            holder.hotRecommend.setVisibility(View.GONE);
            holder.likeCountText.setVisibility(View.VISIBLE);
            holder.adRootLayout.setVisibility(View.GONE);
        } else if (feed.isOwnnerSdkAD()) {
            holder.likeCountText.setVisibility(View.GONE);
            holder.adLayout.setVisibility(View.GONE);
            holder.adRightWord.setVisibility(View.GONE);
            holder.adRootLayout.setVisibility(View.VISIBLE);
        } else if (feed.ad) {

            holder.hotRecommend.setVisibility(View.GONE);
            holder.likeCountText.setVisibility(View.GONE);
            holder.iconLayout.setVisibility(View.GONE);
            holder.adLayout.setVisibility(View.VISIBLE);
            holder.adTitle.setText(feed.title);
            holder.adEnter.setText(feed.adButtonText);
            holder.topicBg.setVisibility(View.GONE);
            holder.topicText.setVisibility(View.GONE);
            holder.adRootLayout.setVisibility(View.VISIBLE);
        } else if (feed.type.equals("sub_topic")) {
            holder.hotRecommend.setVisibility(View.GONE);
            holder.likeCountText.setVisibility(View.GONE);
            holder.adLayout.setVisibility(View.GONE);
            holder.adRootLayout.setVisibility(View.VISIBLE);
        } else if (feed.type.equals("0") || feed.type.equals("room")) {
            holder.liveIcon.setVisibility(View.VISIBLE);
            holder.liveGif.setVisibility(View.VISIBLE);
            holder.hotRecommend.setVisibility(View.GONE);
            holder.iconLayout.setVisibility(View.GONE);
            holder.adLayout.setVisibility(View.GONE);
            holder.topicBg.setVisibility(View.GONE);
            holder.likeCountText.setVisibility(View.GONE);
            holder.adRootLayout.setVisibility(View.VISIBLE);
        } else if (feed.type.equals("reward")) {// 赏金
            holder.likeCountText.setVisibility(View.GONE);
            holder.adLayout.setVisibility(View.GONE);
            holder.adRootLayout.setVisibility(View.VISIBLE);
            holder.adTopicText.setVisibility(View.VISIBLE);
            holder.subtitleText.setVisibility(View.GONE);
            holder.adRightWord.setVisibility(View.VISIBLE);
        } else if (feed.type.equals("in_url") || feed.type.equals("out_url")) {
            holder.likeCountText.setVisibility(View.GONE);
            holder.adLayout.setVisibility(View.GONE);
            holder.adRootLayout.setVisibility(View.VISIBLE);
            holder.adTopicText.setVisibility(View.GONE);
            holder.subtitleText.setVisibility(View.VISIBLE);
            holder.adRightWord.setVisibility(View.VISIBLE);
        } else {
            holder.likeCountText.setVisibility(View.GONE);
            holder.adLayout.setVisibility(View.GONE);
            holder.adTopicText.setVisibility(View.VISIBLE);
            holder.subtitleText.setVisibility(View.GONE);
            holder.adRightWord.setVisibility(View.VISIBLE);
            holder.adRootLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Right-slot twin of updateMainVisibility with the same branch order and the same carry-over
     * of untouched views.
     */
    private void updateSecondaryVisibility(FeedViewHolder holder, POFeed feed) {
        if (holder.liveIconRight != null) {
            holder.liveIconRight.setVisibility(View.GONE);
        }
        if (holder.liveGifRight != null) {
            holder.liveGifRight.setVisibility(View.GONE);
        }
        if (feed.type.equals("channel")) {// 视频类
            holder.hotRecommendRight.setVisibility(View.GONE);
            holder.likeCountRight.setVisibility(View.VISIBLE);
            holder.adLayoutRight.setVisibility(View.GONE);
            holder.topicBgRight.setVisibility(View.GONE);
            holder.adRootLayoutRight.setVisibility(View.GONE);
        } else if (feed.type.equals("forward")) {
            holder.adLayoutRight.setVisibility(View.GONE);
            holder.topicBgRight.setVisibility(View.GONE);
            holder.hotRecommendRight.setVisibility(View.GONE);
            holder.likeCountRight.setVisibility(View.VISIBLE);
            holder.adRootLayoutRight.setVisibility(View.GONE);
        } else if (feed.isOwnnerSdkAD()) {
            holder.likeCountRight.setVisibility(View.GONE);
            holder.adLayoutRight.setVisibility(View.GONE);
            holder.adRightWordRight.setVisibility(View.GONE);
            holder.adRootLayoutRight.setVisibility(View.VISIBLE);
        } else if (feed.ad) {
            holder.hotRecommendRight.setVisibility(View.GONE);
            holder.likeCountRight.setVisibility(View.GONE);
            holder.iconLayoutRight.setVisibility(View.GONE);
            holder.adLayoutRight.setVisibility(View.VISIBLE);
            holder.adTitleRight.setText(feed.title);
            holder.adEnterRight.setText(feed.adButtonText);
            holder.topicBgRight.setVisibility(View.GONE);
            holder.topicTextRight.setVisibility(View.GONE);
            holder.adRootLayoutRight.setVisibility(View.VISIBLE);
        } else if (feed.type.equals("sub_topic")) {
            holder.hotRecommendRight.setVisibility(View.GONE);
            holder.likeCountRight.setVisibility(View.GONE);
            holder.adLayoutRight.setVisibility(View.GONE);
            holder.adRootLayoutRight.setVisibility(View.VISIBLE);
        } else if (feed.type.equals("0") || feed.type.equals("room")) {
            holder.liveIconRight.setVisibility(View.VISIBLE);
            holder.liveGifRight.setVisibility(View.VISIBLE);
            holder.hotRecommendRight.setVisibility(View.GONE);
            holder.iconLayoutRight.setVisibility(View.GONE);
            holder.adLayoutRight.setVisibility(View.GONE);
            holder.topicBgRight.setVisibility(View.GONE);
            holder.likeCountRight.setVisibility(View.GONE);
            holder.adRootLayoutRight.setVisibility(View.GONE);
            holder.adRootLayoutRight.setVisibility(View.VISIBLE);
        } else if (feed.type.equals("reward")) {// 赏金
            holder.likeCountRight.setVisibility(View.GONE);
            holder.adLayoutRight.setVisibility(View.GONE);
            holder.adRootLayoutRight.setVisibility(View.VISIBLE);
            holder.adTopicTextRight.setVisibility(View.VISIBLE);
            holder.subtitleTextRight.setVisibility(View.GONE);
            holder.adRightWordRight.setVisibility(View.VISIBLE);
        } else if (feed.type.equals("in_url") || feed.type.equals("out_url")) {
            holder.likeCountRight.setVisibility(View.GONE);
            holder.adLayoutRight.setVisibility(View.GONE);
            holder.adRootLayoutRight.setVisibility(View.VISIBLE);
            holder.adTopicTextRight.setVisibility(View.GONE);
            holder.subtitleTextRight.setVisibility(View.VISIBLE);
            holder.adRightWordRight.setVisibility(View.VISIBLE);
        } else {
            holder.likeCountRight.setVisibility(View.GONE);
            holder.adLayoutRight.setVisibility(View.GONE);
            holder.adTopicTextRight.setVisibility(View.VISIBLE);
            holder.subtitleTextRight.setVisibility(View.GONE);
            holder.adRightWordRight.setVisibility(View.VISIBLE);
            holder.adRootLayoutRight.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 根据type显示类型对布局上的view进行显示
     */
    private void bindTypedFeed(String type, FeedViewHolder holder, POFeed feed) {
        // The price string is parsed as a double and truncated to an int, so "12.9" shows 12; a
        // non-numeric price throws from Double.valueOf.
        if (type.equals("reward")) {// 赏金
            holder.desText.setText(feed.title);
            holder.adTopicText.setTextColor(getActivity().getResources().getColor(R.color.color_topic_reward));
            int num = 0;
            if (StringUtils.isNotEmpty(feed.rewardPrice)) {
                num = (int) Double.valueOf(feed.rewardPrice).doubleValue();
            }
            holder.adTopicText.setText(getActivity().getResources().getString(R.string.channel_reward, "" + num));//所属赏金
            holder.adTopicText.setTextSize(13f);
            if (feed.isad == 1) {// 广告
                holder.adRightWord.setText(getActivity().getResources().getString(R.string.adver));//广告的字样
                holder.adRightWord.setBackground(getActivity().getResources().getDrawable(R.drawable.topic_btn_gray));
            } else {
                // Non-ad rewards show a countdown from the finish time; ads show the ad mark
                // instead.
                showRewardCountdown(holder, feed.rewardFinishTime);//赏金的时间
                holder.adRightWord.setBackground(null);
            }

        } else if (type.equals("topic") || type.equals("sub_topic")) {// 活动
            holder.desText.setText(feed.title);
            String topic = feed.topic != null ? feed.topic.topic : null;
            if (StringUtils.isNotEmpty(topic)) {
                int length = topic.length();
                // Topics of 9 or more characters are shortened to the first 4, "..." and the last
                // 3; for example "abcdefghij" becomes "abcd...hij", while shorter topics show
                // whole.
                if (length >= 9) {
                    String shortTopic = null;
                    shortTopic = topic.substring(0, 4) + "..." + topic.substring(length - 3, length);
                    holder.adTopicText.setText(shortTopic);
                } else {
                    holder.adTopicText.setText(topic);
                }
                holder.adTopicText.setTextColor(getActivity().getResources().getColor(R.color.color_topic));
                holder.adTopicText.setTextSize(13f);
            }
            if (feed.isad == 1) {// 广告
                holder.adRightWord.setText(getActivity().getResources().getString(R.string.adver));
                holder.adRightWord.setBackground(getActivity().getResources().getDrawable(R.drawable.topic_btn_gray));
            } else {
                // Non-ad topics show a video count formatted by StringUtils.parseCount; without a
                // topic object the label is cleared.
                if (feed.topic != null) {
                    holder.adRightWord.setText(getActivity().getResources().getString(R.string.reward_video_size, StringUtils.parseCount(feed.topic.channelCount)));
                    holder.adRightWord.setBackground(null);
                } else {
                    holder.adRightWord.setText("");
                    holder.adRightWord.setBackground(null);
                }
            }
        } else if (type.equals("in_url") || type.equals("out_url")) {
            holder.subtitleText.setVisibility(View.GONE);
            holder.desText.setText(feed.title);
            holder.adTopicText.setText(feed.f_title);
            holder.adTopicText.setTextSize(11);
            holder.adTopicText.setTextColor(getActivity().getResources().getColor(R.color.second_text_color));
            holder.adTopicText.setVisibility(View.VISIBLE);
            if (feed.isad == 1) {// 广告
                holder.adRightWord.setText(getActivity().getResources().getString(R.string.adver));
                holder.adRightWord.setBackground(getActivity().getResources().getDrawable(R.drawable.topic_btn_gray));
            } else {
                // For non-ad links the label is hidden, undoing the VISIBLE set in
                // updateMainVisibility.
                holder.adRightWord.setVisibility(View.GONE);
            }
        } else {
            holder.subtitleText.setVisibility(View.GONE);
            holder.desText.setText(feed.title);
            holder.adTopicText.setText(feed.f_title);
            holder.adTopicText.setTextSize(11);
            holder.adTopicText.setTextColor(getActivity().getResources().getColor(R.color.second_text_color));
            holder.adTopicText.setVisibility(View.VISIBLE);
            if (feed.isad == 1) {// 广告
                holder.adRightWord.setText(getActivity().getResources().getString(R.string.adver));
                holder.adRightWord.setBackground(getActivity().getResources().getDrawable(R.drawable.topic_btn_gray));
            } else {
                holder.adRightWord.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Right-slot twin of bindTypedFeed; in the reward branch the text size is set after the label
     * instead of before it.
     */
    private void bindTypedFeedSecondary(String type, FeedViewHolder holder, POFeed feed) {
        if (type.equals("reward")) {
            holder.desTextRight.setText(feed.title);
            holder.adTopicTextRight.setTextColor(getActivity().getResources().getColor(R.color.color_topic_reward));
            int n = 0;
            if (StringUtils.isNotEmpty(feed.rewardPrice)) {
                n = (int) Double.valueOf(feed.rewardPrice).doubleValue();

            }
            holder.adTopicTextRight.setText(getActivity().getResources().getString(R.string.channel_reward, "" + n));
            if (feed.isad == 1) {// 广告
                holder.adRightWordRight.setText(getActivity().getResources().getString(R.string.adver));
                holder.adRightWordRight.setBackground(getActivity().getResources().getDrawable(R.drawable.topic_btn_gray));
            } else {
                showRewardCountdownSecondary(holder, feed.rewardFinishTime);
                holder.adRightWordRight.setBackground(null);
            }
            holder.adTopicTextRight.setTextSize(13f);
        } else if (type.equals("topic") || type.equals("sub_topic")) {
            holder.desTextRight.setText(feed.title);
            String topic = feed.topic != null ? feed.topic.topic : null;
            if (StringUtils.isNotEmpty(topic)) {

                int length = topic.length();
                if (length >= 9) {
                    String shortTopic = null;
                    shortTopic = topic.substring(0, 4) + "..." + topic.substring(length - 3, length);
                    holder.adTopicTextRight.setText(shortTopic);
                } else {
                    holder.adTopicTextRight.setText(topic);
                }
                holder.adTopicTextRight.setTextColor(getActivity().getResources().getColor(R.color.color_topic));
                holder.adTopicTextRight.setTextSize(13f);
            }
            if (feed.isad == 1) {// 广告
                holder.adRightWordRight.setText(getActivity().getResources().getString(R.string.adver));
                holder.adRightWordRight.setBackground(getActivity().getResources().getDrawable(R.drawable.topic_btn_gray));
            } else {
                if (feed.topic != null) {
                    holder.adRightWordRight.setText(getActivity().getResources().getString(R.string.reward_video_size, StringUtils.parseCount(feed.topic.channelCount)));
                    holder.adRightWordRight.setBackground(null);
                } else {
                    holder.adRightWordRight.setText("");
                    holder.adRightWordRight.setBackground(null);
                }
            }
        } else if (type.equals("in_url") || type.equals("out_url")) {
            holder.subtitleTextRight.setVisibility(View.GONE);
            holder.desTextRight.setText(feed.title);
            holder.adTopicTextRight.setText(feed.f_title);
            holder.adTopicTextRight.setTextSize(11);
            holder.adTopicTextRight.setTextColor(getActivity().getResources().getColor(R.color.second_text_color));
            holder.adTopicTextRight.setVisibility(View.VISIBLE);
            if (feed.isad == 1) {// 广告
                holder.adRightWordRight.setText(getActivity().getResources().getString(R.string.adver));
                holder.adRightWordRight.setBackground(getActivity().getResources().getDrawable(R.drawable.topic_btn_gray));
            } else {
                holder.adRightWordRight.setVisibility(View.GONE);
            }
        } else {
            holder.subtitleTextRight.setVisibility(View.GONE);
            holder.desTextRight.setText(feed.title);
            holder.adTopicTextRight.setText(feed.f_title);
            holder.adTopicTextRight.setTextSize(11);
            holder.adTopicTextRight.setTextColor(getActivity().getResources().getColor(R.color.second_text_color));
            holder.adTopicTextRight.setVisibility(View.VISIBLE);
            if (feed.isad == 1) {// 广告
                holder.adRightWordRight.setText(getActivity().getResources().getString(R.string.adver));
                holder.adRightWordRight.setBackground(getActivity().getResources().getDrawable(R.drawable.topic_btn_gray));
            } else {
                holder.adRightWordRight.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Empty URLs do nothing; ".gif" URLs get a Fresco controller with autoplay that reuses the
     * view's old controller, and other URLs go through ImageLoader.
     */
    private void loadCover(SimpleDraweeView view, String url) {
        if (!StringUtils.isNotEmpty(url)) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        if (url.endsWith(".gif")) {
            view.setController(Fresco.newDraweeControllerBuilder().setUri(Uri.parse(url)).setAutoPlayAnimations(true).setOldController(view.getController()).build());
        } else {
            ImageLoader.displayImage(view, ImageLoader.parseUri(url));
        }
    }

    /**
     * Shows the placeholder views, sizes the cover to a 480 square and loads the URL when present;
     * callers may resize the cover again afterwards.
     */
    private void bindPlaceholderCover(String url, String color, String title, FeedViewHolder holder) {
        if (holder != null) {
            showPlaceholder(holder);
            FeedViewHelper.resizeAvatarSquare(getActivity(), holder.cover, 480, 480);
            if (StringUtils.isNotEmpty(url)) {
                ImageLoader.displayImage(holder.cover, Uri.parse(url));
            }
        }
    }

    private void bindPlaceholderCoverSecondary(String url, String color, String title, FeedViewHolder holder) {
        if (holder != null) {
            showPlaceholderSecondary(holder);
            FeedViewHelper.resizeAvatarSquare(getActivity(), holder.coverRight, 480, 480);
            if (StringUtils.isNotEmpty(url)) {
                ImageLoader.displayImage(holder.coverRight, Uri.parse(url));
            }
        }
    }

    /**
     * Hides the like count, avatar block and nickname and shows the topic text and its background
     * in the left slot.
     */
    private void showPlaceholder(FeedViewHolder holder) {
        holder.likeCountText.setVisibility(View.GONE);
        holder.iconLayout.setVisibility(View.GONE);
        holder.nicknameText.setVisibility(View.GONE);
        holder.topicText.setVisibility(View.VISIBLE);
        holder.topicBg.setVisibility(View.VISIBLE);
    }

    private void showPlaceholderSecondary(FeedViewHolder holder) {
        holder.likeCountRight.setVisibility(View.GONE);
        holder.iconLayoutRight.setVisibility(View.GONE);
        holder.nicknameTextRight.setVisibility(View.GONE);
        holder.topicTextRight.setVisibility(View.VISIBLE);
        holder.topicBgRight.setVisibility(View.VISIBLE);
    }

    /**
     * Decodes a flat index tag: even values map to row pos/2, left slot; odd values map to row
     * (pos+1)/2-1, right slot. Example: 7 maps to row 3, right slot; 6 maps to row 3, left slot.
     */
    public void getVideoTag(View v) {
        try {
            int pos = (int) v.getTag();
            if ((pos) % 2 == 0) {
                PODoubleFeed gg0 = (PODoubleFeed) getItem(pos / 2);
                POFeed mPOFeed = gg0.poFeedDoubleArr.poFeed1;
                if (mPOFeed != null) {
                    // SDK ads are detected here by the "sdk_ad" type string, whereas the banner
                    // handlers use isOwnnerSdkAD; any exception, such as a non-integer tag, is
                    // printed and ignored.
                    if ("sdk_ad".equals(mPOFeed.type)) {
                        SdkADUtil.openIdeaTarget(getContext(), mPOFeed.sdkAd);
                        SdkADUtil.reportIdeaClick(mPOFeed.sdkAd);
                    } else {
                        handleFeedClick(mPOFeed, pos, false);
                    }
                }
            } else {
                PODoubleFeed gg2 = (PODoubleFeed) getItem((pos + 1) / 2 - 1);
                POFeed mPOFeed = gg2.poFeedDoubleArr.poFeed2;
                if (mPOFeed != null) {
                    if ("sdk_ad".equals(mPOFeed.type)) {
                        SdkADUtil.openIdeaTarget(getContext(), mPOFeed.sdkAd);
                        SdkADUtil.reportIdeaClick(mPOFeed.sdkAd);
                    } else {
                        handleFeedClick(mPOFeed, pos, false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same decoding as getVideoTag, written as pos+1 then pos/2-1; a tag of 5 becomes 6 and maps
     * to row 2, right slot, whose channel opens the user page.
     */
    public void getTitleFromTag(View v) {
        try {
            int pos = (int) v.getTag();

            if ((pos) % 2 == 0) {
                PODoubleFeed gg0 = (PODoubleFeed) getItem(pos / 2);
                POFeed mPOFeed = gg0.poFeedDoubleArr.poFeed1;
                if (mPOFeed != null) {
                    openUserPage(mPOFeed.channel);
                }
            } else {
                pos = pos + 1;
                PODoubleFeed gg2 = (PODoubleFeed) getItem(pos / 2 - 1);
                POFeed mPOFeed = gg2.poFeedDoubleArr.poFeed2;
                if (mPOFeed != null) {
                    openUserPage(mPOFeed.channel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        // Registration is paired with onStop, so praise events arrive only while the fragment is
        // started.
        super.onStart();
        // 注册事件总线
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // 反注册事件总线
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * 首页视频列表收到点赞事件的处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onPraiseEvent(PraiseEBEntity mpra) {
        try {
            if (mpra == null || StringUtils.isEmpty(mpra.scid)) {
                return;
            }
            POChannel mPOChannel = findChannelByScid(mpra.scid);
            if (mPOChannel == null || !StringUtils.isNotEmpty(mPOChannel.scid)) {
                return;
            }

            if (getActivity() == null || !isAdded()) {
                return;
            }

            // The stored praise event is cleared only after a match is found and the fragment is
            // attached.
            FeedViewHelper.clearPraiseEvent();

            // The list redraws only when selfmark, like_count or relation differ, so repeating an
            // identical event does not rebind rows.
            if (mPOChannel.selfmark != mpra.selfmark || mPOChannel.like_count != mpra.like_count || mPOChannel.relation != mpra.relation) {
                mPOChannel.selfmark = mpra.selfmark;
                mPOChannel.like_count = mpra.like_count;
                mPOChannel.relation = mpra.relation;
                notifyDataChanged();
            }
        } catch (Exception e) {
            Logger2.error("" + e.getMessage());
        }
    }

    /**
     * 从列表中找啊找
     */
    private POChannel findChannelByScid(String scid) {
        // Scans rows in order, left slot then right, and returns the first channel whose scid
        // matches; if the same scid appears twice, only the first copy is updated.
        if (items == null || StringUtils.isEmpty(scid)) {
            return null;
        }
        POChannel mPOChannel;
        for (Object item : items) {
            PODoubleFeed.POFeedArr arr = ((PODoubleFeed) item).poFeedDoubleArr;
            for (POFeed feed : new POFeed[]{arr.poFeed1, arr.poFeed2}) {
                mPOChannel = feed != null ? feed.channel : null;
                if (mPOChannel != null && scid.equals(mPOChannel.scid)) {
                    return mPOChannel;
                }
            }
        }
        return null;
    }

    /**
     * 打开创作列表
     */
    private void openUserPage(POChannel channel) {
        // A null channel shows the same network error toast as being offline.
        if (NetworkUtils.isNetworkAvailable(getActivity()) && channel != null) {
            Intent intent = new Intent(getActivity(), MyPage.class);
            intent.putExtra("suid", channel.suid);
            intent.putExtra("nick", channel.nick);
            intent.putExtra("isBack", true);
            startActivity(intent);
        } else {
            ToastUtil.showShortText(getString(R.string.networkerror));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fills the left slot for forward items: avatar only when a URL exists, truncated text with
     * emoticon spans hidden when empty, nickname, cover and like state; a count of 0 shows blank.
     */
    public void fillMainItem(FeedViewHolder holder, String iconUrl, int talent_v, boolean sinaV, String forwardText, String nickname, int like_count, boolean isGood, String picUrl, int w, int h, String description) {
        if (getContext() == null || holder == null) {
            return;
        }


        FeedViewHelper.setVerifiedBadge(holder.vBadge, talent_v, sinaV);
        // With an empty avatar URL the icon's visibility is not changed, so it keeps the state
        // left by the previous bind.
        if (StringUtils.isNotEmpty(iconUrl)) {
            holder.icon.setVisibility(View.VISIBLE);

            ImageLoader.displayImage(holder.icon, Uri.parse(iconUrl));
        }
        String text = FeedViewHelper.buildTruncatedText(true, description, forwardText);
        holder.desText.setText(EmoticonHelper.addEmoticonSpans(getContext(), text));
        holder.desText.setVisibility(StringUtils.isNotEmpty(text) ? View.VISIBLE : View.GONE);

        FeedViewHelper.resizeAvatarSquare(getContext(), holder.cover, w, h);
        if (StringUtils.isNotEmpty(nickname)) {
            holder.nicknameText.setVisibility(View.VISIBLE);
            holder.nicknameText.setText("" + nickname);
        } else {
            holder.nicknameText.setVisibility(View.GONE);
        }
        if (StringUtils.isNotEmpty(picUrl)) {
            ImageLoader.displayImage(holder.cover, Uri.parse(picUrl));
        }


        holder.likeCountText.setCompoundDrawablesWithIntrinsicBounds(isGood ? R.drawable.new_feed_like_clicked : R.drawable.new_feed_like_default, 0, 0, 0);
        holder.likeCountText.setText(like_count > 0 ? StringUtils.parseCount(like_count) : "");
    }

    /**
     * Right-slot twin of fillMainItem, except that the avatar loads through the sized variant at
     * 72 by 72.
     */
    public void fillSecondaryItem(FeedViewHolder holder, String iconUrl, int talent_v, boolean sinaV, String forwardText, String nickname, int like_count, boolean isGood, String picUrl, int w, int h, String description) {
        if (getContext() == null || holder == null) {
            return;
        }


        FeedViewHelper.setVerifiedBadge(holder.vBadgeRight, talent_v, sinaV);
        if (StringUtils.isNotEmpty(iconUrl)) {
            holder.iconRight.setVisibility(View.VISIBLE);
            ImageLoader.displayImageSized(holder.iconRight, Uri.parse(iconUrl), 72, 72);

        }
        String text = FeedViewHelper.buildTruncatedText(true, description, forwardText);

        holder.desTextRight.setText(EmoticonHelper.addEmoticonSpans(getContext(), text));
        holder.desTextRight.setVisibility(StringUtils.isNotEmpty(text) ? View.VISIBLE : View.GONE);

        FeedViewHelper.resizeAvatarSquare(getContext(), holder.coverRight, w, h);
        if (StringUtils.isNotEmpty(nickname)) {
            holder.nicknameTextRight.setVisibility(View.VISIBLE);
            holder.nicknameTextRight.setText("" + nickname);
        } else {
            holder.nicknameTextRight.setVisibility(View.GONE);
        }
        if (StringUtils.isNotEmpty(picUrl)) {
            ImageLoader.displayImage(holder.coverRight, Uri.parse(picUrl));
        }

        holder.likeCountRight.setCompoundDrawablesWithIntrinsicBounds(isGood ? R.drawable.new_feed_like_clicked : R.drawable.new_feed_like_default, 0, 0, 0);
        holder.likeCountRight.setText(like_count > 0 ? StringUtils.parseCount(like_count) : "");
    }

    // unit: 0 day, 1 hour, 2 minute, 3 second, 4 ended
    private void showRewardCountdown(FeedViewHolder holder, long millis) {
        // Unit values other than 0 to 4 leave the label text as the previous bind left it.
        DateUtils.RelativeTime rt = DateUtils.toDurationParts(millis);
        switch (rt.unit) {
            case 0:
                holder.adRightWord.setText(getActivity().getResources().getString(R.string.reward_over_time_day, rt.text));
                break;
            case 1:
                holder.adRightWord.setText(getActivity().getResources().getString(R.string.reward_over_time_hour, rt.text));
                break;
            case 2:
                holder.adRightWord.setText(getActivity().getResources().getString(R.string.reward_over_time_minute, rt.text));
                break;
            case 3:
                holder.adRightWord.setText(getActivity().getResources().getString(R.string.reward_over_time_second, rt.text));
                break;
            case 4:
                holder.adRightWord.setText(getText(R.string.reward_status_end));
                break;
        }
    }

    /**
     * Right-slot twin of showRewardCountdown, writing into adRightWordRight.
     */
    private void showRewardCountdownSecondary(FeedViewHolder holder, long millis) {
        DateUtils.RelativeTime rt = DateUtils.toDurationParts(millis);
        switch (rt.unit) {
            case 0:
                holder.adRightWordRight.setText(getActivity().getResources().getString(R.string.reward_over_time_day, rt.text));
                break;
            case 1:
                holder.adRightWordRight.setText(getActivity().getResources().getString(R.string.reward_over_time_hour, rt.text));
                break;
            case 2:
                holder.adRightWordRight.setText(getActivity().getResources().getString(R.string.reward_over_time_minute, rt.text));
                break;
            case 3:
                holder.adRightWordRight.setText(getActivity().getResources().getString(R.string.reward_over_time_second, rt.text));
                break;
            case 4:
                holder.adRightWordRight.setText(getText(R.string.reward_status_end));
                break;
        }
    }

    @Override
    public void onFeedClick(POFeed mPOFeed, int id) {
        if (mPOFeed != null) {
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                ToastUtils.showNetworkErrorToast();
            } else {
                if (mPOFeed.isOwnnerSdkAD()) {
                    SdkADUtil.openIdeaTarget(getContext(), mPOFeed.sdkAd);
                    SdkADUtil.reportIdeaClick(mPOFeed.sdkAd);
                } else {
                    handleFeedClick(mPOFeed, 0, true);
                }
            }
        }
    }

    /**
     * Remembers scrollTop for refresh, jumps the list to the top, shows the pull header and starts
     * a refresh, all only once listView exists.
     */
    public void updateListFooter(final boolean scrollTop) {
        this.scrollToTop = scrollTop;
        if (listView != null) {
            listView.setSelection(0);
            ((PullRefreshAndLoadMoreListView) listView).showRefreshHeader();
            refresh();
        }
    }

}
