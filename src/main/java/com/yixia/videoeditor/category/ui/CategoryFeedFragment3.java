/*
 * Shows one channel's video feed in a pull-to-refresh list, with a banner header above it.
 * onViewCreated reads the category from the fragment arguments, builds the header with
 * FeedBannerController and starts the first refresh. loadPage fetches each page from
 * ChannelTopicApi; on a refresh it also requests SDK ads and gives the header its title, topics,
 * users and banners, which onLoadResult then redraws. Header and row clicks go either to openFeed,
 * which picks an activity from the feed's type string, or to playChannel, which opens the detail
 * player. visibleToUser2 and refreshOnShow together decide when the host activity's hot-recommend
 * button is shown or hidden.
 */
package com.yixia.videoeditor.category.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.yixia.sdk.model.AdSize;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.api.ChannelTopicApi;
import com.yixia.videoeditor.api.result.FeedResult;
import com.yixia.videoeditor.base.common.helper.DeepLinkHandler;
import com.yixia.videoeditor.category.ui.singlelist.callback.ItemStateProvider;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.detail.ui.VideoDetailActivity1;
import com.yixia.videoeditor.home.ui.FeedBannerController;
import com.yixia.videoeditor.message.ui.CategoryActivity;
import com.yixia.videoeditor.my.ui.MyPage;
import com.yixia.videoeditor.my.ui.SimpleWebView;
import com.yixia.videoeditor.po.POCategory;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.POFeed;
import com.yixia.videoeditor.analytics.StatsTracker;
import com.yixia.videoeditor.ui.FragmentTabsActivity;
import com.yixia.videoeditor.ui.find.FindCategoryActivity;
import com.yixia.videoeditor.ui.find.InternalBrowserActivity;
import com.yixia.videoeditor.ui.find.TopicCollectionActivity;
import com.yixia.videoeditor.ui.find.topic.TopicActivity3;
import com.yixia.videoeditor.ui.helper.EventReporter;
import com.yixia.videoeditor.ui.home.ads.AdLoader;
import com.yixia.videoeditor.ui.home.ads.SdkADUtil;
import com.yixia.videoeditor.ui.home.ads.SdkAdLoader;
import com.yixia.videoeditor.ui.home.ads.SdkAdRequest;
import com.yixia.videoeditor.ui.reward.RewardDetailAvtivity2;
import com.yixia.videoeditor.ui.reward.RewardforSystemAvtivity;
import com.yixia.videoeditor.ui.view.listview.PullRefreshAndLoadMoreListView;
import com.yixia.videoeditor.ui.yizhibo.DirectSeedingActivity;
import com.yixia.videoeditor.videoplay.MoreMenuClickListener;
import com.yixia.videoeditor.videoplay.callback.PlayerEventListener;
import com.yixia.videoeditor.videoplay.list.VideoListFragment;
import com.yixia.videoeditor.videoplay.utils.VideoPlayerHolder;

import java.util.List;
import java.util.Observable;

/**
 * 频道列表
 *
 */
public class CategoryFeedFragment3 extends VideoListFragment<POFeed> implements ItemStateProvider, FeedBannerController.FeedClickListener {

    /**
     * Set only from the "category" argument. When present, it also supplies the ad configuration
     * that loadPage needs to request SDK ads.
     */
    private POCategory category;
    /**
     * Used as the channel id for the stats helper, the banner header, the feed request and the ad
     * loader. It stays 0 when no arguments were given.
     */
    private int categoryId;
    private String categoryName;

    /**
     * Last value passed to setUserVisibleHint. It lets that method hide the hot-recommend button
     * only on a visible-to-hidden change.
     */
    private boolean visibleToUser2;
    /**
     * Set by refreshIfVisible. refresh shows the hot-recommend button only while this is true and
     * the fragment is visible.
     */
    private boolean refreshOnShow;
    /**
     * Cleared at the start of each refreshing page load.
     */
    private boolean reloadPending;

    /**
     * Cast from the host in onViewCreated, so the fragment must live inside a FragmentTabsActivity
     * or that cast throws.
     */
    private FragmentTabsActivity tabsActivity;

    /**
     * Built once in onViewCreated, before the first refresh, so that loadPage and onLoadResult can
     * write to and redraw it.
     */
    private FeedBannerController headerHelper;

    /**
     * Read once per view creation from preferences and reported through isEnabled2.
     */
    private boolean debugVideoInfo = false;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        debugVideoInfo = PreferenceUtils.getBoolean(getContext(), "debug_video_info", "debug_video_info_flag");
        tabsActivity = (FragmentTabsActivity) getActivity();

