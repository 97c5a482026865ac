/*
 * Base list fragment for video feeds. It backs a pull-to-refresh list with a SingleListAdapter
 * built over the inherited items, keeps the playing row in playPosition, and coordinates that row
 * with the shared players in VideoPlayerHolder, the floating tiny window in TinyWindowManager and
 * a VideoDetailFragment looked up on the activity. Playback starts through onPlayStart or
 * playChannelInDetail. Scrolling, losing visibility, reloading and lifecycle callbacks release or
 * park the player. Like, comment and follow data on the items is kept current from Observable
 * updates, sticky EventBus praise events received while started, and onResult callbacks. Row views
 * are found by turning an adapter position into a child index with the header row count and the
 * first visible position.
 */
package com.yixia.videoeditor.videoplay.list;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.category.ui.CategoryFeedUtils;
import com.yixia.videoeditor.category.ui.singlelist.SingleListAdapter;
import com.yixia.videoeditor.category.ui.singlelist.callback.ItemMarker;
import com.yixia.videoeditor.category.ui.singlelist.render.SingleChannelVideoRenderB;
import com.yixia.videoeditor.category.ui.singlelist.render.SingleChannelVideoRenderC;
import com.yixia.videoeditor.analytics.StatsTracker;
import com.yixia.videoeditor.stats.constants.ActionType;
import com.yixia.videoeditor.commom.network.NetworkChecker;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.detail.callback.ResultCallback;
import com.yixia.videoeditor.detail.ui.VideoDetailFragment;
import com.yixia.videoeditor.home.feed2.RelationObservable;
import com.yixia.videoeditor.my.ui.MyPage;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.POFeed;
import com.yixia.videoeditor.po.PraiseEBEntity;
import com.yixia.videoeditor.tinywindow.TinyWindowManager;
import com.yixia.videoeditor.ui.FragmentTabsActivity;
import com.yixia.videoeditor.ui.base.BaseActivity;
import com.yixia.videoeditor.ui.base.widget.PagePullFragment;
import com.yixia.videoeditor.ui.reward.RewardDetailAvtivity2;
import com.yixia.videoeditor.ui.view.NotLikeDialog;
import com.yixia.videoeditor.ui.view.listview.PullToRefreshListView;
import com.yixia.videoeditor.videoplay.callback.PlayerEventListener;
import com.yixia.videoeditor.videoplay.utils.VideoPlayerHolder;
import com.yixia.videoeditor.videoplay.videoplayer.MPVideoPlayer;
import com.yixia.videoeditor.videoplay.videoplayer.VideoPlayerBase;
import com.yixia.widget.statusbar.StatusBarUtil;
import com.yixia.widget.toast.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses supply getChannelAt, which maps an adapter position to its POChannel. Relation
 * updates, the tiny-window code and the detail page all read the playing item through it.
 */
