/*
 * Lists the video results for a keyword as a paged pull list. A header view offers sort choices
 * and can show a special user. requestSearchVideos sends the keyword, pageIndex, a page size of 10
 * and sortType to SearchApi. Its onSuccess hands the page to the base class through onLoadResult,
 * sets loadEnded, and on the early pages attaches the header and chooses between empty and
 * content. Both refresh and the base loadData path go through that request, sharing base-class
 * state such as items, pageIndex, loaderDisabled and isRefreshing. SearchResultFragment drives it
 * by calling resetSort, setting keyword, then isNetworkReady.
 */
package com.yixia.videoeditor.ui.find.search.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.analytics.StatsTracker;
import com.yixia.videoeditor.base.common.helper.ToastUtils;
import com.yixia.videoeditor.commom.net.api.ApiCallFactory;
import com.yixia.videoeditor.commom.net.callback.Callback2;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.detail.ui.VideoDetailActivity1;
import com.yixia.videoeditor.ui.base.widget.PagePullFragment;
import com.yixia.videoeditor.ui.find.search.holder.VideoResultHolder;
import com.yixia.videoeditor.ui.find.search.api.SearchApi;
import com.yixia.videoeditor.ui.find.search.api.SearchResponse;
import com.yixia.videoeditor.ui.find.search.api.SearchUser;
import com.yixia.videoeditor.ui.find.search.api.SearchVideo;

import java.util.List;


public class SearchVideoListFragment extends PagePullFragment<SearchVideo> {

