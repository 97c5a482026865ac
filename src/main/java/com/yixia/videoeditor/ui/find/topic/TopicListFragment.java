/*
 * Shows a topic's channels as a vertical video list, with pull-to-refresh and paged load-more.
 * newInstance packs type, host flag, topic id and name, source page and optional channels into
 * arguments, and onCreate reads them back. Type 2 with channels already supplied shows them at
 * once; otherwise loadData runs a RefreshTask. RefreshTask fetches page 1 through ChannelTopicApi
 * on a worker thread, then on the main thread notifies the listener and switches between the
 * loading, empty and content views. onLoadMore increases page and runs a LoadMoreTask that appends
 * to the same channels list.
 */
package com.yixia.videoeditor.ui.find.topic;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.analytics.StatsTracker;
import com.yixia.videoeditor.api.ChannelTopicApi;
import com.yixia.videoeditor.api.result.TopicResult;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.detail.factory.VideoItemFactory;
import com.yixia.videoeditor.detail.ui.VideoDetailActivity1;
import com.yixia.videoeditor.detail.viewholder.AboutVideoViewHolder;
import com.yixia.videoeditor.my.ui.MyPage;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.POFindTopic;
import com.yixia.videoeditor.ui.find.TopicNotExistException;
import com.yixia.videoeditor.ui.find.topic.view.XRecyclerView;
import com.yixia.widget.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题列表
 */
public class TopicListFragment extends BaseTopicFragment implements View.OnClickListener, XRecyclerView.LoadingListener {

