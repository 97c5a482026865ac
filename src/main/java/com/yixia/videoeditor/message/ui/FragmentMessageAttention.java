/*
 * Shows a follow feed of videos and recommended-user rows, built on VideoListFragment's paged list
 * and player. loadPage first fills a TopUsersHeader with followed users (from the server when
 * logged in, from UserManager otherwise) and then fetches one feed page, carrying lastMid, the
 * last item's timestamp and a report cursor between calls. onLoadResult and onLoadFinished then
 * update the host activity and show or hide an empty-state footer. Click listeners handed to the
 * list renders open profiles, find-people screens or playback. Observer updates trigger a refresh
 * on login and a message-count reset on logout. The nested ChannelAdapter fills a horizontal strip
 * with a user card followed by video thumbnails.
 */
package com.yixia.videoeditor.message.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.stats.constants.ActionType;
import com.yixia.videoeditor.analytics.ReportState;
import com.yixia.videoeditor.analytics.StatsTracker;
import com.yixia.videoeditor.api.FeedApi;
import com.yixia.videoeditor.api.UserApi;
import com.yixia.videoeditor.api.result.FeedResult;
import com.yixia.videoeditor.api.result.FollowResult;
import com.yixia.videoeditor.category.ui.singlelist.ItemRender;
import com.yixia.videoeditor.category.ui.singlelist.ListTypeRender;
import com.yixia.videoeditor.category.ui.singlelist.SingleListAdapter;
import com.yixia.videoeditor.category.ui.singlelist.callback.ClickProvider;
import com.yixia.videoeditor.category.ui.singlelist.render.SingleAttentionRenderB;
import com.yixia.videoeditor.category.ui.singlelist.render.SingleAttentionUserRender;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.CollectionUtils;
import com.yixia.videoeditor.commom.utils.ConvertUtils;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.commom.UserManager;
import com.yixia.videoeditor.detail.ui.VideoDetailActivity1;
import com.yixia.videoeditor.friend.ui.FriendIndexActivity;
import com.yixia.videoeditor.my.ui.MyPage;
import com.yixia.videoeditor.my.view.HotWordHeader;
import com.yixia.videoeditor.po.POAttentUser;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.POFeed;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.ui.FragmentTabsActivity;
import com.yixia.videoeditor.ui.base.BaseActivity;
import com.yixia.videoeditor.ui.find.people.ui.FindPeopelSecondActivity;
import com.yixia.videoeditor.ui.find.people.ui.FindPeopleAvtivity;
import com.yixia.videoeditor.ui.view.listview.PullRefreshAndLoadMoreListView;
import com.yixia.videoeditor.videoplay.MoreMenuClickListener;
import com.yixia.videoeditor.videoplay.callback.PlayerEventListener;
import com.yixia.videoeditor.videoplay.list.VideoListFragment;

import java.util.List;
import java.util.Observable;

public class FragmentMessageAttention extends VideoListFragment<POFeed> implements View.OnClickListener, ClickProvider {

    /**
     * Cleared in onLoadResult once the fragment is attached and has an activity.
     */
    private boolean loadingPending = false;

    /**
     * loadPage sets direction to DIRECTION_UP for the first page and to DIRECTION_DOWN for every
     * later page.
     */
    private String DIRECTION_UP = "up";
    private String DIRECTION_DOWN = "down";
    private String direction = DIRECTION_UP;
    /**
     * Mirrors direction: loadPage sets it true on page 1 and false on later pages.
     */
    protected boolean isUpDirection = false;

    private LinearLayout emptyView;

    public POUser currentUser = null;
    /**
     * Feed cursor: loadPage stores last_mid from each logged-in FeedResult here and sends it with
     * the next getFeed call; it starts empty.
     */
    private String lastMid = "";

    private boolean hasMore2 = false;

    /**
     * Report cursor: ReportState normalizes it at the start of each loadPage, and saveFollowCursor
     * sets it back to DEFAULT after reporting.
     */
    private String lastCursor = ActionType.RefreshTypes.DEFAULT;
    /**
     * Passed to reportRetryResult in saveFollowCursor and cleared to false right after.
     */
    private boolean resetCursor = false;

    /**
     * Host cast in onViewCreated; onLoadResult uses it to hide the hot-recommendation view.
     */
    private FragmentTabsActivity activity;

