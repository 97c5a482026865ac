/*
 * Opens one category's video feed in a single-fragment screen. createFragment takes the category
 * id from the launch intent and builds a CategoryFragment through newInstance. The fragment
 * inherits paging from HomeFeedFragment. Each page is fetched in isNetworkReady through
 * FeedApi.fetchCategoryFeed and paired into two-column rows in loadPage. The fetched FeedResult is
 * kept in a field so that onLoadResult can put the category name into the title afterward.
 */
package com.yixia.videoeditor.message.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.analytics.StatsTracker;
import com.yixia.videoeditor.api.result.FeedResult;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.detail.ui.VideoDetailActivity1;
import com.yixia.videoeditor.home.ui.HomeFeedFragment;
import com.yixia.videoeditor.message.feed.FeedApi;
import com.yixia.videoeditor.po.PODoubleFeed;
import com.yixia.videoeditor.po.POFeed;
import com.yixia.videoeditor.ui.base.SingleFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class CategoryActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {

        Intent intent = this.getIntent();

        // With no intent the fragment gets id 0, and refresh() then never loads, because it
        // requires a positive id.
        if (intent == null) {
            return newInstance(0);
        }

        Bundle b = intent.getExtras();
        // Bundle.getInt gives 0 when "categoryId" is absent, which likewise disables loading.
        return newInstance(b.getInt("categoryId"));
    }

    /**
     * Only categoryId is stored in the arguments, so on this path the "title" read in
     * onViewCreated is absent and the title comes from the fetched category name.
     */
    public static CategoryFragment newInstance(int categoryId) {
        CategoryFragment fragment = new CategoryFragment();

        Bundle b = new Bundle();
        b.putInt("categoryId", categoryId);
        fragment.setArguments(b);

        return fragment;
    }

    public static final class CategoryFragment extends HomeFeedFragment {
        public int categoryId2;
        public String title;
        private FeedResult feedResult = null;

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            // categoryId2 is set before the super call so that any refresh started from there sees
            // the real id instead of the default 0.
            categoryId2 = getArguments().getInt("categoryId");
            title = getArguments().getString("title");
            super.onViewCreated(view, savedInstanceState);
            titleLeftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithAnimation();
                }
            });
            if (StringUtils.isNotEmpty(title)) {
                titleText.setText(title);
            }
            // 362 is the page id shared with pageResume in onResume; change both together.
            getBaseActivity().pageStart(getActivity(), 362);
        }

        public void onResume() {
            super.onResume();
            getBaseActivity().pageResume(362);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.category_activity, container, false);
        }

        protected boolean needClientShow() {
            return false;
        }

        /**
         * Overridden as empty, so the base class's cached-refresh step does nothing on this
         * screen.
         */
        @Override
        public void refreshIfCached() {
        }

        /**
         * feedResult holds whatever the most recent isNetworkReady call stored; the title is
         * replaced only when that result carries a non-empty category name.
         */
        @Override
        protected void onLoadResult(List<PODoubleFeed> pofeed, String errno) {
            super.onLoadResult(pofeed, errno);
            if (feedResult != null && StringUtils.isNotEmpty(feedResult.catogoryName)) {
                titleText.setText(feedResult.catogoryName);
            }
        }

        /**
         * Groups the flat feed list into rows of two. For example, 5 feeds: i=0 starts row A with
         * feed 0, i=1 fills slot 2 and adds A, i=2 and 3 do the same for row B, i=4 starts row C,
         * and because it is the last of an odd count C is added with poFeed2 left null, giving 3
         * rows. The page to fetch comes from the inherited pageIndex, not from the page argument.
         */
        @Override
        protected List<PODoubleFeed> loadPage(int page, int pageLimit)
                throws Exception {

            PODoubleFeed doubleFeed = null;
            PODoubleFeed.POFeedArr poFeedArr = null;
            List<POFeed> feeds = isNetworkReady();
            List<PODoubleFeed> POFeed5Array = new ArrayList<PODoubleFeed>();
            for (int i = 0; i < feeds.size(); i++) {
                if (i % 2 == 0) {
                    doubleFeed = new PODoubleFeed();
                    poFeedArr = doubleFeed.new POFeedArr();
                }
                if (i % 2 == 1) {
                    poFeedArr.poFeed2 = feeds.get(i);
                } else {
                    poFeedArr.poFeed1 = feeds.get(i);
                }

                if (i != 0 && i % 2 == 1) {
                    doubleFeed.poFeedDoubleArr = poFeedArr;
                    POFeed5Array.add(doubleFeed);
                }
                // Both branches append at the end of the list (index size(), or 0 when empty), so
                // a lone trailing feed is always the final row.
                if (i == feeds.size() - 1 && feeds.size() % 2 != 0) {
                    doubleFeed.poFeedDoubleArr = poFeedArr;
                    if (POFeed5Array != null && POFeed5Array.size() != 0) {
                        POFeed5Array.add(POFeed5Array.size(), doubleFeed);
                    } else {
                        POFeed5Array.add(0, doubleFeed);
                    }
                }
            }
            return POFeed5Array;
        }

        @Override
        public void refresh() {
            // A category id of 0 or less skips loading entirely.
            if (categoryId2 > 0) {
                super.refresh();
            }
        }

        @Override
        protected void onPreLoad() {
            super.onPreLoad();
            // The full loading view appears only on the first refresh; later loads keep the list
            // visible.
            if (isRefreshing && this.firstLoad) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }

        private List<POFeed> isNetworkReady() throws Exception {
            List<POFeed> feedLists = null;
            // Passing "" as lastId means no lastid is sent, and the 2 requests two columns;
            // feedResult is stored for onLoadResult.
            feedResult = FeedApi.fetchCategoryFeed(categoryId2, categoryName, pageIndex, "", 2);

            if (feedResult != null) {
                feedLists = feedResult.result;
                // the banner's rank row (the first page carries the category's talents)
                if (isRefreshing) {
                    feedAdapter.title = feedResult.topName;
                    feedAdapter.users = feedResult.topUsers;
                }
            }
            return feedLists;
        }

        /**
         * Opens the detail screen for the tapped feed, logging the click with the channel's ids
         * first; feed.channel is dereferenced without a null check.
         */
        protected void openFeed(POFeed feed, int position) {
            if (feed != null) {
                Intent intent = new Intent(getActivity(), VideoDetailActivity1.class);
                //判断是否需要弹出输入框
                intent.putExtra("isShowInput", false);
                intent.putExtra("channel", feed.channel);
                intent.putExtra("source", 1);
                StatsTracker.getInstance().trackBlankAreaClick(feed.channel.scid, feed.channel.contentId, feed.channel.impressionId);
                startActivity(intent);
            }
        }
    }
}