        // 初始化　
        if (getArguments() != null) {
            // A parcelled category takes priority over the separate categoryId and categoryTitle
            // arguments. With no arguments at all, the id stays 0 and the name stays null.
            category = getArguments().getParcelable("category");
            if (category != null) {
                categoryId = category.categoryId;
                categoryName = category.categoryName;
            } else {
                categoryId = getArguments().getInt("categoryId");
                categoryName = getArguments().getString("categoryTitle");
            }
        }

        if(clientShowHelper!=null){
            // The id is passed as text, so a category id of 12 becomes "12".
            clientShowHelper.setChannelId(""+categoryId);
        }

        // The header view is added to the list before any data loads. Its content is filled in
        // later by loadPage.
        headerHelper = new FeedBannerController(getContext(), categoryId, 1, this);
        headerHelper.setClickListener(feedClickListener);
        View header = headerHelper.createView();
        ((ListView) listView).addHeaderView(header);

        if (noDataView != null) {
            // Tapping the empty-state view swaps it for the loading view and retries the load.
            noDataView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noDataView.setVisibility(View.GONE);
                    if (loadingView != null) {
                        loadingView.setVisibility(View.VISIBLE);
                    }

                    refresh();
                }
            });
        }

        // Initial load of the first page.
        refresh();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger2.error("FrgmentSingleCategory setuservisible" + isVisibleToUser);
        // Hides the button only when the fragment was visible and is now hidden. A false-to-false
        // call changes nothing.
        if (!isVisibleToUser && visibleToUser2) {
            tabsActivity.setHotRecommendVisible(false);
        }
        visibleToUser2 = isVisibleToUser;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Exceptions from the header are swallowed so that they cannot interrupt the lifecycle
        // callback.
        try {
            if (headerHelper != null) {
                headerHelper.playCurrentBannerVideo();
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            if (headerHelper != null) {
                headerHelper.startAutoScroll();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public POChannel getChannelAt(int position) {
        // Returns null both for a position with no feed and for a feed that has no channel.
        // Callers below must handle a null channel.
        POFeed feed = getItem(position);
        return feed != null ? feed.channel : null;
    }

    @Override
    protected List<POFeed> loadPage(int curPage, int pageSize) throws Exception {

        // isRefreshing comes from the base list and marks a reload from the top rather than a
        // next-page load.
        if (isRefreshing) {
            reloadPending = false;
        }

        AdLoader adLoader = null;
        try {
            // 获取广告
            if (SdkADUtil.getInstance().getAdAvailable() && isRefreshing) {
                if (category != null && category.ad != null) {
                    adLoader = new SdkAdLoader<>(new SdkAdRequest());
                    adLoader.loadAds(getAppContext(),
                            category.ad.getAndroid() != null ? category.ad.getAndroid().banner : null,
                            category.ad.getAndroid() != null ? category.ad.getAndroid().extend : null,
                            AdSize.create(750, 200), AdSize.create(750, 422), true, categoryId);
                }
            }
        } catch (Exception e) {

        }

        List<POFeed> result = null;

        // A null response makes this method return a null list and leaves the header untouched.
        FeedResult resp = ChannelTopicApi.getChannelFeed(getContext(), categoryId, categoryName, pageIndex, "", 1);
        if (resp != null) {
            result = resp.result;
            List<POFeed> banners = resp.resultBanner;

            // Header text, topics and users are replaced only on a refresh, so loading later pages
            // does not overwrite them.
            if (isRefreshing) {
                headerHelper.title = resp.topName;
                headerHelper.topics = resp.topics;
                headerHelper.users = resp.topUsers;
            }

            // 如果广告可用则替换广告
            if (adLoader != null) {
                adLoader.reset();
                banners = adLoader.filterAds(banners);
                result = adLoader.prepareAds(resp.result);
            }

            // An empty or missing banner list keeps the banners from the previous load.
            if (banners != null && banners.size() > 0) {
                headerHelper.feeds = banners;
            }

        }

        return result;
    }

    /**
     * Header click handler. It acts only on views tagged with a POFeed. SDK ad feeds open their
     * own target and report the click; all other feeds open in header mode, so channel feeds
     * launch the detail activity.
     */
    private View.OnClickListener feedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() == null || !(v.getTag() instanceof POFeed)) {
                return;
            }

            POFeed feed = (POFeed) v.getTag();
            if (feed.isOwnnerSdkAD()) {
                SdkADUtil.openIdeaTarget(getContext(), feed.sdkAd);
                SdkADUtil.reportIdeaClick(feed.sdkAd);
            } else {
                openFeed((POFeed) v.getTag(), 0, true);
            }
        }
    };

    /**
     * Row click handler. Row views carry their list position as an Integer tag, and the clicked
     * view's id picks the action.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v == null || v.getTag() == null || !(v.getTag() instanceof Integer)) {
                return;
            }

            int position = (int) v.getTag();
            POFeed feed = getItem(position);
            POChannel channel = getChannelAt(position);
            if (feed == null) {
                return;
            }

            // Ad and topic areas open the feed, forward areas open the forwarder's page, and blank
            // areas and the comment button play the video.
            switch (v.getId()) {
                case R.id.category_videoad_bottom:
                case R.id.topic_bg:
                case R.id.recommend_layout:
                    if (feed.isOwnnerSdkAD()) {
                        SdkADUtil.openIdeaTarget(getContext(), feed.sdkAd);
                        SdkADUtil.reportIdeaClick(feed.sdkAd);
                    } else {
                        openFeed(feed, 0, false);
                    }
                    break;

                case R.id.forward_text:
                case R.id.topic_layout:
                    playChannel(position, channel, false);
                    break;

                case R.id.forward_icon:
                case R.id.forward_nickname:
                    if (channel != null && channel.forward != null && channel.forward.user != null) {
                        goMyPage(channel.forward.user.suid, channel.forward.user.nickname);
                    }
                    break;

                // A tap on empty space in a row is logged as a blank-area click and then plays the
                // channel.
                case R.id.content:
                case R.id.video_top_layout:
                case R.id.video_bottom_layout:
                case R.id.list_ripple_holder:
                case R.id.video_des:
                    StatsTracker.getInstance().trackBlankAreaClick(channel.scid, channel.contentId, channel.impressionId);
                    playChannel(position, channel, false);
                    break;

                case R.id.nickname:
                case R.id.user_header_icon:
                    // 进入个人主页
                    if (channel != null) {
                        goMyPage(channel.suid, channel.nick);
                    }
                    break;

                // The comment button plays the channel with showAll set to true, unlike the other
                // play paths, which pass false.
                case R.id.comment_layout:
                    StatsTracker.getInstance().trackCommentClick(channel.scid, channel.contentId, channel.impressionId);
                    playChannel(position, channel, true);
            }
        }

    };

    /**
     * Dispatches on the feed's type string. An empty type, an unknown type, or a type whose
     * required field is missing does nothing. isHeadar switches channel and forward feeds between
     * the detail activity and in-list playback at pos.
     */
    private void openFeed(POFeed feed, int pos, boolean isHeadar) {
        if (!isAdded() || getActivity() == null || feed == null) {
            return;
        }

        Intent intent = new Intent();
        if (feed != null && StringUtils.isEmpty(feed.type))
            return;

        // Reopens the tab activity with the feed URL as its VIEW data, so the tab activity handles
        // the link itself.
        if (feed.type.equals("local_url")) {
            Intent ii = new Intent(getActivity(), FragmentTabsActivity.class);
            ii.setData(Uri.parse(feed.url));
            ii.setAction("android.intent.action.VIEW");
            startActivity(ii);
        } else if (feed.type.equals("out_url")) {
            // 跳转到系统的浏览器
            if (StringUtils.isNotEmpty(feed.url) && (feed.url.startsWith("http://") || feed.url.startsWith("https://"))) {
                Intent ii = new Intent(Intent.ACTION_VIEW, Uri.parse(DeepLinkHandler.appendToken(feed.url)));
                startActivity(ii);
            }
        } else if (feed.type.equals("0")) {   // yizhibo
            startActivity(new Intent(getActivity(), DirectSeedingActivity.class));
        } else if (feed.type.equals("topic")) {    // 专辑合集
            if (feed.topic != null) {
                // Collections release every player before the collection screen opens; plain
                // topics go through openTopic.
                if (feed.topic.isCollection) {
                    VideoPlayerHolder.releaseAllPlayers();
                    EventReporter.reportTopicCollectionClick(getActivity());
                    intent.putExtra("stpId", feed.topic.stpid);
                    intent.putExtra("stpName", feed.topic.topic);
                    intent.setClass(getActivity(), TopicCollectionActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    openTopic(feed);
                }
            }
        } else if (feed.type.equals("user")) {
            if (feed.user != null) {
                intent.putExtra("suid", feed.user.suid);
                intent.setClass(getActivity(), MyPage.class);
                startActivity(intent);
            }
        } else if (feed.type.equals("category")) {
            // A category id of 0 or less is ignored.
            if (feed.categoryId > 0) {
                intent.putExtra(FindCategoryActivity.EXTRA_CATEGORY_ID, feed.categoryId);
                intent.setClass(getActivity(), CategoryActivity.class);
                startActivity(intent);
            }
        } else if (feed.type.equals("in_url")) {
            if (StringUtils.isNotEmpty(feed.url)) {
                intent.putExtra("url", feed.url);
                intent.putExtra("needRefresh", true);
                intent.setClass(getActivity(), InternalBrowserActivity.class);
                startActivity(intent);
            }
        } else if (feed.type.equals("channel") || feed.type.equals("forward")) {
            // Header clicks open the detail screen by scid, while list clicks play the channel at
            // pos.
            if (isHeadar) {
                if (feed != null && feed.channel != null) {
                    VideoDetailActivity1.launchByScid(getActivity(), feed.channel.scid);
                }
            } else {
                playChannel(pos, feed.channel, false);
            }
        } else if (feed.type.equals("sub_topic")) {//sub_topic
            openTopic(feed);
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
            if (StringUtils.isNotEmpty(feed.rewardId)) {
                Intent intent1 = new Intent(getActivity(), RewardDetailAvtivity2.class);
                intent1.putExtra("rewardID", feed.rewardId);
                startActivity(intent1);
            }
        }
    }

    /**
     * Opens the topic screen with the topic's stpid and title. It returns early when the feed or
     * its topic is null.
     */
    private void openTopic(POFeed feed) {

        if (feed == null || feed.topic == null) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("stpId", feed.topic.stpid);
        intent.putExtra("stpName", feed.topic.title);
        intent.setClass(getActivity(), TopicActivity3.class);
        startActivity(intent);
    }

    @Override
    protected void onLoadResult(List<POFeed> list, String msg) {
        super.onLoadResult(list, msg);
        // loadEnded is reset to false after every result, whatever the list contains.
        loadEnded = false;

        // Once data arrives, the refresh button is hidden again if this tab is visible. The header
        // then redraws from the fields that loadPage set.
        if (visibleToUser2) {
            tabsActivity.setHotRecommendVisible(false);
        }

        headerHelper.refresh();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only the exact string "do_refresh_my" releases the player; every other notification is
        // ignored.
        if (data != null && data instanceof String && ((String) data).equals("do_refresh_my")) {
            releasePlayer();
        }
    }

    @Override
    public void refresh() {
        super.refresh();

        // 刷新按钮
        if (refreshOnShow && visibleToUser2 && tabsActivity != null) {
            tabsActivity.setHotRecommendVisible(true);
        }
    }

    @Override
    public void onFeedClick(POFeed feed, int pos) {
        if (feed != null) {
            if (feed.isOwnnerSdkAD()) {
                SdkADUtil.openIdeaTarget(getContext(), feed.sdkAd);
                SdkADUtil.reportIdeaClick(feed.sdkAd);
            } else {
                openFeed(feed, 0, true);
            }
        }
    }

    @Override
    public PlayerEventListener getPlayInfo() {
        return CategoryFeedFragment3.this;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return itemClickListener;
    }

    @Override
    public MoreMenuClickListener.MenuItemListener getPlayCallback() {
        return playerListener;
    }

    /**
     * The visibleToUser2 parameter shadows the field and never updates it. The list scrolls to the
     * top and refreshes only when this argument is true and the list exists.
     */
    public void refreshIfVisible(boolean refreshOnShow, boolean visibleToUser2) {
        this.refreshOnShow = refreshOnShow;
        if (visibleToUser2 && listView != null) {
            listView.setSelection(0);
            ((PullRefreshAndLoadMoreListView) listView).startRefresh();
            refresh();
        }
    }

    private MoreMenuClickListener.MenuItemListener playerListener = new MoreMenuClickListener.MenuItemListener() {
        @Override
        public void onItemSelected(int pos) {
            // Choosing a menu entry for a row other than the one playing (playPosition) releases
            // the current player.
            if (pos != playPosition) {
                releasePlayer();
            }
        }
    };

    @Override
    public void playChannel(int position, POChannel pl, boolean showAll) {
        // Every play request from this fragment opens the video in the detail player instead of
        // playing it inline.
        playChannelInDetail(position, pl, showAll);
    }

    @Override
    public boolean isEnabled2() {
        // Returns the debug_video_info preference read in onViewCreated.
        return debugVideoInfo;
    }
}
