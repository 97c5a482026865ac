/*
 * Drives the search landing screen: a header of hot keywords fetched from the server above a list
 * of recent search history read from a local database. initView wires the RecyclerView, the
 * wrapper adapter carrying the header holder and the click listeners, then calls refreshHistory,
 * updateLoadingState and loadHotSearch in that order. That order lets the history already on
 * screen decide whether a later network failure shows the empty or no-network page. History state
 * lives in historyData and historyLimit, shared by the refresh, clear, remove and expand paths.
 * Hot data lives in hotData, which the header click listener reads. Keyword taps pass their text
 * to the host SearchFindActivity's search method.
 */
package com.yixia.videoeditor.ui.find.search.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.analytics.StatsTracker;
import com.yixia.videoeditor.base.common.helper.ToastUtils;
import com.yixia.videoeditor.base.common.misc.Placeholder;
import com.yixia.videoeditor.base.common.ui.HeaderFooterWrapperAdapter;
import com.yixia.videoeditor.base.common.ui.ItemViewHolder;
import com.yixia.videoeditor.base.common.ui.WrapContentLinearLayoutManager;
import com.yixia.videoeditor.commom.db.DbHelper;
import com.yixia.videoeditor.commom.net.api.ApiCall;
import com.yixia.videoeditor.commom.net.api.ApiCallFactory;
import com.yixia.videoeditor.commom.net.api.ApiClient;
import com.yixia.videoeditor.commom.net.api.SimpleApiCallback;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POHotSearch2;
import com.yixia.videoeditor.po.POSearchHistory;
import com.yixia.videoeditor.ui.base.widget.BaseFragment;
import com.yixia.videoeditor.ui.find.search.SearchAdapter;
import com.yixia.videoeditor.ui.find.search.api.SearchApi;
import com.yixia.videoeditor.ui.find.search.model.HistoryTag;
import com.yixia.videoeditor.ui.find.search.model.HotSearchData;
import com.yixia.videoeditor.ui.find.topic.TopicActivity3;
import com.yixia.widget.load.LoadController;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the LoadController's retry callback, so the retry action on an error or no-network page
 * runs onRetry.
 */
public class SearchHotFragment extends BaseFragment implements LoadController.LoadRetryCallback {

