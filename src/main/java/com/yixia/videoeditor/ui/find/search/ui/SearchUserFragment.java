/*
 * Lists users that match a search keyword, one page at a time, on top of a pull-to-load list
 * fragment. The keyword arrives in the "KeyWords" argument. loadData and refresh both go through
 * requestUsers, which queues a SearchApi call. Its callback drives the loader's no-network,
 * loading, empty and error states, and passes each page of users to onLoadResult. Scrolling hides
 * the soft keyboard. Tapping a row opens that user's page, with taps closer than one second
 * ignored.
 */
package com.yixia.videoeditor.ui.find.search.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.analytics.StatsTracker;
import com.yixia.videoeditor.base.common.helper.ToastUtils;
import com.yixia.videoeditor.commom.net.api.ApiCallFactory;
import com.yixia.videoeditor.commom.net.callback.Callback2;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.my.ui.MyPage;
import com.yixia.videoeditor.ui.base.widget.PagePullFragment;
import com.yixia.videoeditor.ui.find.search.holder.UserResultHolder;
import com.yixia.videoeditor.ui.find.search.api.SearchApi;
import com.yixia.videoeditor.ui.find.search.api.SearchResponse;
import com.yixia.videoeditor.ui.find.search.api.SearchUser;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索用户界面
 *
 */
public class SearchUserFragment extends PagePullFragment<SearchUser> {
    /**
     * Read from the "KeyWords" argument in onViewCreated. It is encoded before each request and
     * passed to each row holder.
     */
    public String keyword;
    /**
     * Time of the last handled row tap; taps within 1000 ms of it are dropped.
     */
    private long lastClickTime;
    private List<SearchUser> users;
    private ListView userListView;
    private SearchUser specialUser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // These loader flags are set before the view exists; loaderFlag is later passed to
        // showLoading.
        loaderEnabled = true;
        loaderFlag = true;
        View view = inflater.inflate(R.layout.list_pull_and_down, container,
                false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userListView = (ListView) listView;
        if (getArguments() != null) {
            keyword = getArguments().getString("KeyWords");
        }
        loader.setEmptyText(R.string.search_userlist_nodata);
        loader.setEmptyImage(R.drawable.search_userlist_nodata);
        // Any scroll state other than idle hides an open soft keyboard. This needs the host
        // activity to be a SearchFindActivity, because of the cast.
        userListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
                if (arg1 != SCROLL_STATE_IDLE) {
                    boolean isOpenInput = DeviceUtils.isOpenSoftInput(getActivity());
                    if (isOpenInput) {
                        ((SearchFindActivity) getActivity()).softInputHelper.hideSoftInput(getActivity());
                    }
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
            }
        });

    }

    @Override
    protected List<SearchUser> loadPage(int page, int size) throws Exception {
        return null;
    }


    /**
     * Clearing loaderDisabled lets the next request show the loading state again, since it is set
     * once results exist.
     */
    public void reload() {
        loaderDisabled = false;
        clearItems();
        notifyDataChanged();
    }

    @Override
    protected void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    protected void loadData() {
        requestUsers();
    }

    /**
     * With a network connection this starts a fresh request. Without one it shows the no-network
     * state and makes no call.
     */
    public void isNetworkReady() {
        if (NetworkUtils.isNetworkAvailable(VideoApplication.getInstance())) {
            refresh();
        } else {
            loader.showNoNetwork();
        }
    }


    @Override
    public void refresh() {
        // isRefreshing stays true until onSuccess clears it and resets endReached; an error or
        // cancel leaves it set.
        isRefreshing = true;
        onPreLoad();
        requestUsers();
    }

    private void requestUsers() {
        // The request asks for 10 users per page at the current pageIndex; the remaining numeric
        // arguments are passed as they stand.
        ApiCallFactory.create().getService(SearchApi.class)
                .searchVideos(StringUtils.encode(keyword), pageIndex, 10, 2, 1)
                .enqueue(new Callback2<SearchResponse>() {

                    @Override
                    public void onStart() {
                        // Offline, an empty list shows a retryable no-network state, while a list
                        // with items only shows a toast. The request itself is still queued.
                        if (!NetworkUtils.isNetworkAvailable(VideoApplication.getInstance())) {
                            if (items.size() == 0) {
                                loader.setRetryable(true);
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
                    public void onSuccess(SearchResponse response) {
                        if (response != null) {
                            if (response.getUser() != null) {
                                users = response.getUser().getList();
                                specialUser = response.getUser().getSpecialUser();
                                // On page 1 the special user is placed first, and a list is
                                // created for it if the response had none.
                                if (pageIndex == 1 && specialUser != null) {
                                    if (users == null) {
                                        users = new ArrayList<SearchUser>();
                                    }
                                    users.add(0, specialUser);
                                }
                                // The page size asked for is 10, so any other count ends paging.
                                // For example, 7 users returned sets loadEnded.
                                loadEnded = response.getUser().getCurrentCount() != 10;
                                onLoadResult(users, "");
                            }
                        }
                        // Once anything is shown, later requests skip the loading view in onStart.
                        if (items.size() > 0 || specialUser != null) {
                            loaderDisabled = true;
                        }
                        // The empty or visible state is only updated while pageIndex is at most 2,
                        // so an empty later page does not replace a list that is already filled.
                        if (pageIndex <= 2) {
                            if (users == null || users.size() == 0) {
                                loader.setRetryable(false);
                                loader.showEmpty();
                            } else {
                                loader.hide();
                                listView.setVisibility(View.VISIBLE);

                            }
                        }
                        if (isRefreshing) {
                            isRefreshing = false;
                            endReached = false;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors and cancels only show the retryable error view when nothing is
                        // listed yet; otherwise the current items stay.
                        if (items.size() == 0) {
                            loader.setRetryable(true);
                            loader.showError();
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (items.size() == 0) {
                            loader.setRetryable(true);
                            loader.showError();
                        }
                    }
                });
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        UserResultHolder holder;
        if (view == null && layoutInflater != null) {
            holder = new UserResultHolder(parent);
            view = holder.view;
            view.setTag(holder);
        } else {
            holder = (UserResultHolder) view.getTag();
        }
        holder.setKeyword(keyword);
        final SearchUser user = getItem(position);
        holder.bindData(user);
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // lastClickTime is updated even when the user has no suid, so any tap starts the
                // one-second window.
                if (System.currentTimeMillis() - lastClickTime < 1000) {
                    return;
                }
                DeviceUtils.hideSoftInput(getActivity());
                // Rows without a suid do nothing, and when offline a toast is shown before any
                // navigation. On success MyPage gets suid and nick, and the click is recorded with
                // the keyword.
                if (user != null && StringUtils.isNotEmpty(user.getSuid())) {
                    if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                        ToastUtils.showNetworkErrorToast();
                        return;
                    }
                    Intent intent = new Intent(getActivity(), MyPage.class);
                    intent.putExtra("suid", user.getSuid());
                    intent.putExtra("nick", user.getNickname());
                    startActivity(intent);
                    StatsTracker.getInstance().trackSearchResultClick(user.getSuid(), keyword, "3");
                }
                lastClickTime = System.currentTimeMillis();
            }
        });
        return view;
    }

}