    /**
     * Row listener returned by getRowClickListener. Clicked views carry their list position as an
     * Integer tag, which must index into items.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Object obj = v.getTag();
            switch (v.getId()) {
                // The avatar opens the feed user's profile, but only when that user has a
                // non-empty suid. updateTinyWindowHeight runs after the activity is started.
                case R.id.icon:
                    if (obj != null && obj instanceof Integer){
                        int pos = (Integer) obj;
                        POFeed info = items.get(pos);
                        // 进入个人页
                        if (info != null){
                            if (info.user != null && StringUtils.isNotEmpty(info.user.suid)){
                                Intent intent = new Intent(getActivity(),MyPage.class);
                                intent.putExtra("suid",info.user.suid);
                                startActivity(intent);
                                updateTinyWindowHeight();
                            }
                        }
                    }
                    break;
                case R.id.attent_item_user_more:
                    if (obj != null && obj instanceof Integer){
                        int pos = (Integer) obj;
                        POFeed info = items.get(pos);
                        if (info != null){
                            // The cast assumes that rows showing the "more" button hold a
                            // POAttentUser.
                            POAttentUser userInfo = (POAttentUser) info.user;

                            Intent intent = null;
                            // Chooses the find-people screen from the user's source. "guess" opens
                            // the second-level screen with type 4, "nearby" with type 3 and
                            // "dailyhot" with type 1, each with a matching title. Any other
                            // source, or no source at all, opens FindPeopleAvtivity.
                            if (userInfo != null && StringUtils.isNotEmpty(userInfo.source)){
                                if (userInfo.source.equals("guess")){
                                    intent = new Intent(getActivity(), FindPeopelSecondActivity.class);
                                    intent.putExtra("type", 4);
                                    intent.putExtra("typename",
                                            getString(R.string.findpeople_guess));
                                }else if (userInfo.source.equals("nearby")){
                                    intent = new Intent(getActivity(), FindPeopelSecondActivity.class);
                                    intent.putExtra("type", 3);
                                    intent.putExtra("typename",
                                            getString(R.string.findpeople_nearby));

                                }else if (userInfo.source.equals("dailyhot")){
                                    intent = new Intent(getActivity(), FindPeopelSecondActivity.class);
                                    intent.putExtra("type", 1);
                                    intent.putExtra("typename",
                                            getString(R.string.findpeople_hot));

                                }else{
                                    intent = new Intent(getActivity(), FindPeopleAvtivity.class);
                                }
                            }else{
                                intent = new Intent(getActivity(), FindPeopleAvtivity.class);
                            }
                            startActivity(intent);
                            updateTinyWindowHeight();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Listener for video rows, returned by getClickListener. The view's Integer tag is the list
     * position, and getChannelAt yields null for positions past the end, so such clicks do
     * nothing.
     */
    private View.OnClickListener channelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == null || v.getTag() == null || !(v.getTag() instanceof Integer)) {
                return;
            }
            int position = (Integer) v.getTag();
            POChannel data = getChannelAt(position);

            if(data == null) {
                return;
            }
            // Blank areas of a card log a blank-area click and play without comments. The comment
            // area logs a comment click and plays with the comment flag true. Topic and forward
            // text play without logging. Views of a forwarded post open the forwarded author's
            // profile.
            switch (v.getId()) {
                case R.id.content:
                case R.id.list_ripple_holder:
                case R.id.video_des:
                case R.id.video_bottom_layout:
                case R.id.video_top_layout:
                    StatsTracker.getInstance().trackBlankAreaClick(data.scid, data.contentId, data.impressionId);
                    playChannel(position, data, false);
                    break;
                case R.id.nickname:
                case R.id.user_header_icon:
                    goMyPage(data.suid, data.nick);
                    break;
                case R.id.comment_layout:
                    StatsTracker.getInstance().trackCommentClick(data.scid, data.contentId, data.impressionId);
                    playChannel(position, data, true);
                    break;
                case R.id.topic_layout:
                case R.id.forward_text:
                    playChannel(position, data, false);
                    break;
                case R.id.forward_nickname:
                case R.id.forward_icon:
                case R.id.mForwardDesc:
                    if(data != null && data.forward != null && data.forward.user != null)
                        goMyPage(data.forward.user.suid, data.forward.user.nickname);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Releases the player whenever the selected menu position is not the one currently playing.
     */
    private MoreMenuClickListener.MenuItemListener pageChangeListener = new MoreMenuClickListener.MenuItemListener() {
        @Override
        public void onItemSelected(int position) {
            if (position != playPosition){
                releasePlayer();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_attention, container, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger2.error("FragmentMessageAttention setUserVisibleHint:" +  isVisibleToUser);
        if (!isVisibleToUser){
            releasePlayer();
        }
    }

    /**
     * Nothing happens here when the play position moves.
     */
    @Override
    public void onPlayPositionChanged(int position, int fistPosition) {
    }

    @Override
    public void refresh() {
        if (getActivity() != null && isAdded() && listView != null){
            ((PullRefreshAndLoadMoreListView)listView).resetLoadMore();
            noDataView.setVisibility(View.GONE);
            listView.setSelection(0);
            super.refresh();
        }
    }


    @Override
    public POChannel getChannelAt(int position) {
        return position < items.size() ? items.get(position).channel : null;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return channelClickListener;
    }

    @Override
    public MoreMenuClickListener.MenuItemListener getPlayCallback() {
        return pageChangeListener;
    }

    @Override
    public View.OnClickListener getRowClickListener() {
        return itemClickListener;
    }

    @Override
    public PlayerEventListener getPlayInfo() {
        return this;
    }

    @Override
    public int getItemViewType(int position) {
        int INVALID = -1;
        int VIDEO = 0;
        int USER = 1;

        POFeed item = getItem(position);
        return item != null
                ? (item != null && (item.type.equals("channel") || item.type.equals("forward"))
                ? VIDEO
                : USER)
                : INVALID;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (FragmentTabsActivity) getActivity();
        titleRightText.setOnClickListener(this);

        if(clientShowHelper != null) {
            clientShowHelper.setSource(5);
        }

        if (getActivity() != null && view != null){
            new HotWordHeader(getActivity(), view.findViewById(R.id.search_textview));
        }

        if (loadingView != null){
            loadingView.setVisibility(View.VISIBLE);
        }

        // The delegate reports two view types and builds one render per type.
        adapter.setDelegate(new SingleListAdapter.RenderDelegate() {
            @Override
            public int getItemViewType2(int i, SingleListAdapter adapter) {
                return FragmentMessageAttention.this.getItemViewType(i);
            }

            @Override
            public int getViewTypeCount2(SingleListAdapter adapter) {
                return 2;
            }

            @Override
            public ItemRender createRender(int viewType, SingleListAdapter adapter) {

                final int VIDEO = 0;
                final int USER = 1;

                int type2 = FragmentMessageAttention.this.getItemViewType(viewType);
                ListTypeRender render = null;
                // Type 0 gets a SingleAttentionRenderB and type 1 a SingleAttentionUserRender. Any
                // other value returns a null render.
                switch (type2) {
                    case VIDEO:
                        render = new SingleAttentionRenderB(getContext(), type2, 0, FragmentMessageAttention.this.adapter, null);
                        break;
                    case USER:
                        render = new SingleAttentionUserRender(getContext(), type2, 0, FragmentMessageAttention.this.adapter, null);
                        break;

                }
                return render;
            }
        });

        refresh();
        messageAdapter = new TopUsersHeader(getActivity(),(ListView) listView);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon: {
                // The profile intent is built before the tag check but is started only when the
                // feed's channel has a suid.
                Intent intent = new Intent(getActivity(),MyPage.class);
                Object obj = v.getTag();
                if (obj != null && obj instanceof Integer){
                    int position = (Integer) obj;
                    POFeed feed = getItem(position);
                    if (feed != null && feed.channel != null && feed.channel.suid != null){
                        intent.putExtra("suid",feed.channel.suid);
                        startActivity(intent);
                    }
                }
            }
                break;
            case R.id.titleRightTextView:
                if (!VideoApplication.isLoggedIn()) {
                    FragmentTabsActivity activity = (FragmentTabsActivity) getActivity();
                    activity.showLoginPage();
                } else {
                    openActivity(FriendIndexActivity.class);
                }
                break;
            case R.id.find_more_talent:
                startActivity(new Intent(getActivity(), FindPeopleAvtivity.class));
                break;
            case R.id.login:{
                if (getActivity() != null){
                    ((FragmentTabsActivity)getActivity()).showLoginPage();
                }
            }break;
            default: {
            } break;
        }
    }



    /**
     * Header showing followed users above the feed. Created at the end of onViewCreated and filled
     * by loadPage.
     */
    private TopUsersHeader messageAdapter;

    @Override
    protected void onLoadResult(List<POFeed> data, String errorMsg) {
        super.onLoadResult(data, errorMsg);
        if(activity != null)
            activity.setHotRecommendVisible(false);

        if(getActivity() != null && getActivity() instanceof FragmentTabsActivity){
            ((FragmentTabsActivity)getActivity()).clearUnreadCounts();
        }
        if(isAdded() && getActivity() != null && loadingPending){
            loadingPending = false;
        }
    }

    @Override
    protected void onLoadFinished() {
        super.onLoadFinished();

        Logger2.error("FragmentMessageAttention isHideListview...");
        if (emptyView != null){
            ((PullRefreshAndLoadMoreListView)listView).removeFooterView(emptyView);
        }
        if(items != null && items.size() != 0) {
            if (emptyView != null){
                emptyView.setVisibility(View.GONE);
            }
        } else {
            isNetworkReady();
            ((PullRefreshAndLoadMoreListView)listView).addFooterView(emptyView);
            if (emptyView != null){
                emptyView.setVisibility(View.VISIBLE);
            }
        }
        // The no-data view stays hidden and the list stays visible in both cases; emptiness is
        // shown only by the footer.
        noDataView.setVisibility(View.GONE);

        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates the empty-state footer once, and only while the activity is alive, then wires its
     * "find more" button to this fragment. Its inner layout is sized to the screen height minus
     * 205dp in pixels: on a 1920px-tall screen at density 3, that is 1920 - 615 = 1305px. Its
     * width is the full screen width.
     */
    private void isNetworkReady(){
        if(emptyView == null && getActivity() != null && !getActivity().isFinishing()) {
            emptyView = (LinearLayout)  LayoutInflater.from(getActivity()).inflate(R.layout.attention_videolist_none, null);
            emptyView.findViewById(R.id.find_more_talent).setOnClickListener(this);

            View layout = emptyView.findViewById(R.id.layout);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
            layoutParams.height = DeviceUtils.getScreenHeight(getActivity()) - ConvertUtils.toPixelsFromDp(getActivity(), 205.0F);
            layoutParams.width  = DeviceUtils.getScreenWidth(getActivity());
        }
    }

    @Override
    protected List<POFeed> loadPage(int startIndex, int pageSize) throws Exception {

        List<POFeed> data = null;
        // The first argument tells ReportState whether this is the first page.
        lastCursor = ReportState.getInstance().normalizeChannel(pageIndex == 1, lastCursor);
        if (pageIndex == 1){
            isUpDirection = true;
            direction = DIRECTION_UP;
        }else {
            isUpDirection = false;
            direction = DIRECTION_DOWN;
        }
        List<POUser> res = null;
        // Logged in: the follow list comes from the server for the same page and limit. Logged
        // out: all locally stored users are used instead.
        if (VideoApplication.isLoggedIn()) {
            FollowResult result = UserApi.getFollowList(VideoApplication.getUserToken(), VideoApplication.getUserSuid(), pageIndex, pageLimit);
            if(result != null){
                res = result.result;
            }
        } else {
            res = UserManager.getInstance().getAllUsers();
        }
        if (messageAdapter != null){
            messageAdapter.setUsers(res);
        }

        // View work is posted with runOnUiThread. Any exception here, such as getActivity()
        // returning null after detach, is swallowed so the feed request still runs.
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (messageAdapter != null){
                        listView.setVisibility(View.VISIBLE);
                        if (messageAdapter != null){
                            messageAdapter.refresh();
                        }
                    }
                }
            });
        } catch (Exception e) {

        }

        FeedResult result = null;
        if (VideoApplication.isLoggedIn()) {

            // The host's pendingVideoId is sent with this request and then cleared to "", so it
            // goes out only once. The cast assumes the host is a FragmentTabsActivity.
            String pendingId = ((FragmentTabsActivity) getActivity()).pendingVideoId;

            result = FeedApi.getFeed(pageIndex, lastMid, getLastFeedTime(), isRefreshing, pendingId);
            ((FragmentTabsActivity) getActivity()).pendingVideoId = "";

            if (result != null) {
                lastMid = result.last_mid;
            }
        } else {
            // Logged out: the local users' suids are joined with commas, and the trailing comma is
            // cut off. For example, "a","b" becomes "a,b," and then "a,b"; with no users, an empty
            // string is sent.
            List<POUser> users = UserManager.getInstance().getAllUsers();
            String suidStr = "";
            if (users != null && users.size() > 0){
                StringBuilder sb = new StringBuilder();
                for (POUser user:users) {
                    sb.append(user.suid);
                    sb.append(",");
                }

                suidStr = new String(sb);
                if (suidStr.length() > 1){
                    StringBuilder sbNew = new StringBuilder(new String(sb));
                    suidStr = sbNew.substring(0,sbNew.length() - 1);
                }
            }
            result = FeedApi.getUnloginFeed(pageIndex,suidStr);
        }

        if (result != null) {
            // A non-empty page is reported with an empty error message. An empty or missing list
            // is reported as the status, a space and the server message, for example "500 busy".
            if (result.result != null && result.result.size() > 0) {
                saveFollowCursor(result.status, result.result, "");
            } else {
                saveFollowCursor(result.status, null, result.status + " " + result.msg);
            }
            data = result.result;
        }
        return data;
    }

    private void saveFollowCursor(int status, List<POFeed> result, String errMsg) {
        // The cursor returned by ReportState is overwritten with DEFAULT right away, and the reset
        // flag is cleared, so the next load starts from DEFAULT.
        lastCursor = ReportState.getInstance().reportRetryResult(0, resetCursor, status, CollectionUtils.isEmpty(result), errMsg, lastCursor);
        lastCursor = ActionType.RefreshTypes.DEFAULT;
        resetCursor = false;
    }

    /**
     * 取得最后一条Feed帖的创建时间戳
     * @return
     */
    private long getLastFeedTime() {
        // Uses the last item's channel ext_finish_time for "channel" and "forward", and topic
        // createtime for "sub_topic". It returns 0 for other types, a missing channel or topic, or
        // an empty list.
        long lastTime = 0l;
        if (items != null && items.size() > 0) {
            POFeed lastFeed = items.get(items.size() - 1);
            if (lastFeed != null) {
                if (lastFeed.type.equals("channel") || lastFeed.type.equals("forward")) {
                    lastTime = lastFeed.channel != null ? lastFeed.channel.ext_finish_time : 0;
                } else if (lastFeed.type.equals("sub_topic")) {
                    lastTime = lastFeed.topic != null ? lastFeed.topic.createtime : 0;
                }
            }
        }
        return lastTime;
    }


    private void handleLoginEvent(Object data){
        // A "login_success" string or the Integer 4 (equals autoboxes the literal) shows loading,
        // hides the list and reloads from page 1. "logout_succss" clears currentUser and resets
        // the message count. Other values are ignored.
        if(data.equals("login_success") || data.equals(4)) {
            if(loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
            if(listView!=null) {
                listView.setVisibility(View.GONE);
            }
            resetAndRefresh();
        }else if (data.equals("logout_succss")){
            currentUser = null;
            handleLogout();
        }
    }

    @Override
    public void update(Observable o, Object data) {
        super.update(o, data);
        if (data == null) {
            return;
        }
        if (data != null && data instanceof String){
            if (((String)data).equals("do_refresh_my")){
                releasePlayer();
            }else{
                handleLoginEvent(data);
            }
        }else if (data != null && data instanceof Intent){
            handleIntentEvent(data);
        }else{
            handleLoginEvent(data);
        }
    }

    public void handleIntentEvent(Object data){
        // Refreshes only for the channel-deleted broadcast action; other intents are ignored.
        Intent intent = (Intent) data;
        if (StringUtils.isNotEmpty(intent.getAction()) && intent.getAction().equals("com.yixia.videoeditor.broadcast.activity.del.channel")){
            refresh();
        }
    }

    private void handleLogout() {
        // Zeroes the logged-in user's message count, saves it, and makes the host redraw its
        // badge. Nothing happens without a stored login user.
        if(application != null && application.loginUser != null) {
            application.loginUser.messageCount = 0;
            application.saveUser();
            ((FragmentTabsActivity)getActivity()).updateMessageCount();
        }
    }

    private void resetAndRefresh() {
        // Resets to page 1 in refreshing mode and zeroes the first item's channel and topic
        // timestamps before resetting load-more and reloading.
        pageIndex = 1;
        isRefreshing = true;
        if(items != null && items.size() > 0) {
            POFeed feed = items.get(0);
            if (feed != null && feed.channel != null)
                feed.channel.ext_finish_time = 0l;
            if (feed != null && feed.topic != null)
                feed.topic.createtime = 0l;
        }
        if(listView != null) {
            ((PullRefreshAndLoadMoreListView)listView).resetLoadMore();
        }
        refresh();
    }

    @Override
    protected boolean isAutoPlayEnabled() {
        // Inside FragmentTabsActivity, autoplay follows whether the friend tab is selected. Under
        // any other host, or with no activity, it is true.
        return getActivity() != null && getActivity() instanceof FragmentTabsActivity ? ((FragmentTabsActivity)getActivity()).isFriendTabSelected() : true;
    }

    @Override
    protected boolean needClientShow() {
        // Client-show tracking is on exactly when autoplay is.
        return isAutoPlayEnabled();
    }

    public void updateHeaderHeight(){

        // Passes the host's error-bar height to resetPlayerState, or 0 when the host is not a
        // BaseActivity or has no error bar.
        int ERROR_BAR_HEIGTH = 0;
        if (getActivity() != null && getActivity() instanceof BaseActivity){
            if (((BaseActivity)getActivity()).errorBar != null) {
                ERROR_BAR_HEIGTH = ((BaseActivity)getActivity()).errorBar.getHeight();
            }
        }
        resetPlayerState(ERROR_BAR_HEIGTH);
    }

    /**
     * Looks up the views of a forwarded post's block. findViewById gives null for any id the
     * layout lacks.
     */
    public static class ForwardViewHolder {
        public View layout;
        public SimpleDraweeView icon;
        public ImageView sinaVerifiedIcon;
        public TextView nickname;
        public TextView text;
        public TextView time;
        public TextView description;

        public ForwardViewHolder(View itemView) {
            layout = itemView.findViewById(R.id.forward_layout);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.forward_icon);
            sinaVerifiedIcon = (ImageView) itemView.findViewById(R.id.forward_sina_v);
            nickname = (TextView) itemView.findViewById(R.id.forward_nickname);
            text = (TextView) itemView.findViewById(R.id.forward_text);
            time = (TextView) itemView.findViewById(R.id.forward_time);
            description = (TextView) itemView.findViewById(R.id.mForwardDesc);
        }
    }

    /**
     * Horizontal strip adapter. Position 0 is the user card, and positions 1..n show
     * channels[position-1], so there are n+1 items (1 when channels is null). With 3 channels
     * there are 4 items, and the "more" button shows only at position 3.
     */
    public static class ChannelAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        private Context context;

        private List<POChannel> channels;
        private POAttentUser user;

        private int layoutType = 0;

        private final int typeUser = 0;
        private final  int typeChannel = 1;


        public ChannelAdapter(Context c) {
            context = c;
        }

        /**
         * Only stores the references; no change notification is sent here.
         */
        public void setData(POAttentUser user,List<POChannel> channels){
            Logger2.error("FragmentMessageAttention: IMAGE SIZE:" + (channels!= null ? channels.size():0));
            this.channels = channels;
            this.user = user;
        }

        @Override
        public void onClick(View v) {
            Object obj = v.getTag();
            switch (v.getId()) {
                case R.id.img:{
                    if (obj != null && obj instanceof Integer){
                        int position = (Integer) obj;
                        POChannel channel = channels.get(position);
                        if (channel != null){
                            VideoDetailActivity1.launchByScid(context,channel.scid);
                        }
                    }
                }break;

                case R.id.last_more:{
                    if (obj != null && obj instanceof String){
                        String suid = (String) obj;
                        Intent intent = new Intent(context,MyPage.class);
                        intent.putExtra("suid",suid);
                        context.startActivity(intent);
                    }
                }break;
                default:break;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            View view = null;
            switch (viewType) {
                case typeUser:{
                    Logger2.error("FragmentMessageAttention:init type 0");
                    view = LayoutInflater.from(context).inflate(R.layout.attention_recyclerview_item0, parent, false);
                    holder = new TextViewHolder(view);
                    break;
                }
                case typeChannel:{
                    Logger2.error("FragmentMessageAttention:init type 1");
                    view = LayoutInflater.from(context).inflate(R.layout.attention_recyclerview_item1, parent, false);
                    holder = new ImageViewHolder(view);
                    ((ImageViewHolder)holder).image.setOnClickListener(this);
                    ((ImageViewHolder)holder).moreButton.setOnClickListener(this);
                }break;
                    // getItemViewType returns only 0 or 1, so this branch yields a null holder
                    // only for foreign types.
                    default:
                    break;
            }
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) return typeUser;
            return typeChannel;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            Logger2.error("FragmentMessageAttention: onbindtype type:" + type);

            switch (type) {
                case typeUser: {
                    // The nickname always shows, and the description falls back to the
                    // attention_des_none string when empty.
                    TextViewHolder holder2 = (TextViewHolder) holder;
                    if (user != null) {
                        holder2.nickname.setText(user.nickname + "");
                        holder2.content.setText(StringUtils.isNotEmpty(user.desc)?user.desc: context.getString(R.string.attention_des_none));

                        // Derives the recommendation reason from the source and writes it into the
                        // shared user object. "special" uses info, "nearby" uses area, and "guess"
                        // uses fans count and tag, for example "12/music". Any other source keeps
                        // an existing reason. The label is hidden when the reason is empty.
                        if (StringUtils.isNotEmpty(user.source)){
                            if (user.source.equals("special")){
                                user.remmendReason = user.info;
                            }else if (user.source.equals("nearby")){
                                user.remmendReason = user.area;
                            }else if (user.source.equals("guess")){
                                user.remmendReason = user.fansCntNice+"/"+user.tag;
                            }
                        }

                        if (StringUtils.isNotEmpty(user.remmendReason)) {
                            holder2.type.setVisibility(View.VISIBLE);
                            holder2.type.setText(StringUtils.isNotEmpty(user.remmendReason)?user.remmendReason:"");
                        }else{
                            holder2.type.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
                case typeChannel:{
                    POChannel channel = channels.get(position-1);

                    ImageViewHolder holder2 = (ImageViewHolder) holder;
                    // Picks a random entry of the feed_color array as the thumbnail's background
                    // color on every bind.
                    String[] colors = context.getResources().getStringArray(R.array.feed_color);
                    String color = colors[(int) (Math.random() * colors.length)];
                    holder2.image.setBackgroundColor(Color.parseColor(color));


                    Uri uri = Uri.parse(channel.getPic());
                    ImageLoader.displayImage(holder2.image, uri);
                    holder2.image.setTag(position-1);
                    // Reads user.suid, so user must be set whenever channels are present.
                    holder2.moreButton.setTag(user.suid);
                    // The "more" button shows only on the last item, where position + 1 equals
                    // getItemCount().
                    holder2.moreButton.setVisibility(position+1 == getItemCount() ? View.VISIBLE : View.GONE);
                break;
                }
                default:
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return channels != null	? channels.size()+1 : 1;
        }
    }

    /**
     * Holds a user row's views. It gives the row's RecyclerView a horizontal LinearLayoutManager
     * and a new, empty ChannelAdapter.
     */
    public static class UserViewHolder {
        public TextView userType;
        public TextView moreButton;
        public TextView relation;
        public ImageView verifiedIcon;
        public SimpleDraweeView icon;
        public RecyclerView recyclerView;
        public UserViewHolder(Context context,View itemView) {
            userType = (TextView) itemView.findViewById(R.id.attent_item_user_type);
            moreButton = (TextView) itemView.findViewById(R.id.attent_item_user_more);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            verifiedIcon = (ImageView) itemView.findViewById(R.id.v);
            relation = (TextView) itemView.findViewById(R.id.relation);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.attent_item_user_recylerview);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            ChannelAdapter adapter = new ChannelAdapter(context);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Holder for the strip's first item, the user card.
     */
    private static class TextViewHolder extends RecyclerView.ViewHolder {
        private TextView nickname;
        private TextView type;
        private TextView content;

        public TextViewHolder(View itemView) {
            super(itemView);
            nickname = (TextView) itemView.findViewById(R.id.nickname);
            type = (TextView) itemView.findViewById(R.id.type);
            content = (TextView) itemView.findViewById(R.id.content);
        }
    }

    /**
     * Holder for one video thumbnail in the strip and its "more" button.
     */
    private static class ImageViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView image;
        public View moreButton;
        public ImageViewHolder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.img);
            moreButton = itemView.findViewById(R.id.last_more);
        }
    }


}