    private SearchResultHeaderView headerView;
    public String keyword;
    /**
     * Taken from the latest response's user section, or null; it decides whether the header shows
     * user info and counts as content when no videos came back.
     */
    private SearchUser specialUser;
    private Context context;
    private View sortBackground;
    /**
     * Time of the last item tap that opened a video, used for the one-second debounce.
     */
    private long lastClickTime;
    /**
     * Holds only the latest page's list; onStart uses it to choose between the no-network page and
     * a toast.
     */
    private List videoList;
    private ListView resultListView;
    /**
     * Sent as the last search parameter; set from the header selection and returned to 1 by
     * resetSort.
     */
    private int sortType = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loaderEnabled = true;
        loaderFlag = true;
        context = getActivity();
        return inflater.inflate(R.layout.fragment_search_result_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resultListView = (ListView) listView;
        // SearchResultFragment passes its own arguments, so the first keyword comes from its
        // "KeyWords" entry.
        if (getArguments() != null)
            keyword = getArguments().getString("KeyWords");
        loader.setEmptyText(R.string.search_videolist_nodata);
        loader.setEmptyImage(R.drawable.search_videolist_nodata);
        resultListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != SCROLL_STATE_IDLE)
                    if (DeviceUtils.isOpenSoftInput(getActivity()))
                        ((SearchFindActivity) getActivity()).softInputHelper.hideSoftInput(getActivity());
            }

            @Override
            public void onScroll(AbsListView view, int topPos, int currentCount, int totalCount) {

            }
        });
        // Paired with pageResume using the same value in onResume.
        getBaseActivity().pageStart(getActivity(), 13);
        headerView = new SearchResultHeaderView(context);
        headerView.setmTypeSelect(new SearchResultHeaderView.OnTypeSelectListener() {
            @Override
            public void onTypeSelected(int type) {
                int rank = 1;
                // A new sort is applied when online, or offline when loaderDisabled is set because
                // results or a special user are already shown. Otherwise only the no-network page
                // appears and sortType keeps its old value.
                if (NetworkUtils.isNetworkAvailable(VideoApplication.getInstance()) || SearchVideoListFragment.this.loaderDisabled) {
                    SearchVideoListFragment.this.loaderDisabled = false;
                    clearItems();
                    notifyDataChanged();
                    sortType = type;
                    refresh();
                } else {
                    loader.showNoNetwork();
                }
                // the statistics rank code swaps sort types 2 and 3
                switch (sortType) {
                    case 1:
                        rank = 1;
                        break;
                    case 2:
                        rank = 3;
                        break;
                    case 3:
                        rank = 2;
                        break;
                }
                // rank follows sortType, so when the sort was refused offline, the tracked rank is
                // that of the sort still in effect.
                StatsTracker.getInstance().trackSearchRankClick(keyword, rank);
            }

            @Override
            public void onSortMenuShow(boolean showed) {
                // The dim background becomes visible when the show animation starts, but is hidden
                // only when the hide animation ends, so it stays during the fade-out.
                if (showed) {
                    Animation showAnim = AnimationUtils.loadAnimation(context, R.anim.show_alpha_anim);
                    showAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            sortBackground.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            sortBackground.setVisibility(View.VISIBLE);
                        }
                    });
                    sortBackground.startAnimation(showAnim);

                } else {
                    Animation hide = AnimationUtils.loadAnimation(context, R.anim.hide_alpha_anim);
                    hide.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            sortBackground.setVisibility(View.GONE);
                        }
                    });
                    sortBackground.startAnimation(hide);
                }

            }
        });
        // Assigned after the listener is registered; this works because the listener only fires on
        // a later user action.
        sortBackground = view.findViewById(R.id.sortbg);
    }

    @Override
    protected List<SearchVideo> loadPage(int arg0, int arg1) throws Exception {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        getBaseActivity().pageResume(13);
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View convertView, int position, long id) {
    }

    /**
     * Returns to sort 1 and lets the loading overlay show again. It detaches the header and resets
     * its selection, then empties the list so the next refresh starts clean.
     */
    public void resetSort() {
        sortType = 1;
        loaderDisabled = false;
        resultListView.removeHeaderView(headerView);
        if (headerView != null) {
            headerView.reset();
        }
        clearItems();
        notifyDataChanged();
    }

    /**
     * Reuses the VideoResultHolder stored in the row's tag, creating one only for a fresh row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoResultHolder holder;
        if (convertView == null && layoutInflater != null) {
            holder = new VideoResultHolder(parent);
            convertView = holder.view;
            convertView.setTag(holder);
        } else {
            holder = (VideoResultHolder) convertView.getTag();
        }
        holder.setKeyword(keyword);

        // The first row gets a 14-pixel top margin (setMargins takes pixels). Every other row is
        // reset to zero because recycled views may carry the first row's margin.
        if (position == 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.itemLayout.getLayoutParams();
            params.setMargins(0, 14, 0, 0);
            holder.itemLayout.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.itemLayout.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            holder.itemLayout.setLayoutParams(params);
        }

        final SearchVideo video = getItem(position);
        holder.bindData(video);
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ignore repeated taps within one second
                boolean isFastClick = (System.currentTimeMillis() - lastClickTime) < 1000;
                // lastClickTime is updated only when a video actually opens, so ignored taps do
                // not extend the window.
                if (!isFastClick && getActivity() != null && video != null) {
                    VideoDetailActivity1.launchByScid(getActivity(), video.getScid());
                    DeviceUtils.hideSoftInput(getActivity());
                    // The video opens even with an empty scid, but the click is tracked only when
                    // scid is present.
                    if (StringUtils.isNotEmpty(video.getScid()))
                        StatsTracker.getInstance().trackSearchResultClick(video.getScid(), keyword, "1");
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        return convertView;
    }

    @Override
    protected void onLoadFinished() {
        super.onLoadFinished();
    }

    /**
     * Paging from the base class goes through the same request as refresh.
     */
    @Override
    protected void loadData() {

        requestSearchVideos();
    }

    @Override
    protected void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    /**
     * Refreshes when online; offline, it shows the no-network page without sending anything.
     */
    public void isNetworkReady() {
        if (NetworkUtils.isNetworkAvailable(VideoApplication.getInstance())) {
            refresh();
        } else {
            loader.showNoNetwork();
        }
    }

    /**
     * Setting isRefreshing makes onSuccess reset endReached after the first page arrives.
     */
    @Override
    public void refresh() {
        isRefreshing = true;
        onPreLoad();
        requestSearchVideos();
    }

    /**
     * The keyword is encoded before sending. The page size 10 here must match the loadEnded check
     * in onSuccess.
     */
    private void requestSearchVideos() {
        ApiCallFactory.create()
                .getService(SearchApi.class)
                .searchVideos(StringUtils.encode(keyword), pageIndex, 10, 7, sortType)
                .enqueue(new Callback2<SearchResponse>() {

                    @Override
                    public void onStart() {
                        // Offline with nothing shown, the no-network page appears with retry;
                        // offline with a page already shown, only a toast. Online, the loading
                        // overlay is shown unless loaderDisabled is set.
                        if (!NetworkUtils.isNetworkAvailable(VideoApplication.getInstance())) {
                            if (videoList == null || videoList.size() == 0) {
                                loader.setRetryEnabled(true);
                                loader.showNoNetwork();
                            } else {
                                ToastUtils.showNetworkErrorToast();
                            }
                        } else {
                            if (!loaderDisabled) {
                                loader.showLoading(loaderFlag);
                            }
                        }
                        onPreLoad();
                    }

                    @Override
                    public void onError(Throwable cause) {
                        // Failures surface only while the list is empty; otherwise the rows
                        // already loaded stay on screen.
                        if (items.size() == 0) {
                            loader.setRetryEnabled(true);
                            loader.showError();
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (items.size() == 0) {
                            loader.setRetryEnabled(true);
                            loader.showError();
                        }
                    }

                    @Override
                    public void onSuccess(SearchResponse result) {
                        if (result != null) {
                            if (result.getUser() != null) {
                                specialUser = result.getUser().getSpecialUser();
                            } else {
                                specialUser = null;
                            }

                            if (result.getChannel() != null && result.getChannel().getList() != null) {
                                videoList = result.getChannel().getList();
                                // A short page ends paging; for example, 7 results gives loadEnded
                                // true.
                                loadEnded = result.getChannel().getCurrentCount() != 10;
                                onLoadResult(videoList, "");
                            }

                            // Once any result or special user has been shown, later requests no
                            // longer show the loading overlay.
                            if (items.size() > 0 || specialUser != null) {
                                loaderDisabled = true;
                            }

                            // The header and the empty-or-content choice are handled only while
                            // pageIndex is at most 2, so later pages just append.
                            if (pageIndex <= 2) {
                                if (specialUser == null && (videoList == null || videoList.size() == 0)) {
                                    loader.setRetryEnabled(false);
                                    loader.showEmpty();
                                } else {
                                    // Removing first keeps the header from being added twice
                                    // across refreshes.
                                    resultListView.removeHeaderView(headerView);
                                    resultListView.addHeaderView(headerView);
                                    loader.showContent();
                                    resultListView.setVisibility(View.VISIBLE);
                                    // Exceptions from scrolling back to the top are swallowed.
                                    try {
                                        resultListView.setSelectionFromTop(0, 0);
                                    } catch (Exception e) {
                                    }
                                    if (specialUser == null) {
                                        headerView.setUserInfoShow(false);
                                    } else {
                                        headerView.setUserInfoShow(true);
                                        headerView.setUserInfo(specialUser, keyword);
                                    }
                                }
                            }

                            // After a refresh's first page, paging is allowed to continue from
                            // scratch.
                            if (isRefreshing) {
                                isRefreshing = false;
                                endReached = false;
                            }
                        }
                    }

                });
    }
}
