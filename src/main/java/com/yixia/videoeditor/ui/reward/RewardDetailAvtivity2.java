/*
 * Shows one reward and its entries. onCreate reads the reward id and calls reloadDetail, which
 * fetches the detail on a worker thread and hands it to bindDetail on the UI thread. The first
 * successful bind creates the two entry tabs; later binds only refresh the header texts and the
 * count. setCurrentPage, updateVideoCount and operateVideo are public and act on the same
 * UI-thread state (videoCount, hasFavourite, isRequesting, pages). Pull-to-refresh uses a shared
 * ScrollTopChecker whose provider is switched to the tab shown.
 */
package com.yixia.videoeditor.ui.reward;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.api.RewardApi;
import com.yixia.videoeditor.base.common.helper.ToastUtils;
import com.yixia.videoeditor.commom.utils.DateUtils;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.ResponseParser;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.my.ui.MyPage;
import com.yixia.videoeditor.po.Reward.PORewardDetail;
import com.yixia.videoeditor.ui.base.TabPagerActivity;
import com.yixia.videoeditor.ui.reward.participate.RewardVideoRankFragment;
import com.yixia.videoeditor.ui.view.ScrollTopChecker;
import com.yixia.widget.load.LoadController;
import com.yixia.widget.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The detail of a reward: who put it up, its text, bonus, time left and number of entries, and its
 * entries on two tabs, by rank and newest first ({@link RewardVideoRankFragment}, getRewardVideos.json
 * with "filter" {@link #FILTER_RANK} or {@link #FILTER_NEW}). The person who put the reward up can,
 * while it runs, mark one entry with the love mark or remove entries (reward_channel_operation.json).
 * Pulling the screen down reloads the detail and the tab shown.
 * <p>
 * Extra: "rewardID" (the reward's srwid).
 */
public class RewardDetailAvtivity2 extends TabPagerActivity {

    /** Entries by rank. */
    public static final String FILTER_RANK = "rank";
    /** Newest entries first. */
    public static final String FILTER_NEW = "new";

    /** Operations of {@link #operateVideo(String, int)}. */
    public static final int OPERATION_SET_LOVE = 0;
    public static final int OPERATION_CANCEL_LOVE = 1;
    /**
     * A successful remove also lowers the shown entry count by one.
     */
    public static final int OPERATION_REMOVE = 2;

    /** Whether one of the entries carries the love mark. */
    public boolean hasFavourite;
    /** Whether an entry operation is on its way. */
    public boolean isRequesting;
    /** Number of entries of the reward. */
    public int videoCount;
    /** Pull-to-refresh of the whole screen. */
    public RefreshLayout refreshLayout;
    /** Shown over the screen until the first entries arrive. */
    public LoadController progressView;

    /**
     * Comes from the "rewardID" extra; when it is missing or empty the screen finishes before any
     * view is bound.
     */
    private String rewardId;
    /**
     * The last detail that was bound; it stays null until the first successful load, which the
     * raiser click handler checks.
     */
    private PORewardDetail detail;
    /**
     * setupPages fills this once, with the rank tab at index 0 and the newest tab at index 1.
     * Until then it is empty, and several methods use that to tell whether the first detail has
     * arrived.
     */
    private final List<RewardVideoRankFragment> pages = new ArrayList<RewardVideoRankFragment>();
    /**
     * Shared with refreshLayout; its provider is moved to the tab shown.
     */
    private final ScrollTopChecker scrollChecker = new ScrollTopChecker();
    private SimpleDraweeView raiserIcon;
    private TextView raiserNick;
    private TextView bountyText;
    private TextView descText;
    private TextView endTimeText;
    private TextView videoSizeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_detail);
        rewardId = getIntent().getStringExtra("rewardID");
        if (StringUtils.isEmpty(rewardId)) {
            finish();
            return;
        }
        raiserIcon = (SimpleDraweeView) findViewById(R.id.icon);
        raiserNick = (TextView) findViewById(R.id.nickname);
        bountyText = (TextView) findViewById(R.id.bounty);
        descText = (TextView) findViewById(R.id.desc);
        endTimeText = (TextView) findViewById(R.id.end_time);
        videoSizeText = (TextView) findViewById(R.id.video_size);
        findViewById(R.id.user_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until a detail with a raiser suid has been bound.
                if (detail != null && detail.raiserInfo != null && StringUtils.isNotEmpty(detail.raiserInfo.suid)) {
                    Intent intent = new Intent(RewardDetailAvtivity2.this, MyPage.class);
                    intent.putExtra("suid", detail.raiserInfo.suid);
                    intent.putExtra("nick", detail.raiserInfo.nick);
                    startActivity(intent);
                }
            }
        });
        // The cast requires layout_content in the layout to be this class's nested RefreshLayout.
        refreshLayout = (RefreshLayout) findViewById(R.id.layout_content);
        refreshLayout.setScrollTopChecker(scrollChecker);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Before the tabs exist there is no page to refresh, so only the detail is
                // reloaded.
                RewardVideoRankFragment page = currentPage();
                if (page != null) {
                    // The entries' first page reloads the detail as well.
                    page.refresh();
                } else {
                    reloadDetail();
                }
            }
        });

        progressView = new LoadController(this, (ViewGroup) findViewById(R.id.rootview));
        progressView.setRetryCallback(new LoadController.LoadRetryCallback() {
            @Override
            public void onRetry() {
                progressView.showLoading(true);
                reloadDetail();
            }
        });
        // The loading cover goes up before the first request. If that request fails while no tabs
        // exist, bindDetail turns the cover into an error view, and its retry reloads the detail.
        progressView.showLoading(true);
        reloadDetail();
    }

    /** Loads the detail again and shows it. Any thread may call it. */
    public void reloadDetail() {
        // The token is read on the calling thread, before the worker starts.
        final String token = VideoApplication.getToken();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This blocking network call runs off the UI thread; a null result means the load
                // failed.
                final PORewardDetail result = RewardApi.getRewardDetail(getApplicationContext(), token, rewardId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips binding once the screen is finishing, so a late reply never
                        // touches the views of a closing activity.
                        if (!isFinishing()) {
                            bindDetail(result);
                        }
                    }
                });
            }
        }).start();
    }

    private void bindDetail(PORewardDetail result) {
        // On failure the spinner stops. With no tabs yet the whole screen shows the error;
        // otherwise only a toast appears, and the entries already shown stay.
        if (result == null) {
            refreshLayout.onRefreshComplete();
            if (pages.isEmpty()) {
                progressView.showError();
            } else {
                ToastUtils.showNetworkErrorToast();
            }
            return;
        }
        detail = result;
        // The server's total overwrites videoCount, which drops any local updateVideoCount
        // changes.
        videoCount = result.totalVideoCnt;
        if (result.raiserInfo != null) {
            ImageLoader.displayImage(raiserIcon, ImageLoader.parseUri(result.raiserInfo.icon));
            raiserNick.setText(result.raiserInfo.nick);
        }
        bountyText.setText(getString(R.string.title_reward_bounty, result.totalBonus));
        descText.setText(result.desc);
        bindEndTime(result);
        bindVideoCount();
        // Tabs are built only on the first successful detail, so the raiser and running flags they
        // get come from that detail even if later reloads differ.
        if (pages.isEmpty()) {
            setupPages(result);
        }
    }

    private void bindEndTime(PORewardDetail result) {
        // An ended status or no time left shows the ended text instead of a countdown.
        if (!isRunning(result.displayStatus) || result.timeRemains <= 0) {
            endTimeText.setText(R.string.reward_status_end);
            return;
        }
        DateUtils.RelativeTime time = DateUtils.toDurationParts(Long.valueOf(result.timeRemains));
        // Picks one of four string formats by time.unit; any other unit falls back to the ended
        // text.
        switch (time.unit) {
            case 0:
                endTimeText.setText(getString(R.string.reward_endtime0, time.text));
                break;
            case 1:
                endTimeText.setText(getString(R.string.reward_endtime1, time.text));
                break;
            case 2:
                endTimeText.setText(getString(R.string.reward_endtime2, time.text));
                break;
            case 3:
                endTimeText.setText(getString(R.string.reward_endtime3, time.text));
                break;
            default:
                endTimeText.setText(R.string.reward_status_end);
                break;
        }
    }

    private void bindVideoCount() {
        videoSizeText.setText(getString(R.string.reward_video_size, String.valueOf(videoCount)));
    }

    /** 1001 to 1003: the reward is running. */
    private static boolean isRunning(int displayStatus) {
        return displayStatus >= 1001 && displayStatus <= 1003;
    }

    private void setupPages(PORewardDetail result) {
        String raiser = result.raiserInfo != null ? result.raiserInfo.suid : null;
        // The viewer counts as the raiser only when the raiser's suid is non-empty and equals the
        // signed-in suid, so two empty suids never match.
        boolean isRaiser = StringUtils.isNotEmpty(raiser) && TextUtils.equals(raiser, VideoApplication.getCurrentSuid());
        boolean running = isRunning(result.displayStatus);
        // Both tabs get the same raiser and running flags; only their index and filter differ.
        pages.add(new RewardVideoRankFragment(0, FILTER_RANK, rewardId, isRaiser, running));
        pages.add(new RewardVideoRankFragment(1, FILTER_NEW, rewardId, isRaiser, running));
        titles.add(getString(R.string.location_tab_hot));
        titles.add(getString(R.string.location_tab_news));
        // Titles are added in the same order as pages before setUpTabs, because getPage maps pager
        // positions straight to indexes in pages.
        setUpTabs(R.id.viewPager, R.id.tabs);
        // The first tab is shown at the start, so pull-to-refresh follows its list until
        // setCurrentPage moves it.
        scrollChecker.setProvider(pages.get(0));
    }

    private RewardVideoRankFragment currentPage() {
        if (pages.isEmpty()) {
            return null;
        }
        return pages.get(pager.getCurrentItem());
    }

    /**
     * The tab index is showing (its list is ready): loads its entries the first time, and the
     * pull-to-refresh follows its list.
     */
    public void setCurrentPage(int index) {
        // Ignores calls made before the tabs exist, out of range, or stale calls for a tab that is
        // no longer the pager's current item.
        if (index < 0 || index >= pages.size() || pager.getCurrentItem() != index) {
            return;
        }
        scrollChecker.setProvider(pages.get(index));
        // The return value of isNetworkReady is discarded.
        pages.get(index).isNetworkReady();
    }

    /** Adds added (may be negative; 0 only shows it again) to the number of entries shown. */
    public void updateVideoCount(int added) {
        // The count never drops below zero: 3 plus -5 shows 0.
        videoCount = Math.max(0, videoCount + added);
        // If the views are not bound yet (for example after the early finish in onCreate), only
        // the number is kept.
        if (videoSizeText != null) {
            bindVideoCount();
        }
    }

    /**
     * Runs an operation of the reward's raiser on the entry scid: {@link #OPERATION_SET_LOVE},
     * {@link #OPERATION_CANCEL_LOVE} or {@link #OPERATION_REMOVE}; then the entries are loaded again.
     */
    public void operateVideo(final String scid, final int operation) {
        // Only one operation runs at a time; a call made while one is pending is dropped, not
        // queued.
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        final String token = VideoApplication.getToken();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String reply = RewardApi.operateRewardChannel(token, rewardId, scid, operation);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared before the finishing check, so it resets even while
                        // the screen is closing.
                        isRequesting = false;
                        if (isFinishing()) {
                            return;
                        }
                        // Shows the server's message when there is one, otherwise the generic
                        // network error.
                        if (!ResponseParser.isSuccess(reply)) {
                            String msg = ResponseParser.getMsg(reply);
                            if (StringUtils.isNotEmpty(msg)) {
                                ToastUtil.showShortTextInContext(RewardDetailAvtivity2.this, msg);
                            } else {
                                ToastUtils.showNetworkErrorToast();
                            }
                            return;
                        }
                        // Local state changes only after the server has accepted the operation.
                        if (operation == OPERATION_SET_LOVE) {
                            hasFavourite = true;
                        } else if (operation == OPERATION_CANCEL_LOVE) {
                            hasFavourite = false;
                        } else if (operation == OPERATION_REMOVE) {
                            updateVideoCount(-1);
                        }
                        for (RewardVideoRankFragment page : pages) {
                            // Tabs whose fragment is not added or has no view yet are skipped.
                            if (page.isAdded() && page.getView() != null) {
                                page.refresh();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected Fragment getPage(int position) {
        // Only called once setUpTabs has run, which happens after pages has been filled, so every
        // position has a page.
        return pages.get(position);
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // Switching tabs moves the pull-to-refresh checker to the new tab and starts its first
        // load.
        setCurrentPage(position);
    }

    /**
     * The pull-to-refresh of the detail: it starts only when the list of the tab shown is at its
     * top.
     */
    public static class RefreshLayout extends SwipeRefreshLayout {

        private ScrollTopChecker checker;

        public RefreshLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        void setScrollTopChecker(ScrollTopChecker checker) {
            this.checker = checker;
        }

        @Override
        public boolean canChildScrollUp() {
            // With no checker set, the child counts as at its top, so refreshing is allowed.
            return checker != null && !checker.isAtTop();
        }

        /** Ends the refresh spinner. */
        public void onRefreshComplete() {
            setRefreshing(false);
        }
    }
}
