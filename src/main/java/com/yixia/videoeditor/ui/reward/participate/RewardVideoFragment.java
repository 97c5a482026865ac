/*
 * A list fragment for a reward detail screen that loads a single video channel for a reward and
 * shows it in a pull-to-refresh list without paging. onCreateView inflates the layout,
 * onViewCreated finds the views and hides the list, and onActivityCreated attaches the scroll
 * listener. The first call to isNetworkReady starts a refresh. The base class then calls loadPage
 * and passes its result to onLoadResult, which switches between the list and the no-data view.
 * Sticky praise events from the event bus update the like state of a loaded item that has the same
 * scid.
 */
package com.yixia.videoeditor.ui.reward.participate;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.api.RewardApi;
import com.yixia.videoeditor.base.common.helper.ToastUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.discovery.index.IndexHelper.IndexCallback;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.PraiseEBEntity;
import com.yixia.videoeditor.po.Reward.PORewardDetail;
import com.yixia.videoeditor.po.Reward.PORewardUpload;
import com.yixia.videoeditor.po.Reward.PORewardVideos;
import com.yixia.videoeditor.ui.reward.RewardDetailAvtivity2;
import com.yixia.videoeditor.ui.view.ScrollTopChecker;
import com.yixia.videoeditor.ui.view.listview.PullRefreshAndLoadMoreListView;
import com.yixia.videoeditor.videoplay.list.VideoListFragment2;
import com.yixia.videoeditor.videoplay.utils.FeedViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RewardVideoFragment extends VideoListFragment2 implements View.OnClickListener, ScrollTopChecker.ScrollableViewProvider {
    PullRefreshAndLoadMoreListView listView5;
    TextView noDataView2;
    /**
     * Makes isNetworkReady trigger refresh only the first time it is called.
     */
    boolean loaded = false;
    public IndexCallback listener2;
    private int mode;
    private String videoId;
    private RewardDetailAvtivity2 activity;
    private LinearLayout progressLayout;
    /**
     * Built in setDetail and sent with every request. It stays null if setDetail was never called
     * or was given null.
     */
    private PORewardUpload upload;
    private String userId;

    public RewardVideoFragment() {

    }

    /**
     * When mode is 0, onResume calls the host activity. That requires the host to be a
     * RewardDetailAvtivity2, because the activity field is only set for that type.
     */
    public RewardVideoFragment(int mode, String videoId, String userId) {
        super();
        this.mode = mode;
        this.videoId = videoId;
        this.userId = userId;


    }

    public void setDetail(PORewardDetail detail) {
        if (detail != null) {
            upload = new PORewardUpload(detail);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pendingCount = 15;
        listView5 = (PullRefreshAndLoadMoreListView) view.findViewById(android.R.id.list);
        listView5.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The list stays hidden until onLoadResult receives a non-empty result.
        listView5.setVisibility(View.GONE);
        listView5.setHeaderDividersEnabled(false);
        listView5.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView5.prepareRefresh();
        progressLayout = (LinearLayout) view.findViewById(R.id.progressBar_layout);
        noDataView2 = (TextView) view.findViewById(R.id.nodata);
        noDataView2.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No parent is passed, so the inflated view is not attached here and is returned for the
        // framework to add.
        return LayoutInflater.from(getActivity()).inflate(R.layout.list_pull_and_down, null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other host leaves this.activity null.
        if (activity instanceof RewardDetailAvtivity2) {
            this.activity = (RewardDetailAvtivity2) activity;
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView5.setOnScrollListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mode == 0) {
            activity.updateVideoCount(0);
        }
    }

    public void isNetworkReady() {
        // The flag is set after refresh, so later calls do nothing.
        if (!loaded) {
            refresh();
            loaded = true;
        }
    }

    /**
     * 加载网络数据
     */
    @Override
    protected List<POChannel> loadPage(int page_index, int pageLimit) throws Exception {
        List<POChannel> list = null;
        // With no network, the message is posted to the no-data view and null is returned, which
        // makes onLoadResult show that view.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            noDataView.post(new Runnable() {
                @Override
                public void run() {
                    noDataView.setText(R.string.checknetwork);
                }
            });
        } else if (!NetworkUtils.isNetworkAvailable(getActivity()) || !isAdded())
            return list;
        else {
            POChannel poChannel = null;
            // The request uses the base-class fields pageIndex and pageSize.
            PORewardVideos data = RewardApi.getRewardVideosWithUpload(getActivity(), VideoApplication.getUserToken(), userId, videoId, pageIndex, pageSize, upload);
            if (data != null && data.list != null) {
                // Only the first channel is kept, so a load yields at most one item. data.list
                // must hold at least one entry at this point.
                poChannel = data.list.get(0);
                if (poChannel != null) {
                    list = new ArrayList<POChannel>();
                    list.add(poChannel);
                }
            }
        }
        return list;
    }

    @Override
    protected void onLoadResult(List<POChannel> result, String msg) {
        // Results that arrive after the host has gone or is finishing are dropped before any view
        // is touched.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // The callback is told index 0 before the base class applies the result.
        if (listener2 != null) {
            listener2.onIndexChanged(0);
        }

        super.onLoadResult(result, msg);
        if (result != null && result.size() > 0) {
            listView5.setVisibility(View.VISIBLE);
            listView5.setRefreshEnabled(true);
            listView5.completeRefresh();
            // Each load returns at most one item, so there is never a further page to request.
            loadMoreEnabled = false;
            loadingView.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.GONE);
            listView5.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onLoadFinished() {
        super.onLoadFinished();
        // The footer is removed after every load so no load-more footer stays under the single
        // item.
        if (listView != null)
            ((PullRefreshAndLoadMoreListView) listView).removeFooterView(footerView);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nodata:
                // Tapping the no-data view retries. It shows a toast when offline, and otherwise
                // shows the loading view and refreshes.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.showNetworkErrorToast();
                } else {
                    loadingView.setVisibility(View.VISIBLE);
                    listView5.setVisibility(View.GONE);
                    noDataView.setVisibility(View.GONE);
                    refresh();
                }
                break;

        }

    }

    @Override
    public View getView2() {
        return listView5;
    }

    public void setListener(IndexCallback l) {
        listener2 = l;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onPraiseEvent(PraiseEBEntity praiseEBEntity) {
        try {
            if (praiseEBEntity == null || StringUtils.isEmpty(praiseEBEntity.scid)) {
                return;
            }
            POChannel pOChannel = onVideoRemoved(praiseEBEntity.scid);
            if (pOChannel == null || !StringUtils.isNotEmpty(pOChannel.scid)
                    || getActivity() == null || !isAdded()) {
                return;
            }
            FeedViewHelper.clearPraiseEvent();
            if (pOChannel.selfmark != praiseEBEntity.selfmark || pOChannel.like_count != praiseEBEntity.like_count) {
                pOChannel.selfmark = praiseEBEntity.selfmark;
                pOChannel.like_count = praiseEBEntity.like_count;
                notifyDataChanged();
            }
        } catch (Exception e) {
            Logger2.error(e.getMessage() + "");
        }
    }

    // Finds the loaded channel with the given scid, or null.
    private POChannel onVideoRemoved(String oid) {
        // Returns null when no items are loaded yet or the scid is empty, and skips null entries.
        if (items == null || StringUtils.isEmpty(oid)) {
            return null;
        }
        for (POChannel pOChannel : items) {
            if (pOChannel == null) {
                continue;
            }
            if (oid.equals(pOChannel.scid)) {
                return pOChannel;
            }
        }
        return null;
    }

    @Override
    public void releasePlayer() {
        super.releasePlayer();
    }
}
