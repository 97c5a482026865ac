/*
 * Hosts one fragment that lists a user's videos and passes the launch intent's extras to it as
 * arguments. The fragment builds on VideoListFragment2. It supplies its own layout and dark
 * loading colors, loads pages through UserApi.getOnlyChannelVideos, and handles clicks on the back
 * text and the empty-data view. After each load it shows or hides the list and swaps list footers,
 * using a black footer when loading has ended on an empty page. finish() also calls
 * GuideHelper.markHotTopShown.
 */
package com.yixia.videoeditor.ui.home.videolist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.api.UserApi;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.guide.GuideHelper;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.ui.base.SingleFragmentActivity;
import com.yixia.videoeditor.ui.view.listview.PullRefreshAndLoadMoreListView;
import com.yixia.videoeditor.videoplay.list.VideoListFragment2;

import java.util.List;

public class VideoListLoadActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return createLoadFragment();
    }

    /** The list shows the videos of the user the caller names ("suid"). */
    private VideoListLoadFragment createLoadFragment() {
        VideoListLoadFragment fragment = new VideoListLoadFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    @Override
    public void finish() {
        super.finish();
        GuideHelper.markHotTopShown();
    }

    public static class VideoListLoadFragment extends VideoListFragment2 implements View.OnClickListener {
        /**
         * footerView2 is inflated on the first finished load, and blackFooterView is created in
         * onCreateView.
         */
        View footerView2;
        private RelativeLayout loadingView2;
        private TextView tipsView;
        private View blackFooterView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // The whole view comes from video_list_load_activity, inflated without a parent and
            // without calling super.onCreateView.
            View view2 = LayoutInflater.from(getActivity()).inflate(R.layout.video_list_load_activity, null);
            blackFooterView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_black_footer, null);
            loadingView2 = (RelativeLayout) view2.findViewById(R.id.loading);
            tipsView = (TextView) view2.findViewById(R.id.loading_tips);
            // The loading overlay gets the same dark colors that getView2 later applies to the
            // list header and footer.
            loadingView2.setBackgroundColor(getResources().getColor(R.color.color_121318));
            tipsView.setTextColor(getResources().getColor(R.color.color_444444));
            return view2;
        }


        @Override
        protected List<POChannel> loadPage(int skip, int take)
                throws Exception {
            // Pages are chosen by the inherited userSuid and pageIndex; skip and take are ignored,
            // so page size is whatever the API returns.
            return UserApi.getOnlyChannelVideos(this.userSuid, this.pageIndex).result;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            getView2();
        }

        /**
         * Connects the left title text and, when present, the empty-data view to onClick, and
         * colors the pull-to-refresh header and footer to match the loading view. listView must be
         * a PullRefreshAndLoadMoreListView or these casts throw.
         */
        private void getView2() {
            if (noDataView != null) {
                noDataView.setOnClickListener(this);
            }
            titleRightIcon.setVisibility(View.GONE);
            titleLeftText.setOnClickListener(this);
            titleRightIcon.setVisibility(View.GONE);
            titleRightIcon.setImageResource(R.drawable.topic_collection_share_selector);
            titleRightIcon.setOnClickListener(this);
            ((PullRefreshAndLoadMoreListView) listView).setHeaderBackground(getResources().getColor(R.color.color_121318));
            ((PullRefreshAndLoadMoreListView) listView).setHeaderTextColor(getResources().getColor(R.color.color_444444));
            ((PullRefreshAndLoadMoreListView) listView).setFooterBackground(getResources().getColor(R.color.color_121318));
        }

        @Override
        protected void onLoadResult(List<POChannel> result, String message) {
            super.onLoadResult(result, message);
            // The list is hidden for a null or empty page or for a message that
            // StringUtils.isNotEmpty accepts. For example, three items with an empty message stay
            // visible and call GuideHelper.showUpMovieTip.
            if (result == null || (result != null && result.size() == 0) || StringUtils.isNotEmpty(message)) {
                listView.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.VISIBLE);
                GuideHelper.showUpMovieTip(getActivity());
            }
            // When loading has ended and the page is empty, load-more stops and the regular footer
            // is replaced by the black one; in every other case the black footer is removed.
            if (loadEnded && (result == null || result.size() <= 0)) {
                ((PullRefreshAndLoadMoreListView) listView).stopLoadMore();
                ((PullRefreshAndLoadMoreListView) listView).removeFooterView(footerView2);
                ((PullRefreshAndLoadMoreListView) listView).addFooterView(blackFooterView);
            } else {
                ((PullRefreshAndLoadMoreListView) listView).removeFooterView(blackFooterView);
            }
        }

        @Override
        public void onClick(View v) {
            // The left title text closes the screen with an animation and the empty-data view
            // reloads the list; other ids are ignored.
            switch (v.getId()) {
                case R.id.titleLeft:
                    finishWithAnimation();
                    break;

                case R.id.nodata:
                    refresh();
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onLoadFinished() {
            // The footer view is inflated once and reused; any earlier copy is removed before it
            // is added again on each finished load.
            if (footerView2 == null) {
                footerView2 = LayoutInflater.from(getContext()).inflate(R.layout.video_list_black_footer, null);
            }
            ((ListView) listView).removeFooterView(footerView2);
            ((ListView) listView).addFooterView(footerView2);
        }

    }
}