    private WrapContentLinearLayoutManager layoutManager;
    private DbHelper<POSearchHistory> dbHelper;
    private HotSearchViewHolder headerHolder;
    private SearchAdapter searchAdapter;
    private HeaderFooterWrapperAdapter wrapperAdapter;
    private RecyclerView recyclerView;
    private RelativeLayout loadingLayout;
    /**
     * Number of history rows requested for display. It starts at 3, expandHistory raises it to 20,
     * and nothing here lowers it again.
     */
    private int historyLimit = 3;
    /**
     * Holds a HistoryTag per stored keyword (viewType 0), optionally followed by one action tag:
     * viewType 1 for clear, viewType 2 for show all. It is handed to searchAdapter and its size
     * drives the loading-state decisions.
     */
    private List<Placeholder> historyData = new ArrayList<>();
    /**
     * Value returned by addHeaderView, passed back to the wrapper adapter when hot data arrives.
     */
    private int headerCount;
    private ApiClient netClient;
    private SearchApi searchApi;
    private HotSearchData hotData;
    /**
     * Pending hot-keyword request, kept so a request left over from an earlier view can be
     * cancelled.
     */
    private ApiCall<POHotSearch2> hotSearchCall;
    private LoadController loadController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = View.inflate(getContext(), R.layout.fragment_sear_find, null);
        initView(mView);
        return mView;
    }


    private void initView(View mView) {
        netClient = ApiCallFactory.create();
        searchApi = netClient.getService(SearchApi.class);
        // The fragment object can outlive its view, so a request started for a previous view is
        // cancelled before a new one is made.
        if (hotSearchCall != null)
            hotSearchCall.cancel();
        // Wraps the root view and starts in the loading state until the history or hot-keyword
        // result picks another state.
        loadController = new LoadController(getActivity(), (ViewGroup) mView);
        loadController.showLoading(true);
        loadController.setRetryCallback(this);
        View headerView = View.inflate(getAppContext(), R.layout.search_hot_headview, null);
        headerHolder = new HotSearchViewHolder(headerView, getActivity());
        recyclerView = (RecyclerView) mView.findViewById(R.id.mRecyclerView);
        recyclerView.setOnScrollListener(scrollListener);
        searchAdapter = new SearchAdapter();
        searchAdapter.setHistoryListener(historyClickListener);
        searchAdapter.setClearListener(clearHistoryListener);
        searchAdapter.setHotListener(expandHistoryListener);
        searchAdapter.setOnItemClickListener(tagClickListener);
        headerHolder.setItemClickListener(hotItemClickListener);
        wrapperAdapter = new HeaderFooterWrapperAdapter(searchAdapter);
        recyclerView = (RecyclerView) mView.findViewById(R.id.mRecyclerView);
        loadingLayout = (RelativeLayout) mView.findViewById(R.id.loading);
        layoutManager = new WrapContentLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wrapperAdapter);
        // Kept for loadHotSearch, which binds the hot data using this value.
        headerCount = wrapperAdapter.addHeaderView(headerHolder);
        // Only warns the user; loading still proceeds and loadHotSearch chooses the page shown
        // offline.
        if (!NetworkUtils.isNetworkAvailable(this.getAppContext())) {
            ToastUtils.showNetworkErrorToast();
        }
        // historyData must be filled first, because updateLoadingState and the loadHotSearch
        // callbacks branch on whether it is empty.
        refreshHistory();
        updateLoadingState();
        loadHotSearch();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the client created in initView.
        if (netClient != null)
            netClient.reset();
    }

    /**
     * Hides the soft keyboard once the list starts being dragged or flung. The cast means this
     * fragment must be hosted by SearchFindActivity.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                if (DeviceUtils.isOpenSoftInput(getActivity()))
                    ((SearchFindActivity) getActivity()).softInputHelper.hideSoftInput(getActivity());
            }
        }
    };

    /**
     * Offline, this never sends a request and just picks a page: no-network when there is no
     * history, content otherwise. Online, it enqueues the hot-keyword call. On error, the empty
     * page appears only when there is no history. On success, the list is stored in hotData and
     * bound into the adapter.
     */
    private void loadHotSearch() {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            // With no history there is nothing else to show, so the no-network page replaces the
            // content.
            if (historyData != null && historyData.size() <= 0) {
                loadController.showNoNetwork();
            } else {
                loadController.showContent();
            }
        } else {
            hotSearchCall = searchApi.getHotKeywords().enqueue(new SimpleApiCallback<POHotSearch2>() {

                @Override
                public void onStart() {
                    super.onStart();
                    Log.e("yongshuai", "onStart: ");
                }

                @Override
                public void onError(Throwable cause) {
                    super.onError(cause);
                    if (historyData != null && historyData.size() <= 0) {
                        loadController.showEmpty();
                    }
                    Log.e("yongshuai", "onFailed: ");
                }

                @Override
                public void onSuccess(POHotSearch2 result) {
                    hotData = new HotSearchData();
                    // Both fields reference the same server list; hotItemClickListener reads list
                    // by index.
                    hotData.list = hotData.hotList = result.getList();
                    wrapperAdapter.bindFooterView(headerCount, hotData);
                    // When history exists, updateLoadingState has already shown the content, so
                    // this only covers the history-empty case.
                    if (historyData != null && historyData.size() <= 0) {
                        loadController.showContent();
                    }
                }

            });
        }
    }

    /**
     * Rebuilds historyData from two queries on the "search_friendAndVideo" rows ordered by
     * updatetime: one capped at 20 and one capped at historyLimit. It then decides the trailing
     * action tag and repaints the list. It is public and is also called from the remove and expand
     * paths.
     */
    public void refreshHistory() {
        historyData.clear();
        if (dbHelper == null)
            dbHelper = new DbHelper<>();
        // the larger query only tells whether more history exists than is shown
        List<POSearchHistory> historyDb2 = dbHelper.queryForAllOrderby(POSearchHistory.class, "searchType", "search_friendAndVideo", "updatetime", false, 20);
        List<POSearchHistory> historyDb = dbHelper.queryForAllOrderby(POSearchHistory.class, "searchType", "search_friendAndVideo", "updatetime", false, historyLimit);
        // Returns before touching the adapter if either query failed or the views are not yet
        // built. Note that historyData has already been cleared at this point.
        if (historyDb2 == null || historyDb == null || headerHolder == null || recyclerView == null)
            return;
        int countDb = historyDb.size();
        int countDb2 = historyDb2.size();
        for (int i = 0; i < countDb; i++) {
            POSearchHistory his = historyDb.get(i);
            HistoryTag tag = new HistoryTag();
            tag.text = his.keys;
            tag.viewType = 0;
            historyData.add(tag);
        }

        // The action tag depends on the literal 3, not on historyLimit. Example: 5 stored rows
        // with limit 3 gives countDb 3 and countDb2 5, so the tag is the show-all tag (viewType
        // 2). After expandHistory, 5 equals 5, so the tag is the clear tag (viewType 1). With 3 or
        // fewer rows there is no tag.
        HistoryTag tag = new HistoryTag();
        if (countDb2 > 3) {
            if (countDb == countDb2) {
                tag.text = getAppContext().getResources().getString(R.string.square_search_history_clean);
                tag.viewType = 1;
            } else {
                tag.text = getAppContext().getResources().getString(R.string.hot_search_all);
                tag.viewType = 2;
            }
            historyData.add(tag);
            // The header's top line is hidden whenever an action tag ends the list, and shown
            // otherwise.
            headerHolder.setTopLineVisible(false);
        } else {
            headerHolder.setTopLineVisible(true);
        }
        // Shows the list and hides the loading layout directly, separately from loadController.
        recyclerView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        searchAdapter.setItems(historyData);
        wrapperAdapter.notifyDataSetChanged();
    }

    /**
     * Only switches to content when history exists; with no history it leaves the choice to the
     * hot-keyword result.
     */
    public void updateLoadingState() {
        if (historyData != null && historyData.size() > 0) {
            loadController.showContent();
        }
    }

    /**
     * Deletes every stored row of this search type and empties the list. It does not call
     * refreshHistory, so the header top line and historyLimit keep their current values. dbHelper
     * exists here because refreshHistory creates it during initView.
     */
    private void clearHistory() {
        dbHelper.remove(POSearchHistory.class, "searchType", "search_friendAndVideo");
        historyData.clear();
        searchAdapter.setItems(historyData);
        wrapperAdapter.notifyDataSetChanged();
    }

    /**
     * Deletes every row whose keys equal the text, with no searchType filter, then rebuilds the
     * list from the database.
     */
    private void removeHistoryItem(String text) {
        if (dbHelper != null && StringUtils.isNotEmpty(text)) {
            dbHelper.remove(POSearchHistory.class, "keys", text);
            historyData.clear();
            refreshHistory();
        }
    }

    /**
     * Raising the limit to the same cap as the larger query makes countDb equal countDb2, so the
     * show-all tag is replaced by the clear tag.
     */
    private void expandHistory() {
        historyLimit = 20;
        refreshHistory();
    }

    /**
     * Reads the keyword from the row's tv_history text rather than from historyData, trims it,
     * runs the search and records it with source code "6".
     */
    ItemViewHolder.OnItemClickListener historyClickListener = new ItemViewHolder.OnItemClickListener() {

        @Override
        public void onClick(final int position, View v) {
            TextView tv = (TextView) v.findViewById(R.id.tv_history);
            String text = tv.getText().toString().trim();
            ((SearchFindActivity) getActivity()).search(text);
            StatsTracker.getInstance().trackSearchDropdownClick(text, "", "6");
        }
    };

    /**
     * The clicked view's tag carries the HistoryTag, whose text selects the rows to delete.
     */
    View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HistoryTag tag = (HistoryTag) v.getTag();
            if (tag != null) {
                removeHistoryItem(tag.text);
            }
        }
    };

    /**
     * Maps header view ids 1 to 10 onto list positions 0 to 9; for example search_hot_headview_4
     * gives 3. Any other id leaves position at 0.
     */
    View.OnClickListener hotItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = 0;
            switch (v.getId()) {
                case R.id.search_hot_headview_1:
                    position = 0;
                    break;
                case R.id.search_hot_headview_2:
                    position = 1;
                    break;
                case R.id.search_hot_headview_3:
                    position = 2;
                    break;
                case R.id.search_hot_headview_4:
                    position = 3;
                    break;
                case R.id.search_hot_headview_5:
                    position = 4;
                    break;
                case R.id.search_hot_headview_6:
                    position = 5;
                    break;
                case R.id.search_hot_headview_7:
                    position = 6;
                    break;
                case R.id.search_hot_headview_8:
                    position = 7;
                    break;
                case R.id.search_hot_headview_9:
                    position = 8;
                    break;
                case R.id.search_hot_headview_10:
                    position = 9;
                    break;
            }
            // The keyboard is hidden even when the tap is then ignored.
            DeviceUtils.hideSoftInput(getActivity());
            // Ignores the tap until hot data has loaded, or when the list has fewer entries than
            // the tapped slot.
            if (hotData == null || (hotData.list == null) || hotData.list.size() <= position)
                return;
            // Entries of type "topic" open TopicActivity3, with the title as stpName and the data
            // field as stpid. Every other type runs a search on the title.
            if (StringUtils.isNotEmpty(hotData.list.get(position).getType()) && hotData.list.get(position).getType().equals("topic")) {
                Intent intent = new Intent(getActivity(), TopicActivity3.class);
                intent.putExtra("stpName", hotData.list.get(position).getTitle());
                intent.putExtra("stpid", hotData.list.get(position).getData());
                getActivity().startActivity(intent);
            } else {
                ((SearchFindActivity) getActivity()).search(hotData.list.get(position).getTitle());
            }
            // Both branches are recorded with source code "5".
            StatsTracker.getInstance().trackSearchDropdownClick(hotData.list.get(position).getTitle(), "", "5");
        }
    };

    ItemViewHolder.OnItemClickListener clearHistoryListener = new ItemViewHolder.OnItemClickListener() {

        @Override
        public void onClick(int position, View v) {
            clearHistory();
        }
    };

    ItemViewHolder.OnItemClickListener expandHistoryListener = new ItemViewHolder.OnItemClickListener() {

        @Override
        public void onClick(int position, View v) {
            expandHistory();
        }
    };

    /**
     * Repeats the initView load sequence, with the network warning shown after the requests start
     * instead of before.
     */
    @Override
    public void onRetry() {
        loadController.showLoading(true);
        refreshHistory();
        updateLoadingState();
        loadHotSearch();
        if (!NetworkUtils.isNetworkAvailable(this.getAppContext())) {
            ToastUtils.showNetworkErrorToast();
        }
    }
}