public abstract class VideoListFragment<T> extends PagePullFragment<T> implements ItemMarker, ResultCallback,
        NotLikeDialog.OnNotLikeSelectedListener, PlayerEventListener {
    private static boolean sFirstLoad = false;
    /**
     * The detail page that plays a tapped video. It may be found lazily through
     * VideoDetailFragment.setTop, so it can still be null after onViewCreated.
     */
    public VideoDetailFragment detailPage;
    /** 播放中的位置 */
    public volatile int playPosition = -1;
    /**
     * Position last handed to playChannelInDetail. onResult uses it to find the item whose like
     * state the detail page changed.
     */
    public int selectedPosition2 = 0;

    /**
     * The inherited listView cast to ListView in onViewCreated, so getChildViewAt can read header
     * counts without a cast.
     */
    protected ListView listView2;

    /* 是否被Player暂停 */
    private boolean pausedByPlayer = false;
    /**
     * Cleared by disableAutoPlay after a tiny window opens, and reset to true on every resume.
     * onPause parks the player only while this is true.
     */
    private boolean autoPlayAllowed = true;

    protected SingleListAdapter adapter;
    protected String sourceTag;
    protected String sourceName;
    protected String channelMark;

    /**
     * Receives a video id (scid) from code that looks one up.
     */
    public interface ScidCallback {
        void onScid(String scid);
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            releasePlayer();
        }
    }

    public interface VideoListCallback {

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window switches to a translucent pixel format for video surfaces on every host
        // except RewardDetailAvtivity2.
        if (!(getActivity() instanceof RewardDetailAvtivity2)){
            getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
        }
        // The adapter is built here, before onViewCreated calls setListManager on it. It wraps the
        // same items list the base class fills, so notifyDataChanged shows edits made to items in
        // place.
        adapter = new SingleListAdapter(getContext(), this.items);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_pull_and_down, container, false);
    }

    @Override
    public void onViewCreated(final View root, final Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        // A detail page that was already found is kept. A null lookup result never overwrites it.
        if (detailPage == null) {
            final VideoDetailFragment fragment = VideoDetailFragment.setTop(getActivity());
            if (fragment != null) {
                detailPage = fragment;
            }
        }
        listView2 = (ListView) listView;
        // This fragment acts as the adapter's list manager, so adapter rows call back into the
        // play and select methods here.
        adapter.setListManager(this);
    }

    @Override
    public ListAdapter asListAdapter() {
        return adapter;
    }

    @Override
    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs when a row's player starts: it records the view for stats, scrolls the row into view,
     * and hands playback over from the old row.
     */
    @Override
    public void onPlayStart(final VideoPlayerBase videoPlayer, final int position) {
        TinyWindowManager.playWithReport(ActionType.PlaySourceConstants.VIDEO_LIST);
        reportFeedView(position);

        if (listView != null) {
            // smoothScrollToPosition counts header rows, so the adapter position is shifted past
            // them. With one pull header, position 4 scrolls to list row 5.
            final int scrollToHeadCount = ((ListView) listView).getHeaderViewsCount();
            listView.smoothScrollToPosition(scrollToHeadCount + position);
        }

        Logger2.error("FragmentVideoList  clickStartButton playPosition:" + playPosition + " position:" + position);
        // Starting a different row first releases the shared player and makes the old row's
        // overlay views visible again. playPosition is then moved to the new row.
        if (playPosition != position) {
            releasePlayer();
            showItemOverlay(playPosition);
        }

        playPosition = position;
    }

    @Override
    public void onPlayStop(final VideoPlayerBase videoPlayer, final int position) {

    }

    /**
     * Only POFeed items with a non-empty heid are tracked. Any exception is swallowed, so
     * reporting never stops playback from starting.
     */
    private void reportFeedView(int position) {
        try {
            T feed = getItem(position);
            if (feed instanceof POFeed) {
                POFeed poFeed = (POFeed) feed;
                if (poFeed != null && StringUtils.isNotEmpty(poFeed.heid)) {
                    StatsTracker.getInstance().trackInterventionFeed(poFeed);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Makes the overlay views of the row at the given adapter position visible again. Nothing
     * happens for a negative position or a row that is off screen.
     */
    private void showItemOverlay(final int referencePostion) {
        if (referencePostion >= 0) {
            final int firstVisible = listView.getFirstVisiblePosition();
            final int topPosition = ((ListView) listView).getHeaderViewsCount();
            // Child index = position - first visible + header count. For example, position 5 with
            // first visible 3 and one header gives child 3.
            final View itemView = listView.getChildAt(referencePostion - firstVisible + topPosition);

            if (itemView != null) {
                // Both render checks read the same tag key, so at most one branch matches for a
                // given row.
                final Object renderB = itemView.getTag(com.yixia.videoeditor.R.id.base_list_adapter_item_render);
                if (renderB instanceof SingleChannelVideoRenderB) {
                    View avatar = itemView.findViewById(R.id.user_header_icon_bg);
                    if (avatar != null) {
                        avatar.setVisibility(View.VISIBLE);
                    }
                }

                final Object renderC = itemView.getTag(R.id.base_list_adapter_item_render);
                if (renderC instanceof SingleChannelVideoRenderC) {
                    View aniLeft = itemView.findViewById(R.id.leftAniView);
                    View aniRight = itemView.findViewById(R.id.rightAniView);
                    if (aniLeft != null) {
                        aniLeft.setVisibility(View.VISIBLE);
                    }
                    if (aniRight != null) {
                        aniRight.setVisibility(View.VISIBLE);
                    }

                }
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data != null && data instanceof HashMap) {
            Map<String, Object> map = (HashMap<String, Object>) data;
            if (map != null) {
                // A relation change is applied to every item whose author suid matches, since one
                // author can have several videos in the list. Each match also triggers
                // onPlayPositionChanged with the index and the new relation value.
                if (map.get("my_observable_key").equals("update_relation")) {
                    int fans = (int) map.get("relation");
                    String suid = (String) map.get("suid");
                    for (int i = 0; i < items.size(); i++) {
                        POChannel poChannel = this.getChannelAt(i);
                        if (poChannel != null && StringUtils.isNotEmpty(suid) && StringUtils.isNotEmpty(poChannel.suid)
                                && poChannel.suid.equals(suid)) {
                            poChannel.relation = fans;
                            onPlayPositionChanged(i, poChannel.relation);
                        }
                    }
                } else if (map.get("my_observable_key").equals("update_comment")) {
                    String scid = (String) map.get("scid");
                    int commentCount = (int) map.get("commentCount");
                    for (int i = 0; i < items.size(); i++) {
                        POChannel poChannel = this.getChannelAt(i);
                        if (poChannel != null && poChannel.scid != null && poChannel.scid.equals(scid)) {
                            poChannel.comment_count = commentCount;
                            notifyDataChanged();

                        }
                    }
                }

            }
        }
    }

    /**
     * Opens the user's page only when the network is up and suid is non-empty. Without network it
     * shows a toast, and with an empty suid it does nothing.
     */
    protected void goMyPage(final String suid, String nick) {
        if (NetworkUtils.isNetworkAvailable(getActivity()) && StringUtils.isNotEmpty(suid)) {
            final Intent intent = new Intent(getActivity(), MyPage.class);
            intent.putExtra("suid", suid);
            // Concatenating with an empty string turns a null nick into the text "null" rather
            // than a null extra.
            intent.putExtra("nick", nick + "");
            intent.putExtra("isBack", true);
            if (listView != null) {
                // Same position-to-child conversion as showItemOverlay, applied to the playing
                // row.
                final int startPosition = playPosition - listView.getFirstVisiblePosition();
                int topPosition = ((ListView) listView).getHeaderViewsCount();

                View itemView = listView.getChildAt(startPosition + topPosition);
                if (itemView != null) {
                    final LinearLayout root = (LinearLayout) itemView.findViewById(R.id.play_item);
                    if (root == null) {
                        startActivity(intent);
                        return;
                    }

                    // A live detail player, or a row without a play_item, opens the page plainly.
                    // Only a list-row player has its screen position and tiny-window state passed
                    // along.
                    if (VideoPlayerHolder.getDetailPlayer() != null) {
                        startActivity(intent);
                        return;
                    } else {
                        putPlayerExtras(intent, 0);
                        startActivity(intent);
                        //点击进入MyPage时，不显示动画
                        getActivity().overridePendingTransition(R.anim.activity_noanimation, R.anim.activity_noanimation);
                    }
                } else {
                    startActivity(intent);
                }
            } else {
                startActivity(intent);
            }
        } else {
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                ToastUtil.showShortText(getString(R.string.networkerror));
            }
        }
        Logger2.error("FragmentVideoList  goMyPage isUserPaseVideo:" + autoPlayAllowed);
    }

    /**
     * Turns off auto-play only while a network is connected. Offline, the flag keeps its value.
     */
    public void disableAutoPlay() {
        if (getContext() != null && new NetworkChecker().isConnected(getContext())) {
            autoPlayAllowed = false;
        }
    }

    /**
     * 放置小视频全屏播放信息
     * 
     * @param intent 跳转界面
     */
    public void putPlayerExtras(Intent intent, int viewY) {
        if (listView != null) {
            final int startPosition = playPosition - listView.getFirstVisiblePosition();
            int topPosition = ((ListView) listView).getHeaderViewsCount();

            View itemView = listView.getChildAt(startPosition + topPosition);
            if (itemView != null) {
                final LinearLayout root = (LinearLayout) itemView.findViewById(R.id.play_item);
                if (root == null)
                    return;

                final int[] location = new int[2];
                // getLocationOnScreen fills location as {x, y}, so index 1 is the row's top edge
                // in screen pixels.
                root.getLocationOnScreen(location);
                if (root != null) {
                    intent.putExtra("viewy", location[1]);
                }
                try {
                    // Items with a poIdea stop here, before any player handling. An exception from
                    // getChannelAt also returns early.
                    if (playPosition != -1 && getChannelAt(playPosition) != null
                            && getChannelAt(playPosition).poIdea != null) {
                        return;
                    }
                } catch (Exception e) {
                    return;
                }
                final MPVideoPlayer detailPlayer = VideoPlayerHolder.getFullScreenPlayer();
                // Five player states count as active: playing, paused, preloading, starting and
                // error. An idle player instead gets its row overlay shown again.
                if (detailPlayer != null
                        && (detailPlayer.isPlaying() || detailPlayer.isPaused() || detailPlayer.isPreloading()
                                || detailPlayer.isStarting() || detailPlayer.isError())) {
                    if (playPosition >= 0) {
                        intent.putExtra("channel", getChannelAt(playPosition));
                    }
                    // After the tiny window opens, both list auto-play and the global
                    // TinyWindowManager auto-play flag are turned off, so the list does not
                    // restart the video underneath.
                    if (TinyWindowManager
                            .showTinyWindow(getContext(), detailPlayer, getChannelAt(playPosition), viewY, 0, 0)) {
                        disableAutoPlay();
                        TinyWindowManager.canAutoPlay = false;
                    }
                }
                if (detailPlayer != null && detailPlayer.isIdle()) {
                    showItemOverlay(playPosition);
                }
            }
        }
    }

    /**
     * Moves the playing row's video into the tiny window when the full-screen player is active for
     * an existing channel. On every path the method returns false.
     */
    public boolean showTinyWindow(int viewY) {
        if (listView != null) {
            final int startPosition = playPosition - listView.getFirstVisiblePosition();
            int topPosition = ((ListView) listView).getHeaderViewsCount();

            View itemView = listView.getChildAt(startPosition + topPosition);
            if (itemView != null) {
                final LinearLayout root = (LinearLayout) itemView.findViewById(R.id.play_item);

                try {
                    // The poIdea check runs before the play_item check here, while putPlayerExtras
                    // checks in the opposite order.
                    if (playPosition != -1 && getChannelAt(playPosition) != null
                            && getChannelAt(playPosition).poIdea != null) {
                        return false;
                    }
                } catch (Exception e) {
                    return false;
                }

                if (root == null)
                    return false;

                final int[] location = new int[2];
                root.getLocationOnScreen(location);
                final MPVideoPlayer detailPlayer = VideoPlayerHolder.getFullScreenPlayer();
                if (detailPlayer != null
                        && getChannelAt(playPosition) != null
                        && (detailPlayer.isPlaying() || detailPlayer.isPaused() || detailPlayer.isPreloading()
                                || detailPlayer.isStarting() || detailPlayer.isError())) {
                    if (TinyWindowManager.showTinyWindow(getContext(), detailPlayer, getChannelAt(playPosition),
                            TinyWindowManager.tinyWindowSource, viewY, 0)) {
                        TinyWindowManager.canAutoPlay = false;
                        TinyWindowManager.canResume = false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Like showTinyWindow, but it also requires that the full-screen player is showing the same
     * scid as the playing row. On success it resets the player and its controller to state 0. On
     * every path the method returns false.
     */
    public boolean resetPlayerState(int viewY) {
        if (listView != null) {
            final int startPosition = playPosition - listView.getFirstVisiblePosition();
            int topPosition = ((ListView) listView).getHeaderViewsCount();

            View itemView = listView.getChildAt(startPosition + topPosition);
            if (itemView != null) {
                final LinearLayout root = (LinearLayout) itemView.findViewById(R.id.play_item);
                if (root == null)
                    return false;

                final int[] location = new int[2];
                root.getLocationOnScreen(location);

                try {
                    // A poIdea item releases the player, so no video stays attached to it.
                    if (playPosition != -1 && getChannelAt(playPosition) != null
                            && getChannelAt(playPosition).poIdea != null) {
                        releasePlayer();
                        return false;
                    }
                } catch (Exception e) {
                    return false;
                }

                final MPVideoPlayer detailPlayer = VideoPlayerHolder.getFullScreenPlayer();
                // The scid comparison keeps the tiny window from opening for a video other than
                // the one in this row.
                if (detailPlayer != null
                        && (detailPlayer.isPlaying() || detailPlayer.isPaused() || detailPlayer.isPreloading()
                                || detailPlayer.isStarting() || detailPlayer.isError()) && getChannelAt(playPosition) != null && getChannelAt(playPosition).scid != null
                        && detailPlayer.getPoChannel() != null && detailPlayer.getPoChannel().scid != null && getChannelAt(playPosition).scid.equals(detailPlayer.getPoChannel().scid)) {
                    if (TinyWindowManager.showTinyWindow(getContext(), detailPlayer, getChannelAt(playPosition),
                            TinyWindowManager.tinyWindowSource, viewY, 0)) {
                        detailPlayer.setState(0);
                        detailPlayer.getController().setControllerState(0);
                        TinyWindowManager.canAutoPlay = false;
                        TinyWindowManager.canResume = false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 按标题栏高度重置播放器状态
     */
    public void updateTinyWindowHeight() {
        if (getActivity() != null) {
            FragmentActivity activity = getActivity();
            if (activity != null && activity instanceof BaseActivity) {
                if (((BaseActivity) activity).titleBar != null) {
                    this.resetPlayerState(((BaseActivity) activity).titleBar.getHeight());
                }
            }
        }
    }

    /**
     * Same as updateTinyWindowHeight, but it falls back to a Y of 0 when there is no title bar, so
     * resetPlayerState always runs.
     */
    public void adjustTinyWindow() {
        int viewY = 0;
        if (getActivity() != null && getActivity() instanceof BaseActivity
                && ((BaseActivity) getActivity()).titleBar != null) {
            viewY = ((BaseActivity) getActivity()).titleBar.getHeight();
        }
        this.resetPlayerState(viewY);
    }

    @Override
    public void onDestroyView() {
        // Removed before the superclass tears down the view, so no relation update reaches a list
        // without views.
        RelationObservable.getInstance().deleteObserver(this);
        super.onDestroyView();
        // Players are released only while auto-play is allowed. Once the tiny window has taken
        // over, canAutoPlay is false and its player survives the view.
        if (TinyWindowManager.canAutoPlay) {
            VideoPlayerHolder.releaseAllPlayers();
        }
    }

    private int scrollState2;

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // Keeps the last scroll state reported by the list.
        this.scrollState2 = scrollState;

    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                         final int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // load is the adapter position of the first visible row. For example, first visible 3 and
        // one header gives load 2, so with 5 visible rows, positions 2 to 6 keep playing.
        int firstVisible = listView.getFirstVisiblePosition();
        int load = firstVisible - ((ListView) listView).getHeaderViewsCount();
        // 播放项滑出可见区域时释放播放器
        if (playPosition != -1 && (playPosition < load || playPosition >= load + visibleItemCount)
                && getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            playPosition = -1;
            releasePlayer();
        }
    }

    @Override
    protected void onItemSelected(final AdapterView<?> adapterView, final View view, final int i, final long l) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback parked by onPause is restored only when no detail page is in front and the
        // subclass allows auto-play.
        if (pausedByPlayer && (detailPage == null || !detailPage.isDetailShowing()) && isAutoPlayEnabled()) {
            VideoPlayerHolder.restoreTinyWindowOrientation();
        }
        pausedByPlayer = false;
        autoPlayAllowed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Parks playback when the page goes to the background with a running list player. It
        // requires no tiny window, auto-play allowed, the page visible, no detail page and
        // subclass auto-play enabled.
        if (!TinyWindowManager.isTinyWindowActive() && VideoPlayerHolder.getFullScreenPlayer() != null
                && (VideoPlayerHolder.getFullScreenPlayer().isPlaying()
                        || VideoPlayerHolder.getFullScreenPlayer().isPreloading()
                        || VideoPlayerHolder.getFullScreenPlayer().isStarting())
                && autoPlayAllowed && (visibleToUser || getUserVisibleHint()) && !isDetailShowing()
                && isAutoPlayEnabled()) {
            VideoPlayerHolder.resetTinyWindowState();
            pausedByPlayer = true;
            Logger2.debugTagged("sundu", "暂停视频 = getUserVisibleHint = " + getUserVisibleHint());
        }
    }

    /**
     * Hook for subclasses. Returning false stops onPause from parking and onResume from restoring
     * the player.
     */
    protected boolean isAutoPlayEnabled() {
        return true;
    }

    protected boolean isDetailShowing() {
        return detailPage != null && detailPage.isDetailShowing();
    }

    /**
     * Public entry point to releasePlayer for callers outside the class hierarchy.
     */
    public void stopPlayback() {
        releasePlayer();
    }

    /**
     * Releases the full-screen player only when no detail player owns playback and auto-play is
     * still allowed. With a tiny window or detail page active, the call does nothing.
     */
    protected void releasePlayer() {
        if (VideoPlayerHolder.getDetailPlayer() == null && TinyWindowManager.canAutoPlay
                && VideoPlayerHolder.getFullScreenPlayer() != null) {
            VideoPlayerHolder.getFullScreenPlayer().release();
        }
    }

    /** 刷新当前列表 */
    @Override
    public void refresh() {
        // A user refresh reloads from the network path (cache false).
        reloadData(false);
    }

    @Override
    public void reloadData(boolean cache) {
        // While the detail page is showing, its player is reset to state 0 and detached from the
        // holder rather than released. The list reloads without stopping a visible video.
        if (detailPage != null && detailPage.isDetailShowing()) {
            if (VideoPlayerHolder.getFullScreenPlayer() != null) {
                VideoPlayerHolder.getFullScreenPlayer().setState(0);
                VideoPlayerHolder.getFullScreenPlayer().getController()
                        .setControllerState(0);
            }
            VideoPlayerHolder.setFullScreenPlayer(null);
        } else {
            releasePlayer();
        }
        // 重置播放位置
        playPosition = -1;
        super.reloadData(cache);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new id is made on every start. onPraiseEvent compares incoming event ids with it to
        // tell events raised by this instance from others.
        instanceId = UUID.randomUUID().toString();
        // Registration is paired with onStop. Because the subscriber is sticky, the last posted
        // praise event arrives right after each register.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private String instanceId;

    /**
     * Copies like state from a praise event onto the matching list item on the main thread. Errors
     * are logged instead of propagating into EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onPraiseEvent(PraiseEBEntity praiseEBEntity) {
        try {
            if (praiseEBEntity != null && !StringUtils.isEmpty(praiseEBEntity.scid)) {
                // Finds the item with the event's scid. Items not in this list are ignored.
                POChannel poChannel = onVideoRemoved(praiseEBEntity.scid);
                if (poChannel != null && StringUtils.isNotEmpty(poChannel.scid) && getActivity() != null
                        && isAdded()) {
                    // The list is redrawn only when the like flag or the count actually differs,
                    // so a re-delivered sticky event causes no redraw.
                    if (StringUtils.isNotEmpty(praiseEBEntity.eventId) && !praiseEBEntity.eventId.equals(instanceId)
                    // 非本地触发，检查点赞状态或点赞数
                            && (poChannel.selfmark != praiseEBEntity.selfmark
                                    || poChannel.like_count != praiseEBEntity.like_count)) {

                        poChannel.selfmark = praiseEBEntity.selfmark;
                        poChannel.like_count = praiseEBEntity.like_count;
                        notifyDataChanged();
                    }

                }
            }
        } catch (Exception e) {
            Logger2.error(e.getMessage() + "");
        }

    }

    /**
     * Returns the first item whose scid matches, or null for an empty scid, a null list or no
     * match. Every item is cast to POChannel.
     */
    private POChannel onVideoRemoved(String scid) {
        if (items != null) {
            if (!StringUtils.isEmpty(scid)) {
                for (T t : items) {
                    POChannel poChannel = (POChannel) t;
                    if (scid.equals(poChannel.scid)) {
                        return poChannel;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public long getItemId(final int i) {
        // Rows have no stable ids, so the position is used.
        return i;
    }

    @Override
    public View getView(final int i, final View convertView, final ViewGroup parent) {
        return null;
    }

    @Override
    protected boolean needClientShow() {
        // fragment作为fragmenttabs的page时，识别feed流的tab是否选中
        if (getParentFragment() != null && getParentFragment().getActivity() != null
                && getParentFragment().getActivity() instanceof FragmentTabsActivity
                && ((FragmentTabsActivity) getParentFragment().getActivity()).isFeedTabSelected()) {
            return true;
        } else {
            return super.needClientShow();
        }
    }

    @Override
    protected void onLoadResult(final List<T> result, final String message) {
        super.onLoadResult(result, message);
        // Stopping and then starting client show restarts tracking for the new rows.
        stopClientShow();
        startClientShow();
        // A refresh replaces the rows, so the player attached to an old row is released.
        if (isRefreshing) {
            releasePlayer();
        }
    }

    @Override
    public boolean isTitleHidden() {
        Logger2.error("FragmentVideoList  click back pressed");
        boolean isTitleHidden = true;
        if (VideoPlayerHolder.getDetailPlayer() != null && getActivity() != null) {
            getActivity().finish();
        }
        else {
            if (getActivity() != null && VideoDetailFragment.setTop(getActivity()) != null) {
                if (VideoDetailFragment.setTop(getActivity()).isTitleHidden()
                        || MPVideoPlayer.isCachedPlayerReady()) {
                    return isTitleHidden;
                } else {
                    if (getActivity() != null) {
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            if (activity instanceof FragmentTabsActivity) {
                                return false;
                            }
                            if (activity instanceof BaseActivity) {
                                // 显示小窗口
                                showTinyWindow(0);
                            }
                            getActivity().finish();
                        }
                    }
                }
            }
            isTitleHidden = false;
        }

        return isTitleHidden;
    }

    /**
     * May return null. Callers check the result before reading channel fields.
     */
    public abstract POChannel getChannelAt(int position);

    public void playChannel(int position, POChannel poChannel, boolean showInputPanel) {
        // A null channel is ignored.
        if (poChannel != null) {
            playChannelInDetail(position, poChannel, showInputPanel);
        }
    }

    /**
     * Hook called with an index and a relation value when a follow state changes. It does nothing
     * by default.
     */
    public void onPlayPositionChanged(final int lastPlayPosition, int targetPosition) {

    }

    /**
     * The row of an adapter position, counting the list's header rows (the pull-to-refresh
     * header); null for -1 (not in the list) and for a row off screen.
     */
    public View getChildViewAt(int externalTargetPosition) {
        // For example, position 4 with one header row and first visible 2 gives child 3.
        return externalTargetPosition < 0 ? null : listView2.getChildAt(externalTargetPosition + listView2.getHeaderViewsCount() - listView2.getFirstVisiblePosition());
    }

    /**
     * 在详情页中播放指定频道
     */
    public void playChannelInDetail(int position, POChannel poChannel, boolean showInputPanel) {
        // Opens the detail page only when it is not already showing. A second tap while it is open
        // does nothing.
        if (detailPage == null) {
            detailPage = VideoDetailFragment.setTop(getActivity());
        }
        if (detailPage == null || !detailPage.isDetailShowing()) {
            // Switching rows releases the current player before the new row is used.
            // selectedPosition2 always follows the latest request.
            if (playPosition != position) {
                playPosition = position;
                releasePlayer();
            }
            selectedPosition2 = position;

            final int startPosition = position - listView.getFirstVisiblePosition();
            int topPosition = ((ListView) listView).getHeaderViewsCount();
            View itemView = listView.getChildAt(startPosition + topPosition);
            if (itemView != null && itemView.findViewById(R.id.play_item) != null) {
                final LinearLayout root = (LinearLayout) itemView.findViewById(R.id.play_item);
                final int[] location = new int[2];
                // location starts as {0, 0}, so localY is 0 until the row's player reports its
                // screen position.
                int localY = location[1];

                if (detailPage == null) {
                    detailPage = VideoDetailFragment.setTop(getActivity());
                    if (detailPage != null) {
                        final MPVideoPlayer detailPlayer = (MPVideoPlayer) root
                            .findViewById(R.id.videoplayer);
                        // The row's video surface is stashed first, so the detail page can take
                        // over the same playback instead of starting again.
                        detailPlayer.stashTextureView();

                        detailPlayer.getLocationOnScreen(location);
                        localY = location[1];
                        detailPage.setCallerFragment(this);
                        StatusBarUtil statusBarUtil = StatusBarUtil.getInstance();
                        // On devices where StatusBarUtil is not supported, the status bar height
                        // is subtracted so the detail player lines up with the row in window
                        // coordinates.
                        if (statusBarUtil.isSupported()) {
                            detailPage.showChannelAt(poChannel, -1, -1, 0, localY, showInputPanel);
                        } else {
                            detailPage.showChannelAt(poChannel, -1, -1, 0, localY - DeviceUtils.getNoStatusBarHeight(getContext()), showInputPanel);
                        }
                        // Client-show tracking stops while the detail page covers the list, and
                        // refreshDetailPage or onResult restarts it.
                        stopClientShow();
                    }
                } else {
                    final MPVideoPlayer detailPlayer = (MPVideoPlayer) root.findViewById(R.id.videoplayer);
                    detailPlayer.stashTextureView();

                    detailPlayer.getLocationOnScreen(location);
                    localY = location[1];
                    detailPage.setCallerFragment(this);
                    if (detailPage != null) {
                        StatusBarUtil statusBarUtil = StatusBarUtil.getInstance();
                        if (statusBarUtil.isSupported()) {
                            detailPage.showChannelAt(poChannel, -1, -1, 0, localY, showInputPanel);
                        } else {
                            detailPage.showChannelAt(poChannel, -1, -1, 0, localY - DeviceUtils.getNoStatusBarHeight(getContext()), showInputPanel);
                        }
                    }
                    stopClientShow();
                }
            }
        }
    }

    /**
     * Finds the detail page if it is still unknown, refreshes its player bar and restarts
     * client-show tracking. Nothing happens when no detail page exists.
     */
    public void refreshDetailPage() {
        if (detailPage == null) {
            detailPage = VideoDetailFragment.setTop(getActivity());
            if (detailPage != null) {
                detailPage.refreshPlayerBar();
                startClientShow();
            }
        } else {
            detailPage.refreshPlayerBar();
            startClientShow();
        }
    }

    @Override
    public void onResult(int type, String scid) {
        if (items != null) {
            int count = items.size();
            try {
                if (count > 0) {
                    startClientShow();
                    if (items.get(selectedPosition2) instanceof POChannel) {
                        POChannel poChannel = (POChannel) items.get(selectedPosition2);
                        if (poChannel != null && StringUtils.isNotEmpty(scid) && scid.equals(poChannel.scid)) {
                            // 赞响应
                            if (type == 6 && poChannel.selfmark == 0) {
                                poChannel.selfmark = 6;
                                poChannel.like_count = ++poChannel.like_count;
                            }
                            // 取消赞响应
                            else if (type == 0 && poChannel.selfmark == 6) {
                                poChannel.selfmark = 0;
                                poChannel.like_count = --poChannel.like_count;
                            }
                        }
                    }
                    // Feed items keep their video in a nested channel, so the same update is
                    // applied there.
                    if (items.get(selectedPosition2) instanceof POFeed) {
                        POFeed poFeed = (POFeed) items.get(selectedPosition2);
                        if (poFeed != null && poFeed.channel != null && StringUtils.isNotEmpty(scid)
                                && scid.equals(poFeed.channel.scid)) {
                            // 赞响应
                            if (type == 6 && poFeed.channel.selfmark == 0) {
                                poFeed.channel.selfmark = 6;
                                poFeed.channel.like_count = ++poFeed.channel.like_count;
                            }
                            // 取消赞响应
                            else if (type == 0 && poFeed.channel.selfmark == 6) {
                                poFeed.channel.selfmark = 0;
                                poFeed.channel.like_count = --poFeed.channel.like_count;
                            }
                        }
                    }
                    // The list is redrawn whenever items exist, even if nothing matched.
                    notifyDataChanged();
                }
            } catch (Exception e) {
                Logger2.debugTagged("sundu", e.toString());
            }
        }
    }

    @Override
    public void onSelected(int position) {
        try {
            if (listView != null) {
                int first = listView.getFirstVisiblePosition();
                int headerViewCount = ((PullToRefreshListView) listView).getHeaderViewsCount();
                final int p2 = position + headerViewCount - first;
                // p2 is the row's child index. The check requires the row to be at or below the
                // first visible row and within the list's count.
                if (p2 >= 0 && position + headerViewCount < listView.getCount()) {
                    releasePlayer();
                    View removedView = listView.getChildAt(p2);
                    // Measuring with 0, 0 (UNSPECIFIED specs) gives the row's natural height,
                    // which is passed with 300, the items and this fragment to collapseViewAt.
                    removedView.measure(0, 0);
                    int removedViewHeight = removedView.getMeasuredHeight();
                    CategoryFeedUtils.collapseViewAt(removedView, 300, removedViewHeight, items, this, position);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hides the detail page's reply panel if a detail page is known.
     */
    public void stopDetailPage(){
        if (detailPage != null){
            detailPage.hideReplyPanel();
        }
    }

}