    private TextView noDataText;
    private NestedScrollView noDataView;
    private NestedScrollView loadingView;
    private RelativeLayout loadingLayout;
    /**
     * Set from the message of TopicNotExistException. When it equals "403" the next result
     * handling shows a toast and finishes the activity.
     */
    private String errorMessage;                              // 错误信息
    private int type;
    boolean isHost;                               //是否是话题主
    /**
     * Replaced by the id returned with a topic, so later pages are requested with the server's id.
     */
    private String stpId;                               //stpId
    private String stpName;
    private int fromPage;
    /**
     * 1-based page sent with each request. It is reset to 1 on refresh, increased on load-more,
     * and decreased again when a load-more gets no result.
     */
    private int page = 1;
    private POFindTopic topic;
    private ChannelAdapter adapter;
    private List<POChannel> channels;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nodata:
                loadData(true);
                break;
        }
    }

    /**
     * The channels list is cast to ArrayList for the Serializable argument, so callers must pass
     * an ArrayList or null; any other List type throws ClassCastException.
     */
    public static TopicListFragment newInstance(int type, boolean isHost, String stpId, String stpName, int fromPage, List<POChannel> channels) {

        TopicListFragment fragment = new TopicListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putBoolean("isHost", isHost);
        args.putString("stpId", stpId);
        args.putString("stpName", stpName);
        args.putInt("fromPage", fromPage);
        args.putSerializable("listPoChannels", (ArrayList<POChannel>) channels);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            type = bundle.getInt("type");
            isHost = bundle.getBoolean("isHost");
            stpId = bundle.getString("stpId");
            stpName = bundle.getString("stpName");
            fromPage = bundle.getInt("fromPage");
            channels = (ArrayList<POChannel>) bundle.getSerializable("listPoChannels");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.topic_fragment3, null);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View view) {
        recyclerView = (XRecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager llM = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llM);
        recyclerView.setLoadingListener(this);

        noDataView = (NestedScrollView) view.findViewById(R.id.ns_nodata);
        loadingView = (NestedScrollView) view.findViewById(R.id.ns_loading);

        noDataText = (TextView) view.findViewById(R.id.nodata);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.loading);
        noDataText.setOnClickListener(this);

        // Type 2 with a non-empty preset list shows it without any request; every other case
        // fetches page 1 with the loading view.
        if (this.type == 2 && null != channels && channels.size() > 0) {
            showChannels(channels);
        } else {
            loadData(true);
        }
    }

    private void showLoading() {
        recyclerView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void showContent() {
        recyclerView.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

    private void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        noDataText.setVisibility(View.VISIBLE);
        noDataText.setText(R.string.nodata);
        noDataText.setGravity(Gravity.CENTER);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * The adapter is built once and attached. Later calls swap in the new list and redraw it, then
     * the content view is shown.
     */
    void showChannels(List<POChannel> channels) {
        if (null == adapter) {
            adapter = new ChannelAdapter(getActivity(), channels);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setChannels(channels);
            adapter.notifyDataSetChanged();
        }
        showContent();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh starts from page 1 and turns load-more back on after a short page had
        // turned it off.
        page = 1;
        canLoadMore = true;
        recyclerView.setLoadingMoreEnabled(true);
        loadData(false);
    }

    @Override
    public void onLoadMore() {
        page++;
        loadMore();
    }

    /**
     * Allows only one RefreshTask at a time; RefreshTask clears it when its result is applied.
     */
    boolean loading = false;

    @Override
    public void loadData(boolean showLoading) {
        // Calls are ignored while a refresh is running or before the views exist.
        if (!loading && null != recyclerView) {
            loading = true;
            if (showLoading) {
                showLoading();
            }
            // The loading view is shown even for a pull-refresh whenever the list is still empty.
            if (null == adapter || adapter.getItemCount() == 0) {
                showLoading();
            }
            page = 1;
            RefreshTask task = new RefreshTask();
            task.execute(new Void[0]);
        }
    }

    boolean canLoadMore = true;

    /**
     * Load-more is turned off in the list while the task runs, so a second scroll to the bottom
     * does not start another one.
     */
    private void loadMore() {
        if (canLoadMore) {
            recyclerView.setLoadingMoreEnabled(false);
            LoadMoreTask loadMoreTask = new LoadMoreTask();
            loadMoreTask.execute(new Void[0]);
        }
    }

    /**
     * Raw AsyncTask: the fetch runs in doInBackground on a worker thread and the result is applied
     * in onPostExecute on the main thread. The fields it writes are shared with the fragment.
     */
    private class RefreshTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            List result = fetchChannels((Void[]) params);
            return result;
        }

        /**
         * Any failure returns null, which applyResult treats like an empty page. A topic-not-exist
         * failure also records its message.
         */
        protected List<POChannel> fetchChannels(Void... params) {
            try {
                TopicResult result = ChannelTopicApi.getTopicList(getActivity(), stpId, stpName, type, null, page);
                if (null != result && null != result.topic && null != result.topic.topic && StringUtils.isNotEmpty(result.topic.topic.stpid)) {
                    stpId = result.topic.topic.stpid;
                }

                // Stored so applyResult can pass it to the listener.
                topic = result.topic;
                return result.result;
            } catch (TopicNotExistException e) {
                errorMessage = "" + e.getMessage();
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object object) {
            applyResult((List<POChannel>) object);
        }

        protected void applyResult(List<POChannel> result) {
            super.onPostExecute(result);
            loading = false;
            // The task can finish after the fragment has been detached; in that case nothing is
            // touched except the loading flag.
            if (isAdded() && null != getActivity()) {
                if (null != recyclerView) {
                    recyclerView.refreshComplete();
                }

                // This check runs before the new result is shown, so it reflects the adapter from
                // before this refresh. On a first load with no adapter attached, the listener is
                // not called.
                if (null != recyclerView.getAdapter() && recyclerView.getAdapter().getItemCount() > 0) {

                    if (null != listener && null != topic) {
                        listener.onTopicLoaded(topic);
                    }
                }


                // A "403" topic-not-exist result takes priority over any list and closes the
                // activity.
                if (StringUtils.isNotEmpty(errorMessage) && errorMessage.equals("403")) {
                    ToastUtil.showShort(R.string.topic_not_exist);
                    getActivity().finish();
                } else if (null == result || result.size() <= 0) {
                    showEmpty();
                } else {
                    channels = result;
                    showChannels(channels);
                }
            }
        }
    }

    private class LoadMoreTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            List result = fetchChannels((Void[]) params);
            return result;
        }

        protected List<POChannel> fetchChannels(Void... params) {
            try {
                TopicResult result = ChannelTopicApi.getTopicList(getActivity(), stpId, stpName, type, null, page);
                if (null != result && null != result.topic && null != result.topic.topic && StringUtils.isNotEmpty(result.topic.topic.stpid)) {
                    stpId = result.topic.topic.stpid;
                }
                return result.result;
            } catch (TopicNotExistException e) {
                errorMessage = "" + e.getMessage();
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object object) {
            applyResult((List<POChannel>) object);
        }

        protected void applyResult(List<POChannel> result) {
            super.onPostExecute(result);
            // Cleared here so later pages can load; it is set to false below only when a page
            // comes back short.
            canLoadMore = true;
            if (isAdded() && null != getActivity()) {
                if (null != recyclerView) {
                    recyclerView.loadMoreComplete();
                }

                // A full page of 10 or more items keeps load-more on; a failed request lets the
                // same page be retried, and a shorter page is taken as the end.
                if (null != result && result.size() >= 10) {
                    recyclerView.setLoadingMoreEnabled(true);
                } else if (null == result) {
                    page--;
                    recyclerView.setLoadingMoreEnabled(true);
                } else {
                    canLoadMore = false;
                    recyclerView.setLoadingMoreEnabled(false);
                }

                if (StringUtils.isNotEmpty(errorMessage) && errorMessage.equals("403")) {
                    ToastUtil.showShort(R.string.topic_not_exist);
                    getActivity().finish();
                } else {
                    if (null != result) {
                        // The new items go into the fragment's channels list, which is the same
                        // list the adapter already holds, and then the adapter is told to redraw.
                        channels.addAll(result);
                        if (null == adapter) {
                            adapter = new ChannelAdapter(getActivity(), channels);
                        } else {
                            adapter.setChannels(channels);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps a reference to the list it is given, so items added to that list show up after
     * notifyDataSetChanged.
     */
    class ChannelAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<POChannel> channels;//列表话题详情

        public ChannelAdapter(Context context, List<POChannel> channels) {
            this.context = context;
            this.channels = channels;
        }

        public void setChannels(List<POChannel> channels) {
            this.channels = channels;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return ChannelAdapter.this.createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ChannelAdapter.this.bindItem((AboutVideoViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return null == channels ? 0 : channels.size();
        }

        public AboutVideoViewHolder createItemHolder(ViewGroup parent, int viewType) {

            return new AboutVideoViewHolder(parent);
        }

        public void bindItem(AboutVideoViewHolder holder, final int position) {
            final POChannel channel = getChannel(position);
            if (channel != null) {
                // Only the first row gets a 14 px top margin. Other rows are set back to 0 because
                // recycled holders may have been the first row before.
                if (position == 0) {
                    RelativeLayout.LayoutParams layoutParms = (RelativeLayout.LayoutParams) holder.itemLayout.getLayoutParams();
                    layoutParms.setMargins(0, 14, 0, 0);
                    holder.itemLayout.setLayoutParams(layoutParms);
                } else {
                    RelativeLayout.LayoutParams layoutParms = (RelativeLayout.LayoutParams) holder.itemLayout.getLayoutParams();
                    layoutParms.setMargins(0, 0, 0, 0);
                    holder.itemLayout.setLayoutParams(layoutParms);
                }
                holder.bindAboutVideo(VideoItemFactory.fromChannel(channel, getActivity()));


                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The channel is looked up again at click time for the position captured
                        // when the row was bound.
                        POChannel item = getChannel(position);
                        if (null != item) {
                            Intent intent = new Intent(getActivity(), VideoDetailActivity1.class);

                            intent.putExtra("isShowInput", false);
                            intent.putExtra("channel", item);
                            intent.putExtra("source", 14);
                            StatsTracker.getInstance().trackBlankAreaClick(
                                    item.scid, item.contentId, item.impressionId);
                            startActivity(intent);
                        }
                    }
                });
            }
        }

        /**
         * Returns null for a null or empty list; otherwise the position must be within the list or
         * get throws.
         */
        private POChannel getChannel(int position) {
            POChannel channel = null;
            if (null == channels || channels.size() == 0) {
                return null;
            }
            channel = channels.get(position);
            return channel;
        }

        /**
         * Expects the clicked view's tag to be an Integer position, and opens MyPage only when
         * that channel has a non-empty suid.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyPage.class);
                Object tag = v.getTag();
                if (null != tag && tag instanceof Integer) {
                    int position = (int) tag;
                    POChannel channel = getChannel(position);
                    if (null != channel && StringUtils.isNotEmpty(channel.suid)) {
                        intent.putExtra("suid", channel.suid);
                        startActivity(intent);
                    }
                }
            }
        };
    }
}
