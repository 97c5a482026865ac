/*
 * Loads one page of a category's feed and regroups it into rows of two feeds each, for a
 * two-column list built on the inherited home feed fragment. loadPage calls isNetworkReady, which
 * requests the channel feed for the inherited categoryId and pageIndex. On a refresh, when the SDK
 * reports ads available and the category carries Android ad settings, it also prepares an ad
 * loader. The ad loader filters the banner list and rewrites the feed list before pairing. Header
 * data such as title, topics and users goes onto the shared feedAdapter only during a refresh,
 * while reid and bucket are overwritten on every page.
 */
package com.yixia.videoeditor.ui.find;

import android.os.Bundle;
import android.view.View;

import com.yixia.sdk.model.AdSize;
import com.yixia.videoeditor.api.ChannelTopicApi;
import com.yixia.videoeditor.api.result.FeedResult;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.home.ui.HomeFeedFragment;
import com.yixia.videoeditor.po.PODoubleFeed;
import com.yixia.videoeditor.po.POFeed;
import com.yixia.videoeditor.ui.home.ads.AdLoader;
import com.yixia.videoeditor.ui.home.ads.SdkADUtil;
import com.yixia.videoeditor.ui.home.ads.SdkAdLoader;
import com.yixia.videoeditor.ui.home.ads.SdkAdRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类视频动态列表
 */
public class FindFeedFragment extends HomeFeedFragment {
    public String keyword;
    public String emptyHint;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected List<PODoubleFeed> loadPage(int pageIndex, int pageSize) throws Exception {

        List<POFeed> temps = isNetworkReady();

        PODoubleFeed poDoubleFeed = null;
        PODoubleFeed.POFeedArr poFeedArr = null;
        List<PODoubleFeed> results = new ArrayList<PODoubleFeed>();

        // Trace for 5 feeds: i=0 opens group A with feed1, i=1 fills feed2 and adds A, i=2 and i=3
        // do the same for B, and i=4 opens C with only feed1. The odd-total check then adds C,
        // giving 3 rows, the last holding one feed.
        for (int i = 0; i < temps.size(); i++) {
            // 每隔两条信息生成一个双视频队列，并添加到列表中
            if (i % 2 == 0) {
                poDoubleFeed = new PODoubleFeed();
                poFeedArr = poDoubleFeed.new POFeedArr();
            }
            // 每次循环获取双视频队列中的对应位置视频信息（odd=1?feed2:feed1）
            if (i % 2 == 1) {
                poFeedArr.poFeed2 = temps.get(i);
            } else {
                poFeedArr.poFeed1 = temps.get(i);
            }
            if (i != 0 && i % 2 == 1) {
                poDoubleFeed.poFeedDoubleArr = poFeedArr;
                results.add(poDoubleFeed);
            }

            // 总数为奇数时，最后一条单独成组
            if (i == temps.size() - 1 && temps.size() % 2 != 0) {
                poDoubleFeed.poFeedDoubleArr = poFeedArr;
                // Both branches append the lone group at the end of the list, so the single-feed
                // row is always last.
                if (results != null && results.size() != 0) {
                    results.add(results.size(), poDoubleFeed);
                } else {
                    results.add(0, poDoubleFeed);
                }
            }
        }
        return results;
    }

    @Override
    public void refresh() {
        // A negative categoryId means no category is set, so the refresh is skipped and the list
        // keeps its content.
        if (categoryId > -1) {
            super.refresh();
        }
    }

    @Override
    protected void onPreLoad() {
        super.onPreLoad();
        // The loading view is shown only for the first refresh; later refreshes and next-page
        // loads rely on the inherited pull indicator.
        if (isRefreshing && firstLoad) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger2.error("fragmentCategory isVisibleToUser:" + isVisibleToUser);

        super.setUserVisibleHint(isVisibleToUser);
    }


    private List<POFeed> isNetworkReady() throws Exception {
        AdLoader adLoader = null;
        // Any exception during ad setup is swallowed so the feed request below still runs.
        // adLoader then stays null, or keeps the loader if the failure came after construction.
        try { // 在此捕获 sdk 的广告异常
            if (SdkADUtil.getInstance().getAdAvailable() && isRefreshing && category != null && category.ad != null && category.ad.getAndroid() != null) { // 具备加载广告的条件
                adLoader = new SdkAdLoader<>(new SdkAdRequest());
                adLoader.loadAds(getAppContext(), category.ad.getAndroid().banner, category.ad.getAndroid().extend, AdSize.create(750, 200), AdSize.create(480, 480), false, 0);
            } else {
                adLoader = null;
            }
        } catch (Exception e) {

        }

        // Returns null when r is null, and loadPage then iterates over that result.
        FeedResult r = ChannelTopicApi.getChannelFeed(getContext(), categoryId, categoryName, pageIndex, "", 2);
        List<POFeed> results = null;
        if (r != null) {
            results = r.result;
            List bannerResult = r.resultBanner;
            if (isRefreshing) {
                feedAdapter.title = r.topName;
                feedAdapter.topics = r.topics;
                feedAdapter.users = r.topUsers;
            }
            reid = r.reid;
            bucket = r.bucket;
            if (adLoader != null) {
                adLoader.reset();
                // 可以根据sdk反馈来过滤广告
                bannerResult = adLoader.filterAds(bannerResult); // 过滤广告
                results = adLoader.prepareAds(r.result);
            }
            // 设置广告数据
            if (bannerResult != null && bannerResult.size() > 0) {
                feedAdapter.feeds = bannerResult;
            }
        }
        return results;
    }

    @Override
    public void refreshIfCached() {

    }

    @Override
    protected void onLoadResult(List<PODoubleFeed> result, String message) {
        super.onLoadResult(result, message);
        // The empty hint replaces the title only when no keyword is set and a hint was provided.
        if (StringUtils.isEmpty(keyword) && titleText != null && StringUtils.isNotEmpty(emptyHint)) {
            titleText.setText(emptyHint);
        }
    }
}
