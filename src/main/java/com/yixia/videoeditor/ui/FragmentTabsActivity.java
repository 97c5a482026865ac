/*
 * Runs the app's main screen: a bottom bar of feed, friend, record and my tabs whose taps all go
 * through onSingleClick. That method shows, or adds on first use, one fragment per tab in
 * content_frame, tagged with the tab's view id, and hides the fragment tagged by currentTabId.
 * Three broadcast receivers are registered in initViews and unregistered in onDestroy. They turn
 * login, logout, version, red-packet, reminder and image-prefetch events into badge updates and
 * tabObservable notifications. Intents at creation and in onNewIntent are read for deep links,
 * pushes and draft or home-focus requests, and mainHandler runs the delayed exit steps and the
 * feed tab ripple.
 */
package com.yixia.videoeditor.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.anti.st.STReport;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.yixia.extra.MpRecordFaceViewStub;
import com.yixia.mprecord.helper.MpRecordNavigator;
import com.yixia.permission.PermissionActivity;
import com.yixia.permission.PermissionUtils;
import com.yixia.plugin.face.FaceModelPlugin;
import com.yixia.upload.service.UploaderService;
import com.yixia.videoeditor.ProxyApplication;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.clientshow.FragmentHiddenNotifier;
import com.yixia.videoeditor.stats.constants.ActionType;
import com.yixia.videoeditor.analytics.DeliverStatistics;
import com.yixia.videoeditor.analytics.ReportState;
import com.yixia.videoeditor.analytics.StatsTracker;
import com.yixia.videoeditor.api.ConversionTask;
import com.yixia.videoeditor.base.common.AppGlobals;
import com.yixia.videoeditor.base.common.helper.DeepLinkHandler;
import com.yixia.videoeditor.base.common.helper.LoginHelper;
import com.yixia.videoeditor.base.common.helper.NotificationHelper;
import com.yixia.videoeditor.base.common.tasks.DeviceActivateTask;
import com.yixia.videoeditor.base.common.tasks.UpdateCheckTask;
import com.yixia.videoeditor.cachevideo.downvideocontroller.VideoDownloadManager;
import com.yixia.videoeditor.cachevideo.ui.CacheVideoActivity;
import com.yixia.videoeditor.category.cache.CategoryCacheUtils;
import com.yixia.videoeditor.category.ui.CategoryFeedFragment2;
import com.yixia.videoeditor.category.ui.CategoryFeedFragment3;
import com.yixia.videoeditor.category.ui.CategoryFeedFragment4;
import com.yixia.videoeditor.commom.config.MyConstants;
import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.network.NetworkChecker;
import com.yixia.videoeditor.commom.os.ThreadTask;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.utils.AppForegroundUtils;
import com.yixia.videoeditor.commom.utils.ConvertUtils;
import com.yixia.videoeditor.commom.utils.DeviceInfoCollector;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.DeviceUuid;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.commom.utils.ThreadPoolManager;
import com.yixia.videoeditor.detail.ui.VideoDetailActivity1;
import com.yixia.videoeditor.detail.ui.VideoDetailFragment;
import com.yixia.videoeditor.guide.GuideFragment;
import com.yixia.videoeditor.guide.GuideHelper;
import com.yixia.videoeditor.home.ui.HomeTabsFragment;
import com.yixia.videoeditor.login.newui.LoginActivity;
import com.yixia.videoeditor.message.ui.CategoryActivity;
import com.yixia.videoeditor.message.ui.FragmentMessageAttention;
import com.yixia.videoeditor.message.ui.MessagesActivity;
import com.yixia.videoeditor.my.ui.FragmentMy;
import com.yixia.videoeditor.my.ui.MyPage;
import com.yixia.videoeditor.my.ui.RedEnvelopeActivity;
import com.yixia.videoeditor.po.POGlobal;
import com.yixia.videoeditor.po.Remind;
import com.yixia.videoeditor.po.Version;
import com.yixia.videoeditor.privatemessage.api.MessageApi;
import com.yixia.videoeditor.privatemessage.ui.PrivateMessageActivity;
import com.yixia.videoeditor.share.utils.ShareHelper;
import com.yixia.videoeditor.timingtask.ReminderScheduler;
import com.yixia.videoeditor.tinywindow.TinyWindowManager;
import com.yixia.videoeditor.ui.base.widget.BaseFragment;
import com.yixia.videoeditor.ui.find.FindCategoryActivity;
import com.yixia.videoeditor.ui.find.InternalBrowserActivity;
import com.yixia.videoeditor.ui.find.TopicCollectionActivity;
import com.yixia.videoeditor.ui.find.topic.TopicActivity3;
import com.yixia.videoeditor.ui.helper.EventReporter;
import com.yixia.videoeditor.ui.helper.PushStatReporter;
import com.yixia.videoeditor.ui.helper.TaskExecutor;
import com.yixia.videoeditor.ui.home.AttentionFragment;
import com.yixia.videoeditor.ui.reward.RewardDetailAvtivity2;
import com.yixia.videoeditor.ui.reward.RewardforSystemAvtivity;
import com.yixia.videoeditor.videoplay.utils.FeedViewHelper;
import com.yixia.videoeditor.videoplay.utils.ScreenOrientationManager;
import com.yixia.videoeditor.videoplay.utils.VideoFlags;
import com.yixia.videoeditor.videoplay.utils.VideoPlayerHolder;
import com.yixia.videoeditor.videoplay.videoplayer.MPVideoPlayer;
import com.yixia.widget.ripple.RippleCompatDrawable;
import com.yixia.widget.ripple.RippleConfigHolder;
import com.yixia.widget.ripple.RippleUtils;
import com.yixia.widget.statusbar.StatusBarUtil;
import com.yixia.widget.toast.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * Main activity — manages bottom navigation tabs
 */
public class FragmentTabsActivity extends UploadActivity implements DrawerLayout.DrawerListener,
        HomeTabsFragment.TabSelectionListener {

    private boolean introShown = false;
    /**
     * Foreground flag taken from the push payload. "1" makes a video push open inside the feed for
     * a logged-in user; anything else opens the detail activity. A missing value in plain intents
     * falls back to "0".
     */
    private String notifyForeground = "0";
    /**
     * True while the feed tab is the one on screen. It is set by the feed tap and
     * handleBackToFeed, and cleared by the friend, my and record taps. It gates the feed refresh
     * paths and the ripple scheduling.
     */
    public boolean feedSelected = true;

    private TextView cacheCountView;
    private TextView cacheCountNumView;
    private LinearLayout redTipsLayout;
    private GuideFragment guideFragment;
    private ImageLoader picDownloader;
    private Animation recommendRunAnimation;
    private RippleCompatDrawable feedRippleDrawable;
    private RippleConfigHolder rippleConfig;
    /**
     * Set in onPause and cleared in onResume, so requestRefreshIfVisible schedules nothing while
     * the activity is in the background.
     */
    private boolean activityPaused;
    private FragmentMy myFragment;

    /**
     * One-shot switch. When false, the next non-record tab tap skips refreshCurrentTab and turns
     * it back on. onNewIntent clears it before simulating a feed tap.
     */
    public boolean tabRefreshEnabled = true;

    /**
     * Created on the first feed tap by switchTab and kept for the activity's life. Many methods
     * dereference it, so they must not run before that first tap in initViews.
     */
    private HomeTabsFragment tabPagerFragment;
    /**
     * Cached current page of the feed pager, refreshed by refreshCurrentPage and
     * updateCategoryStats and read by refreshCategoryIfStale. That method therefore sees whichever
     * page was last recorded.
     */
    Fragment currentFragment;
    private AttentionFragment friendFragment;
    ScreenOrientationManager orientationHelper;
    /**
     * When true, refreshCategoryIfStale and requestRefreshIfVisible skip scheduling the feed
     * ripple; nothing in this class sets it.
     */
    public boolean autoSwitchBlocked;

    /**
     * View id of the selected bottom tab, also used as the fragment tag. It is 0 until the first
     * tab tap, which isFeedTabSelected and isFriendTabSelected treat as nothing selected.
     */
    public int currentTabId;

    private View bottomTabsView;
    private View recommendTipView;
    private TextView messageTipView;
    private ImageView myTipView;
    private ImageView hotAnimView;
    private TextView myTipCountView;
    private ImageView rebangTipView;

    private boolean guideEnabled = true;

    public View feedTabView, myTabView, feedIconView;
    public View feedPicView;
    public RelativeLayout myTabLayout;
    public RelativeLayout friendTabLayout;
    public RelativeLayout recordTabLayout;
    protected View tipRecordView;

    /**
     * Page tag passed to pageResume on every resume. switchTab sets it to the pager fragment's
     * request code, the my tab sets 21 and the record tap sets 201.
     */
    public int currentPageTag = 118;
    /**
     * Id of a video pushed to be shown inside the feed; it is set just before a simulated feed tap
     * when the user is logged in.
     */
    public String pendingVideoId = "";
    /**
     * Time of the last onRestart that happened while the app was not in the foreground; 0 until
     * then.
     */
    public long lastRestartTime = 0;

    public boolean newPushMessage;
    public int pushType;
    private String pushData;
    public String pushMessage;
    private Version newVersion = null;
    public RelativeLayout cacheVideoLayout;
    public RelativeLayout hotRecommendLayout;
    /**
     * Quiet period in milliseconds after AppGlobals.counterX during which refreshCategoryIfStale
     * schedules nothing. It is loaded in seconds in onCreate and multiplied by 1000.
     */
    public int breathLightTime;
    /**
     * True while the intro fragment covers the screen; it suppresses the version dialog and the
     * encourage-guide message.
     */
    public boolean introShowing = false;
    boolean extraFlag = false;

    /* --- Tab click listener --- */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // All four bottom tabs share this listener, so a real tap and a performClick from
            // pushes, broadcasts or onNewIntent follow the same path.
            onSingleClick(v);
        }
    };

    private View.OnClickListener emptyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Created while the activity is built, so its messages run on the main thread. what 0 disarms
     * the double-back exit, 1 performs the exit and 2 shows the feed tab ripple; other codes fall
     * through the switch.
     */
    private Handler mainHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Posted 2 s after the first back press. Once it runs, the next back press
                    // starts over with the toast instead of exiting.
                    FragmentTabsActivity.this.exitArmed = false;
                    break;
                case 1:
                    cleanupAndExit();
                    break;
                case 2:
                    // Message 2 can arrive before the first feed tap has built the pager fragment;
                    // in that case nothing happens.
                    if (tabPagerFragment == null) {
                        return;
                    }
                    tabPagerFragment.scheduleRedPointCheck();
                    // A fresh ripple drawable is built for every message, from the shared config
                    // that getRippleConfig builds once.
                    feedRippleDrawable = RippleUtils.createRipple(feedTabView, getRippleConfig());
                    if (feedRippleDrawable != null) {
                        feedRippleDrawable.setSize(feedTabView.getMeasuredWidth(), feedTabView.getMeasuredHeight());
                        int color = getResources().getColor(R.color.video_detail_edit_cursor_color);
                        // The centre x is half the tab width. The centre y is half of the tab
                        // height minus the icon height plus 4dp. Example: a 100px tall tab with a
                        // 60px icon, where 4dp is 8px, gives (100 - 60 + 8) / 2 = 24px.
                        feedRippleDrawable.startRipple((feedTabView != null ? feedTabView.getMeasuredWidth() / 2f : 0),
                                ((feedTabView != null ? feedTabView.getMeasuredHeight() : 0)
                                        - (feedIconView != null ? feedIconView.getMeasuredHeight() : 0) + ConvertUtils
                                        .dpToPx(4.0F)) / 2f, color);
                    }
                    break;
            }
        }
    };

    /**
     * Handles app-wide user events. Each branch compares the action verbatim, so every string here
     * must match the one added to the filter in initViews exactly.
     */
    private final BroadcastReceiver userActionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.yixia.videoeditor.broadcast.activity.clean".equals(intent.getAction())) {

            } else if ("com.yixia.videoeditor.broadcast.activity.login".equals(intent.getAction())) {
                // Login type 101 replays the current intent's deep link through handleUrlScheme
                // now that a user is logged in. Type -10101 notifies observers, releases every
                // player and re-taps the current tab so its fragment reloads for the new user.
                if (LoginActivity.getLoginFromType(intent) == 101) {
                    handleUrlScheme(getIntent());
                } else if (LoginActivity.getLoginFromType(intent) == -10101) {
                    tabObservable.notifyObservers("login_success");

                    VideoPlayerHolder.releaseAllPlayers();
                    selectTabById(currentTabId);
                }
            } else if ("com.yixia.vdieoeditor.broadcast.activity.logout".equals(intent.getAction())) {
                // On logout the message and feed counters are zeroed before updateMessageCount
                // runs, so the my-tab badge ends hidden. The hot tip and the red-packet tip are
                // removed as well.
                tabObservable.notifyObservers("logout_succss");
                clearMessageCount();
                clearUnreadCounts();
                updateMessageCount();
                hideRebangTip();
                hideRedPacketTips();

                // Extra type 1 asks for the login screen right after logging out.
                if (intent.getIntExtra("type", 0) == 1) {
                    showLoginPage();
                }

            } else if ("com.yixia.videoeditor.broadcast.activity.relation.change".equals(intent.getAction())) {
                // Integer payloads are event codes the tab observers switch on; the branches that
                // carry an intent pass the whole intent through unchanged.
                tabObservable.notifyObservers(5);
            } else if ("com.yixia.videoeditor.broadcast.activity.del.channel".equals(intent.getAction())) {
                tabObservable.notifyObservers(intent);
            } else if ("com.yixia.videoeditor.broadcast.activity.del.forward".equals(intent.getAction())) {
                tabObservable.notifyObservers(intent);
            } else if ("com.yixia.videoeditor.broadcast.activity.set.top".equals(intent.getAction())) {
                tabObservable.notifyObservers(intent);
            } else if ("com.yixia.videoeditor.broadcast.activity.forward.suc".equals(intent.getAction())) {
                tabObservable.notifyObservers(intent);
            } else if ("com.yixia.videoeditor.broadcast.activity.profile.suc".equals(intent.getAction())) {
                tabObservable.notifyObservers(11);
            } else if ("com.yixia.videoeditor.broadcast.action.new.version".equals(intent.getAction())) {
                // Only a Version payload is kept. showVersionGuide then shows the dialog unless
                // the intro is on screen, and checkNewVersion can show it later from the stored
                // field.
                Serializable ss = intent.getSerializableExtra("version");
                if (ss != null && ss instanceof Version) {
                    newVersion = (Version) ss;
                    showVersionGuide();
                }
            } else if ("com.yixia.videoeditor.broadcast.action.receive.redpacket".equals(intent.getAction())) {
                Logger2.error("broadcast");
                // With login false the red-packet tip is shown unconditionally, without consulting
                // the reminder flag.
                updateRedPacketTips(false, true);
            }
        }
    };

    /**
     * Fires on the app's reminder-refresh broadcast and redraws every badge from
     * VideoApplication.remind.
     */
    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    getString(R.string.notification_yixia_fragment_tabs_activity))) {
                updateMessageCount();
                updateRebangTip();
                // Here the red-packet tip follows remind.receiveRedPacket.
                updateRedPacketTips(true, true);
                /* “我的”红点 */
                updateMyTip();

                // Device activation is retried on every reminder refresh until both the activation
                // preference and the collector's reported flag are set.
                if (!PreferenceUtils.getBooleanFromPrefs(activityContext, "device_activity", "is_activity")
                        || !DeviceInfoCollector.getInstance(activityContext).isReported()) {
                    ThreadPoolManager.getExecutor().execute(new Runnable() {

                        @Override
                        public void run() {
                            // The task's execute call is made from a pool thread rather than from
                            // the main thread.
                            new DeviceActivateTask(FragmentTabsActivity.this).execute(new String[0]);
                        }
                    });

                }

            }
        }
    };

    /**
     * Prefetches images named in the broadcast so they are cached before they are displayed:
     * covers at 640x480 and avatars at 56x56. The loader is created on first use and then reused;
     * empty or missing URLs are skipped.
     */
    private final BroadcastReceiver downloadPicReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equalsIgnoreCase("com.yixia.videoeditor.broadcast.download.pic")) {
                String videoCover = intent.getStringExtra("videoCover");
                String userIcon = intent.getStringExtra("userIcon");
                if (picDownloader == null) {
                    picDownloader = new ImageLoader();
                }
                if (StringUtils.isNotEmpty(videoCover)) {
                    picDownloader.loadImage(context, ImageLoader.parseUri(videoCover), null, 640,
                            480);
                }
                if (StringUtils.isNotEmpty(userIcon)) {
                    picDownloader.loadImage(context, ImageLoader.parseUri(userIcon), null, 56, 56);
                }
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSwipeBackEnabled(false);
        super.onCreate(savedInstanceState);
        orientationHelper = ScreenOrientationManager.getInstance(this);
        // Window features must be requested before setContentView, which follows.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtil.getInstance().setDarkModeWithColor(this, true, 0);

        // ADJUST_PAN pans the window when the keyboard opens instead of resizing the tab layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_tabs);
        initRippleViews();
        Logger2.errorMessage("timetime2 = " + (System.currentTimeMillis() - AppGlobals.timestampU));


        initViews();
        // the silent update check: a newer version comes back as the broadcast userActionReceiver shows
        new UpdateCheckTask(this, true, true).execute();
        // Runs after initViews, so it sees the start type that initIntroduce just wrote. A fresh
        // install or upgrade with missing permissions triggers the request, and the grant callback
        // does nothing further.
        if ((PreferenceUtils.getAppStartType() == MyConstants.APP_FIRST || PreferenceUtils
                .getAppStartType() == MyConstants.APP_FIRST_UPGRADE) && !PermissionUtils.hasPermissions(this, requiredPermissions)) {
            requestPermissions(new PermissionActivity.GrantCallback() {
                @Override
                public void onGranted() {
                }
            }, R.string.ask_again, requiredPermissions);
        }
        // Initialises STReport for one build channel only, passing the device UUID and the channel
        // name.
        if (VideoApplication.getInstance().getChannel().toLowerCase().equals("yx_wbapp")) {
            STReport.init(getApplicationContext(), "" + new DeviceUuid(ProxyApplication.getContext()).getUuid(), ProxyApplication.getInstance().getChannel(), false);
        }

        FeedViewHelper.clearPraiseEvent();
        GuideHelper.showGuideNotification(FragmentTabsActivity.this);

        // Conversion reporting runs only for the listed channel names, compared in lower case.
        if (VideoApplication.getInstance().getChannel().toLowerCase().equals("yyb_market") || VideoApplication.getInstance().getChannel().toLowerCase().equals("yyb_cpd_market")
                || VideoApplication.getInstance().getChannel().toLowerCase().equals("yyb_market") || VideoApplication.getInstance().getChannel().toLowerCase().equals("yyb_cpd_market") || VideoApplication.getInstance().getChannel().toLowerCase().equals("yyb_cpd_test1") ||
                VideoApplication.getInstance().getChannel().toLowerCase().equals("yyb_cpd_test2")) {
            new ConversionTask(FragmentTabsActivity.this).execute(new Void[0]);
        }

        // 呼吸灯时间
        breathLightTime = POGlobal.getLocalBreathLightTime() * 1000;
    }

    /**
     * Applies the ripple touch effect to the four bottom tabs; each id must exist in
     * activity_tabs.
     */
    private void initRippleViews() {
        int[] ids = new int[]{R.id.bottom_feed_lay, R.id.bottom_friend_lay,
                R.id.bottom_record, R.id.bottom_my_lay};
        View tmpView = null;
        for (int id : ids) {
            tmpView = findViewById(id);
            RippleUtils.applyRipple(tmpView);
        }
    }

    /**
     * Binds the tab bar and registers the three receivers, then taps the feed tab once so
     * switchTab builds tabPagerFragment. setTabSelectionListener, and anything else that
     * dereferences tabPagerFragment, must stay after that tap. Intent handling follows so deep
     * links and pushes find the tabs in place.
     */
    private void initViews() {
        loadRecommendAnimation();

        bottomTabsView = findViewById(R.id.bottom_tabs);
        tipRecordView = findViewById(R.id.tip_record);

        feedTabView = findViewById(R.id.bottom_feed_lay);
        feedIconView = findViewById(R.id.bottom_feed);

        feedPicView = findViewById(R.id.bottom_feed_pic);

        messageTipView = (TextView) findViewById(R.id.bottom_message_tip);
        recommendTipView = findViewById(R.id.bottom_recommend_tip);

        friendTabLayout = (RelativeLayout) findViewById(R.id.bottom_friend_lay);
        myTabLayout = (RelativeLayout) findViewById(R.id.bottom_my_lay);
        myTipView = (ImageView) findViewById(R.id.bottom_my_tip);
        myTipCountView = (TextView) findViewById(R.id.bottom_my_tip_count);

        rebangTipView = (ImageView) findViewById(R.id.bottom_rebang_tip);

        myTabView = findViewById(R.id.bottom_my);


        cacheVideoLayout = (RelativeLayout) findViewById(R.id.cachevideo_layout);
        cacheCountView = (TextView) findViewById(R.id.videocache_count);
        cacheCountNumView = (TextView) findViewById(R.id.videocache_count_num);
        redTipsLayout = (LinearLayout) findViewById(R.id.ll_red_tips);
        hotRecommendLayout = (RelativeLayout) findViewById(R.id.ainima_hot_rl);
        hotAnimView = (ImageView) findViewById(R.id.ainima_hot_iv);

        // The activity's own onClick handles the red-packet tip and the cache-video banner.
        redTipsLayout.setOnClickListener(this);


        feedTabView.setOnClickListener(tabClickListener);
        friendTabLayout.setOnClickListener(tabClickListener);

        myTabLayout.setOnClickListener(tabClickListener);
        recordTabLayout = (RelativeLayout) findViewById(R.id.bottom_record);
        recordTabLayout.setOnClickListener(tabClickListener);

        // Hands the bar to the base class through bottomBarView.
        bottomBarView = bottomTabsView;

        IntentFilter userActionFilter = new IntentFilter();
        userActionFilter.addAction("com.yixia.videoeditor.broadcast.activity.login");
        userActionFilter.addAction("com.yixia.vdieoeditor.broadcast.activity.logout");
        userActionFilter.addAction("com.yixia.videoeditor.broadcast.activity.clean");
        userActionFilter.addAction("com.yixia.videoeditor.broadcast.activity.relation.change");
        userActionFilter.addAction("com.yixia.videoeditor.broadcast.activity.del.channel");
        userActionFilter.addAction("com.yixia.videoeditor.broadcast.activity.del.forward");
        userActionFilter.addAction("com.yixia.videoeditor.broadcast.activity.set.top");
        userActionFilter.addAction("com.yixia.videoeditor.broadcast.activity.forward.suc");
        userActionFilter.addAction("com.yixia.videoeditor.broadcast.activity.profile.suc");
        userActionFilter.addAction("com.yixia.videoeditor.broadcast.action.new.version");
        userActionFilter.addAction("com.yixia.videoeditor.broadcast.action.receive.redpacket");
        registerReceiver(userActionReceiver, userActionFilter);
        IntentFilter notificationFilter = new IntentFilter();
        notificationFilter.addAction(getString(R.string.notification_yixia_fragment_tabs_activity));
        registerReceiver(notificationReceiver, notificationFilter);
        registerReceiver(downloadPicReceiver, new IntentFilter(
                "com.yixia.videoeditor.broadcast.download.pic"));
        // Initial selection: builds the pager fragment through the normal click path.
        this.onSingleClick(this.feedTabView);

        // 更新消息红点
        this.updateMessageCount();
        // 更新热点推荐
        this.updateRebangTip();

        handleUrlScheme(getIntent());
        handlePushIntent(getIntent());

        updateMyTip();

        updateRedPacketTips(true, false);
        // Pending reminders are cancelled before the new alarm is scheduled, so only one stays
        // set.
        ReminderScheduler.cancelReminders(this);
        ReminderScheduler.scheduleAlarm(this, ReminderScheduler.randomHour, ReminderScheduler.randomMinute);

        tabPagerFragment.setTabSelectionListener(this);

        // Runs last, so the intro, if any, covers the screen after the feed tab is in place.
        initIntroduce();
    }

    /**
     * Decides what kind of start this is from stored flags. A first install with the intro enabled
     * resets the channel-recommend counters, shows the intro and stores APP_FIRST. Otherwise an
     * overlay install clears the video cache and stores APP_FIRST. A stored APP_FIRST checks for
     * the version dialog and advances to APP_FIRST_UPGRADE, so that check happens once.
     */
    private void initIntroduce() {
        if (!PreferenceUtils.isFirstInstall() || !MyConstants.isIntroEnabled()) {
            if (PreferenceUtils.isOverlayInstall()) {
                VideoDownloadManager.clearAllCache();
                PreferenceUtils.setAppStartType(MyConstants.APP_FIRST);
            } else if (PreferenceUtils.getAppStartType() == MyConstants.APP_FIRST) {
                checkNewVersion();
                PreferenceUtils.setAppStartType(MyConstants.APP_FIRST_UPGRADE);
            }
            return;
        }
        PreferenceUtils.putLongDefault("homepage_channel_recommend", 0);
        PreferenceUtils.putLongDefault("recommend_channel_recommend", 0);
        PreferenceUtils.putBoolean("appstartfirst", true);
        PreferenceUtils.setFirstInstall(false);

        showIntroduce();
        PreferenceUtils.setAppStartType(MyConstants.APP_FIRST);

    }

    /**
     * Shows the version dialog at once if the network is up, otherwise when the asynchronous check
     * reports back, whatever its result. Either way, only a version already delivered by broadcast
     * can be shown.
     */
    public void checkNewVersion() {
        NetworkChecker checker = new NetworkChecker();
        if (checker.isAvailable(this)) {
            showVersionGuide();
        } else {
            checker.setCallback(new NetworkChecker.NetworkCheckCallback() {
                @Override
                public void onNetworkChecked(boolean hasNetwork) {
                    showVersionGuide();
                }
            });
            checker.check(this);
        }
    }

    /**
     * Covers the tabs with the guide fragment and locks VideoFlags until hideIntroduce.
     * commitAllowingStateLoss lets this run even after state has been saved.
     */
    private void showIntroduce() {
        findViewById(R.id.introducefragment_group).setVisibility(View.VISIBLE);
        guideFragment = new GuideFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.introducefragment_group, guideFragment);
        fragmentTransaction.commitAllowingStateLoss();
        VideoFlags.setLocked(true);
        introShowing = true;
    }

    /**
     * Undoes showIntroduce and posts message 3 after 8 s.
     */
    public void hideIntroduce() {
        findViewById(R.id.introducefragment_group).setVisibility(View.GONE);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(guideFragment);
        fragmentTransaction.commitAllowingStateLoss();
        VideoFlags.setLocked(false);
        introShowing = false;
        mainHandler.sendEmptyMessageDelayed(3, 8000);
    }

    /**
     * Does nothing while the intro is on screen or before a new version has arrived.
     */
    public void showVersionGuide() {
        if (introShowing) {
            return;
        }
        if (newVersion != null) {
            GuideHelper.showNewVersionDialog(this, newVersion);
        }
    }

    /**
     * Called from onStop, so the cache banner and its animation are gone when the user comes back.
     */
    private void hideCacheVideoLayout() {
        try {
            if (cacheVideoLayout != null) {
                if (cacheVideoLayout.getVisibility() == View.VISIBLE) {
                    cacheVideoLayout.clearAnimation();
                    cacheVideoLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* 显示领取红包通知 */
    private void showRedPacketTips() {
        // Shows the tip over the my tab, places it once layout is known, animates it and hides it
        // after 10 s. Example: at 3x density 75dp is 225px and 40dp is 120px. A my icon at (800,
        // 1800) with a 150px bar gives x = 800 - 112 = 688 and y = 1800 - 150 - 60 = 1590.
        try {
            // The cache banner and the red-packet tip share the same space, so the banner gives
            // way.
            if (cacheVideoLayout.isShown()) {
                cacheVideoLayout.setVisibility(View.GONE);
            }
            redTipsLayout.setVisibility(View.VISIBLE);
            final int width = ConvertUtils.toPixelsFromDp(this, 75);
            final int height = ConvertUtils.toPixelsFromDp(this, 40);
            ViewTreeObserver viewTreeObserver = bottomTabsView.getViewTreeObserver();
            if (viewTreeObserver != null) {
                viewTreeObserver
                        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            // Removed after its first call, so the position is computed once per
                            // show.
                            @Override
                            public void onGlobalLayout() {
                                int[] location = new int[2];
                                myTabView.getLocationInWindow(location);
                                redTipsLayout.setX(location[0] - width / 2);
                                redTipsLayout.setY(location[1] - bottomTabsView.getHeight()
                                        - height / 2);
                                // removeOnGlobalLayoutListener exists only from API 16; older
                                // versions need the deprecated name.
                                if (DeviceUtils.hasJellyBean()) {
                                    bottomTabsView.getViewTreeObserver()
                                            .removeOnGlobalLayoutListener(this);
                                } else {
                                    bottomTabsView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                }
                            }
                        });
            }
            redTipsLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.tips_move_anim));
            // A new main-thread Handler hides the tip after 10 s even if the user never taps it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideRedPacketTips();
                }
            }, 10000);
        } catch (Exception e) {

        }
    }

    /*
    是否显示领取红包通知
     */
    private void updateRedPacketTips(boolean login, boolean show) {
        // With login true the decision comes from remind.receiveRedPacket, and a missing
        // application or reminder counts as no. With login false, show is used directly. Example:
        // the red-packet broadcast passes (false, true) and always shows the tip; onNewIntent
        // passes (true, false) and shows it only if the reminder flag is set.
        if (login) {
            if (VideoApplication.getInstance() != null && VideoApplication.getInstance().remind != null) {
                if (VideoApplication.getInstance().remind.receiveRedPacket) {
                    showRedPacketTips();
                } else {
                    hideRedPacketTips();
                }
            } else {
                hideRedPacketTips();
            }
        } else {
            if (show) {
                showRedPacketTips();
            } else {
                hideRedPacketTips();
            }
        }
    }

    private void hideRedPacketTips() {
        try {
            if (redTipsLayout != null) {
                redTipsLayout.clearAnimation();
                redTipsLayout.setVisibility(View.GONE);
            }
            // Also clears remind.receiveRedPacket, so later login-driven checks keep the tip
            // hidden until a fresh reminder sets the flag again.
            if (VideoApplication.getInstance() != null && VideoApplication.getInstance().remind != null) {
                VideoApplication.getInstance().remind.receiveRedPacket = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger2.error("FragmentTabsActivity  onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger2.error("FragmentTabsActivity  onReStart");
        // Only restarts that happen while the app is in the background are timestamped.
        if (!AppForegroundUtils.isAppForeground(getBaseContext())) {
            lastRestartTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.error("FragmentTabsActivity  onResume");
        activityPaused = false;
        // Portrait is forced on every resume, which undoes a full-screen landscape switch.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        pageResume(currentPageTag);
        // Returning to the friend tab reloads it quietly.
        if (currentTabId == R.id.bottom_friend_lay && friendFragment != null) {
            friendFragment.refresh(false);
        }
        ProxyApplication.getInstance().getStateHolder().setActive(true);
        // The feed may show its ripple hint if the conditions in refreshCategoryIfStale hold.
        refreshFeedOnResume();
    }

    /**
     * Reads a push either from a MiPushMessage extra or from plain intent extras, records stats,
     * then routes by pushType to an activity or a simulated tab tap. With pushType -1, the
     * default, it only starts the message service and stores the extras.
     */
    private void handlePushIntent(final Intent intent) {
        Logger2.error("DeliverStatistics MESSAGE SERVICE");
        NotificationHelper.startMessageService(this);

        pushType = intent.getIntExtra("type", -1);
        pushMessage = intent.getStringExtra("message");
        // A reminder in the intent replaces the app-wide one that the badge methods read.
        if (intent.getSerializableExtra("remind") != null) {
            Remind remind = (Remind) intent.getSerializableExtra("remind");

            if (remind != null) {
                VideoApplication.getInstance().remind = remind;
            }
        }
        newPushMessage = intent.getBooleanExtra("new_push_message", false);

        String fromType = "";
        String taskid = "";
        boolean fromPushClick = false;
        int clickType = 0;

        // MiPushMessage payloads carry type, data, taskid and notify_foreground in their extra
        // map; fromType "2" and clickType 1 mark them.
        MiPushMessage mi = (MiPushMessage) intent.getSerializableExtra("key_message");
        if (mi != null) {
            fromType = "2";
            fromPushClick = true;
            clickType = 1;
            Map<String, String> params = mi.getExtra();
            if (params != null) {
                // Reset before parsing, so a missing or non-numeric type leaves -1 and skips
                // routing.
                pushType = -1;
                try {
                    pushType = Integer.parseInt(params.get("type"));
                } catch (Exception e) {
                }
                pushData = params.get("data");
                taskid = params.get("taskid");
                notifyForeground = params.get("notify_foreground");
                DeliverStatistics.getInstance().setEnterAppStartAt(System.currentTimeMillis());
                DeliverStatistics.getInstance().setEnterAppStartType(4);
            }
        } else {
            // Plain intents are either server pushes (fromType "2", clickType 4, counted as a push
            // click) or local notifications (fromType "1", clickType 7).
            boolean isServerPush = intent.getBooleanExtra("isServerPush", false);
            fromPushClick = isServerPush;
            fromType = isServerPush ? "2" : "1";
            clickType = isServerPush ? 4 : 7;
            pushData = intent.getStringExtra("action");
            taskid = intent.getStringExtra("taskid");
            notifyForeground = intent.getStringExtra("notifyId");
            if (StringUtils.isEmpty(notifyForeground)) {
                notifyForeground = "0";
            }
            pushMessage = intent.getStringExtra("message");
            if (intent.getSerializableExtra("remind") != null) {
                Remind remind = (Remind) intent.getSerializableExtra("remind");

                if (remind != null) {
                    VideoApplication.getInstance().remind = remind;
                }
            }

            newPushMessage = intent.getBooleanExtra("new_push_message", false);
        }

        if (pushType != -1) {
            PushStatReporter.sendStatNetworkImei(this, taskid);

            /** 推送统计 */
            if (StringUtils.isNotEmpty(pushMessage)) {
                PushStatReporter.sendStatMessageAct2(pushMessage);
            }

            ReportState.getInstance().setFixedFlag();
            int actionType = 0;
            // Stats action type: 12 maps to 1, 1 to 2, 11 to 3, 24 to 4, 22 to 5, and everything
            // else to 6.
            if (pushType == 12) {
                actionType = 1;
            } else if (pushType == 1) {
                actionType = 2;
            } else if (pushType == 11) {
                actionType = 3;
            } else if (pushType == 24) {
                actionType = 4;
            } else if (pushType == 22) {
                actionType = 5;
            } else {
                actionType = 6;
            }
            StatsTracker.getInstance().trackPushClick(this, fromType, taskid, actionType, pushData,
                    "", "", "" + clickType);
            // Entry type is 4 for push clicks and 6 otherwise; a MiPushMessage with an extra map
            // has already set 4 above.
            if (fromPushClick) {
                DeliverStatistics.getInstance().setEnterAppStartAt(System.currentTimeMillis());
                DeliverStatistics.getInstance().setEnterAppStartType(4);
            } else {
                DeliverStatistics.getInstance().setEnterAppStartAt(System.currentTimeMillis());
                DeliverStatistics.getInstance().setEnterAppStartType(6);
            }
            Intent jumpIntent = null;
            switch (pushType) {
                case 12:// 跳转视频详情
                    // With notify_foreground "1" and a logged-in user, the video is handed to the
                    // feed through pendingVideoId and a feed tap. In every other case the detail
                    // activity opens with source 10.
                    if ("1".equals(notifyForeground)) {
                        if (VideoApplication.isLogin()) {
                            pendingVideoId = pushData;
                            if (tabPagerFragment != null) {
                                if (feedTabView != null) {
                                    feedTabView.performClick();
                                }
                            }
                        } else {
                            jumpIntent = new Intent(this, VideoDetailActivity1.class);
                            jumpIntent.putExtra("scid", pushData);
                            jumpIntent.putExtra("source", 10);
                            EventReporter.reportPushVideoDetail(this, "click");
                            startActivity(jumpIntent);
                        }
                    } else {
                        jumpIntent = new Intent(this, VideoDetailActivity1.class);
                        jumpIntent.putExtra("scid", pushData);
                        jumpIntent.putExtra("source", 10);
                        EventReporter.reportPushVideoDetail(this, "click");
                        startActivity(jumpIntent);
                    }
                    break;

                // Message-type pushes open the messages screen only if LoginHelper.checkLogin
                // passes; cases 4, 5 and 9 do the same.
                case 0:
                    if (LoginHelper.checkLogin(this)) {
                        startActivity(new Intent(this, MessagesActivity.class));
                    }
                    EventReporter.reportPushMessage(this, "click");

                    break;

                case 1:// 跳转个人信息主页
                    jumpIntent = new Intent(this, MyPage.class);
                    jumpIntent.putExtra("suid", pushData);
                    startActivity(jumpIntent);
                    EventReporter.reportPushUser(this, "click");

                    break;

                case 2:
                    jumpIntent = new Intent(this, com.yixia.videoeditor.message.ui.CategoryActivity.class);
                    // pushData is parsed as the category id.
                    jumpIntent.putExtra(FindCategoryActivity.EXTRA_CATEGORY_ID, Integer.parseInt(pushData));
                    startActivity(jumpIntent);
                    break;

                case 4:
                    if (LoginHelper.checkLogin(this)) {
                        startActivity(new Intent(this, MessagesActivity.class));
                    }
                    break;
                case 5:
                    if (LoginHelper.checkLogin(this)) {
                        startActivity(new Intent(this, MessagesActivity.class));
                    }
                    break;
                case 8:
                    jumpIntent = new Intent(this, FindCategoryActivity.class);
                    startActivity(jumpIntent);
                    EventReporter.reportPushTopVideo(this, "click");
                    break;
                case 9:
                    if (LoginHelper.checkLogin(this)) {
                        startActivity(new Intent(this, MessagesActivity.class));
                    }
                    break;
                case 11:// 本地跳转话题
                    jumpIntent = new Intent(this, TopicActivity3.class);
                    jumpIntent.putExtra("stpId", pushData);
                    startActivity(jumpIntent);
                    EventReporter.reportPushTopic(this, "click");

                    break;
                case 14: // 打开 外链
                    jumpIntent = new Intent(this, InternalBrowserActivity.class);
                    jumpIntent.putExtra("url", pushData);
                    startActivity(jumpIntent);
                    break;
                case 15:
                    jumpIntent = new Intent(this, InternalBrowserActivity.class);
                    jumpIntent.putExtra("url", pushData);
                    startActivity(jumpIntent);
                    break;

                case 19:
                    EventReporter.reportPushLaunchApp(this, "click");
                    break;

                case 20:// 跳关注
                    if (LoginHelper.checkLogin(this)) {
                        // Taps the friend tab, so the push goes through onSingleClick like a user
                        // tap.
                        if (friendTabLayout != null) {
                            friendTabLayout.performClick();
                        }
                    }
                    break;

                case 22:// 跳转话题集合
                    jumpIntent = new Intent(this, TopicCollectionActivity.class);
                    jumpIntent.putExtra("stpId", pushData);
                    startActivity(jumpIntent);
                    EventReporter.reportPushTopic(this, "click");
                    break;
                case 24:
                    // A reward id is required; an empty payload opens nothing.
                    if (StringUtils.isNotEmpty(pushData)) {
                        Intent detailIntent = new Intent(this, RewardDetailAvtivity2.class);
                        detailIntent.putExtra("rewardID", pushData);
                        startActivity(detailIntent);
                    }
                    break;

                case 28:// 跳转赏金广场
                    Intent rewardSystemIntent = new Intent(this, RewardforSystemAvtivity.class);
                    startActivity(rewardSystemIntent);
                    break;

                case 29:// 私信
                    if (LoginHelper.checkLogin(this)) {

                        Intent privateJumpIntent = new Intent(this, PrivateMessageActivity.class);
                        // Without a user id the private-message screen opens with no suid extra.
                        if (StringUtils.isNotEmpty(pushData)) {
                            privateJumpIntent.putExtra("suid", pushData);
                        }
                        startActivity(privateJumpIntent);
                    }
                    break;
                case 31: {
                    Intent intent2 = new Intent(this, CacheVideoActivity.class);
                    intent2.putExtra("cachevideo_flag", true);
                    EventReporter.reportPushCacheVideo(this);
                    EventReporter.reportEventOnly(this, "Free_video_Push_click");
                    startActivity(intent2);
                    break;
                }
                case 35: {
                    Intent intent2 = new Intent(this, InternalBrowserActivity.class);
                    // Opens the fixed event page URL with sharing enabled and ignores pushData.
                    intent2.putExtra("url", HttpUtils.EVENT_PAGE_URL);
                    intent2.putExtra("needShare", true);
                    startActivity(intent2);
                    break;
                }
                /** 打开视频详情 */
                case 37: {
                    // Same as type 12 with notify_foreground "1", but without that check.
                    // Logged-in users see the video in the feed; others get the detail activity by
                    // scid.
                    if (VideoApplication.isLogin()) {
                        pendingVideoId = pushData;
                        if (tabPagerFragment != null) {
                            if (feedTabView != null) {
                                feedTabView.performClick();
                            }
                        }
                    } else {
                        EventReporter.reportPushVideoDetail(this, "click");
                        VideoDetailActivity1.launchByScid(this, pushData);
                    }
                    break;
                }
                default:
                    break;

            }
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (getIntent() != null && getIntent().getStringExtra("from") != null) {
            if (getIntent().getStringExtra("from").equalsIgnoreCase("ShareVideoActivity")) {
            }
        }
    }

    /**
     * Opens the recorder for logged-in users. The first time, it also clears record_tips_first and
     * hides the record tip. The face hook is registered before the record activity starts, and
     * nothing launches while the activity is finishing.
     */
    private void startRecordFlow() {
        if (LoginHelper.checkLogin(this)) {
            boolean isFirst = PreferenceUtils.getBoolean("record_tips_first", true);
            if (isFirst) {
                PreferenceUtils.putBoolean("record_tips_first", false);
                hideRecordTip();
            }
            if (!this.isFinishing()) {
                StatsTracker.getInstance().trackMainTabClick(3);
                StatsTracker.getInstance().trackMainTabChanged(3, false);
                FaceModelPlugin.registerFaceHook(MpRecordFaceViewStub.class);
                MpRecordNavigator.getInstance().startRecordActivity(this, 1, new Intent());
            }
        }
    }

    /**
     * Hides the fragment tagged with the old currentTabId, then adds the pager fragment tagged
     * tabId on first use, or shows it otherwise. Because tags are view ids, hideFragmentByTag
     * always finds the fragment added for that tab.
     */
    private void switchTab(int tabId) {
        hideFragmentByTag(currentTabId);
        if (tabPagerFragment == null) {
            tabPagerFragment = new HomeTabsFragment();
            addFragment(tabPagerFragment, tabId);
        } else {
            showFragment(tabPagerFragment);
        }
        pageStart(this, tabPagerFragment.requestCode);
        currentPageTag = tabPagerFragment.requestCode;
        currentTabId = tabId;
        hideTipOnResume();
    }

    /**
     * Clears all three selections, then selects the tapped tab; the record tab is never marked
     * selected.
     */
    private void updateTabSelection(View view) {
        friendTabLayout.setSelected(false);
        feedTabView.setSelected(false);
        myTabLayout.setSelected(false);
        switch (view.getId()) {
            case R.id.bottom_feed_lay:
                feedTabView.setSelected(true);
                break;
            case R.id.bottom_my_lay:
                myTabLayout.setSelected(true);
                break;
            case R.id.bottom_friend_lay:
                friendTabLayout.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * Same as updateTabSelection, keyed by id for callers that have no view.
     */
    private void updateTabSelectionById(int id) {
        friendTabLayout.setSelected(false);
        feedTabView.setSelected(false);
        myTabLayout.setSelected(false);
        switch (id) {
            case R.id.bottom_feed_lay:
                feedTabView.setSelected(true);
                break;
            case R.id.bottom_my_lay:
                myTabLayout.setSelected(true);
                break;
            case R.id.bottom_friend_lay:
                friendTabLayout.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * Re-runs a tab through its click listener, so every onSingleClick side effect repeats.
     */
    private void selectTabById(int id) {
        switch (id) {
            case R.id.bottom_feed_lay:
                feedTabView.performClick();
                break;
            case R.id.bottom_friend_lay:
                friendTabLayout.performClick();
                break;
            case R.id.bottom_record:
                recordTabLayout.performClick();
                break;
            case R.id.bottom_my_lay:
                myTabLayout.performClick();
                break;
            default:
                break;
        }
    }

    /**
     * Tells tab observers which tab was tapped (feed 8, my 12, friend 9, record 13) and calls
     * onTabSelected; other ids notify nothing.
     */
    public void notifyTabChanged(int id) {
        switch (id) {
            case R.id.bottom_feed_lay:
                tabObservable.notifyObservers(8);
                onTabSelected(true, 0);
                break;
            case R.id.bottom_my_lay:
                tabObservable.notifyObservers(12);
                onTabSelected(false, 4);
                break;
            case R.id.bottom_friend_lay:
                tabObservable.notifyObservers(9);
                onTabSelected(false, 1);
                break;
            case R.id.bottom_record:
                tabObservable.notifyObservers(13);
                onTabSelected(false, 2);
                break;
        }
    }

    /**
     * Refreshes the pager's current page only when DeepLinkHandler reports that the recommend
     * refresh is due.
     */
    private void refreshFeedCategory() {
        if (DeepLinkHandler.isRecommendRefreshDue()) {
            tabPagerFragment.notifyCurrentFragment(true, true);
        }
    }

    /**
     * On the feed tab the current page always refreshes. Away from it, pager item 0 holding a
     * CategoryFeedFragment2 refreshes only if its category cache has expired, and otherwise stops
     * before the due-refresh check. Other items refresh unless they are FragmentMessageAttention.
     */
    private void refreshCurrentPage() {
        if (feedSelected) {
            tabPagerFragment.notifyCurrentFragment(true, true);
            return;
        }
        if (tabPagerFragment.categoryPager.getCurrentItem() == 0) {// current page is channel
            currentFragment = tabPagerFragment.getCurrentFragment();
            if (currentFragment instanceof CategoryFeedFragment2) {
                CategoryFeedFragment2 categoryFragment = (CategoryFeedFragment2) currentFragment;
                int categoryId = categoryFragment.categoryId;
                if (!CategoryCacheUtils.isCacheExpired(getApplicationContext(), categoryId)) {
                    return;
                }
                tabPagerFragment.notifyCurrentFragment(true, true);
            }
            if (DeepLinkHandler.isRecommendRefreshDue()) {
                refreshFeedCategory();
            }
        } else if (!(tabPagerFragment.getCurrentFragment() instanceof FragmentMessageAttention)) {
            tabPagerFragment.notifyCurrentFragment(true, true);
        }
    }

    /**
     * Central tab handler. Every tap notifies observers, and non-record taps first refresh the
     * current tab unless tabRefreshEnabled was cleared. The per-tab branch then updates stats, the
     * leave-time sentinels in AppGlobals, the selected state and which fragment is shown.
     */
    public void onSingleClick(View v) {
        final int viewId = v.getId();
        // Record taps leave tabRefreshEnabled untouched, so a pending skip still applies to the
        // next real tab tap.
        if (viewId != R.id.bottom_record) {
            if (tabRefreshEnabled) {
                refreshCurrentTab();
            } else {
                tabRefreshEnabled = true;
            }
        }

        notifyTabChanged(viewId);

        switch (v.getId()) {
            case R.id.bottom_record:
                stopRippleAnimation();
                hideRecordFlowTip(v);
                break;
            case R.id.bottom_feed_lay:
                // Runs before feedSelected becomes true, so a tap coming from another tab can
                // schedule the ripple while a repeat feed tap cannot.
                resumeFeedIfNeeded();
                if (tabPagerFragment != null) {
                    refreshCurrentPage();
                }
                feedSelected = true;

                EventReporter.reportEventOnly(v.getContext(), "footbar_home");
                showBottomBar();
                // switchTab must come before the categoryPager reads below, because the first tap
                // creates the pager fragment here.
                switchTab(viewId);
                updateTabSelection(v);
                EventReporter.reportTabbarClick(v.getContext(), "index");
                tabObservable.notifyObservers();
                EventReporter.reportHomepageTabClick(v.getContext(), "Home_Feed");
                currentTabId = viewId;
                StatsTracker.getInstance().trackMainTabClick(1);
                StatsTracker.getInstance().trackMainTabChanged(1, false);
                // 1 is a sentinel meaning the feed is current. Leaving the feed replaces it with
                // the current time only while it is still 1, so the first leave time is kept.
                AppGlobals.feedLeaveTime = 1;
                // categoryPager can still be null right after the first add, because the
                // transaction commits asynchronously.
                if (tabPagerFragment.categoryPager != null && tabPagerFragment.categoryPager.getCurrentItem() == 0) {
                    // recommendLeaveTime gets the same sentinel only when the recommend page is
                    // showing and no refresh is due.
                    if (!DeepLinkHandler.isRecommendRefreshDue()) {
                        AppGlobals.recommendLeaveTime = 1;
                    }
                }

                // Saves the cache time for the current category page; later isCacheExpired checks
                // measure from it.
                updateCategoryStats();
                if (friendFragment != null) {
                    friendFragment.onHiddenChanged(true);
                }

                setTabStatus(false);
                break;
            case R.id.bottom_friend_lay:

                stopRippleAnimation();
                if (friendFragment != null) {
                    friendFragment.onHiddenChanged(false);
                }

                setTabStatus(true);
                updateCategoryStats();
                if (AppGlobals.recommendLeaveTime == 1) {
                    AppGlobals.recommendLeaveTime = System.currentTimeMillis();
                }

                // Opening the friend tab clears the hot tip and its stored state.
                rebangTipView.setVisibility(View.GONE);
                PreferenceUtils.putLong("rebang_promap_tip_state", 0);
                EventReporter.reportEventOnly(v.getContext(), "footbar_hot");
                EventReporter.reportTabbarClick(v.getContext(), "rebang");
                showBottomBar();
                updateTabSelection(v);
                hideFragmentByTag(currentTabId);
                hideFragmentByTag(currentTabId);
                // Built once and tagged with its view id; later taps show it and reload it
                // quietly.
                if (friendFragment == null) {
                    friendFragment = new AttentionFragment();
                    addFragment(friendFragment, viewId);
                } else {
                    showFragment(friendFragment);
                    friendFragment.refresh(false);
                }
                friendFragment.setUserVisibleHint(true);
                currentTabId = viewId;
                hideRedPacketTips();
                StatsTracker.getInstance().trackMainTabClick(6);
                StatsTracker.getInstance().trackMainTabChanged(6, false);

                if (AppGlobals.feedLeaveTime == 1) {
                    AppGlobals.feedLeaveTime = System.currentTimeMillis();
                }
                feedSelected = false;
                break;
            case R.id.bottom_my_lay:
                stopRippleAnimation();
                if (friendFragment != null) {
                    friendFragment.onHiddenChanged(true);
                }

                setTabStatus(true);
                updateCategoryStats();
                if (AppGlobals.recommendLeaveTime == 1) {
                    AppGlobals.recommendLeaveTime = System.currentTimeMillis();
                }
                // Turns on private-message receiving once per user, unless that is already
                // recorded.
                checkPrivateMessageSetting();
                EventReporter.reportEventOnly(v.getContext(), "footbar_myspace");
                EventReporter.reportTabbarClick(v.getContext(), "my");
                showBottomBar();
                updateTabSelection(v);
                hideFragmentByTag(currentTabId);
                // The first my tap builds FragmentMy for the current user. A tag of 1 on the tab
                // view asks for drafts and is reset to 0, so it acts once. Later taps show and
                // refresh the existing fragment and open drafts directly.
                if (myFragment == null) {
                    myFragment = new FragmentMy();
                    Bundle args = new Bundle();
                    args.putString("suid", VideoApplication.getCurrentUser().suid);
                    args.putBoolean("isMyTab", true);
                    if (v.getTag() != null && (Integer) v.getTag() == 1) {
                        args.putBoolean("openDraft", true);
                        v.setTag(0);
                    }
                    myFragment.setArguments(args);
                    addFragment(myFragment, viewId);
                } else {
                    showFragment(myFragment);
                    myFragment.refreshData();
                    if (v.getTag() != null && (Integer) v.getTag() == 1) {
                        myFragment.openDraft();
                        v.setTag(0);
                    } else if (v.getTag() != null && (Integer) v.getTag() == 100) {
                    }
                }
                currentTabId = viewId;
                // The my tab uses page tag 21 rather than a fragment request code.
                pageStart(this, 21);
                currentPageTag = 21;
                hideRedPacketTips();
                StatsTracker.getInstance().trackMainTabClick(5);
                StatsTracker.getInstance().trackMainTabChanged(5, false);
                if (AppGlobals.feedLeaveTime == 1) {
                    AppGlobals.feedLeaveTime = System.currentTimeMillis();
                }
                feedSelected = false;
                break;
        }
    }

    /**
     * Resumes the pager's current video fragment and reloads the friend tab's messages; each step
     * is skipped if its fragment is not built yet.
     */
    public void refreshCurrentTab() {
        if (tabPagerFragment != null) {
            tabPagerFragment.resumeCurrentVideoFragment();
        }

        if (friendFragment != null) {
            friendFragment.refreshMessages();
        }
    }

    /**
     * Records now as the cache time of the current category page, for either category fragment
     * type; other page types record nothing.
     */
    private void updateCategoryStats() {
        currentFragment = tabPagerFragment.getCurrentFragment();
        if (currentFragment instanceof CategoryFeedFragment4) {
            CategoryFeedFragment4 feedFragment = (CategoryFeedFragment4) currentFragment;
            CategoryCacheUtils.saveCacheTime(this, feedFragment.categoryId);
        } else if (currentFragment instanceof CategoryFeedFragment2) {
            CategoryFeedFragment2 categoryFragment = (CategoryFeedFragment2) currentFragment;
            CategoryCacheUtils.saveCacheTime(this, categoryFragment.categoryId);
        }
    }

    /**
     * Record-tap handling: starts the record flow and marks the feed as left. It keeps
     * currentTabId and the shown fragment, so returning from the recorder shows the previous tab.
     */
    private void hideRecordFlowTip(View v) {
        EventReporter.reportEventOnly(v.getContext(), "footbar_create");
        showBottomBar();
        startRecordFlow();
        currentPageTag = 201;
        EventReporter.reportTabbarClick(v.getContext(), "video");
        hideRedPacketTips();
        if (AppGlobals.feedLeaveTime == 1) {
            AppGlobals.feedLeaveTime = System.currentTimeMillis();
        }
        feedSelected = false;
    }

    /* update ui */
    public void updateMessageCount() {
        // The badge shows messageCnt plus unreadMsgCnt, capped as "99+", and notifies observers
        // with code 6 when positive. Example: 60 + 45 = 105 shows "99+". A count of 0, or no
        // reminder at all, hides it.
        if (myTipCountView != null) {
            if (VideoApplication.getInstance() == null || VideoApplication.getInstance().remind == null) {
                if (myTipCountView != null) {
                    myTipCountView.setVisibility(View.INVISIBLE);
                }

                return;
            }

            Remind remind = VideoApplication.getInstance().remind;
            int count = 0;
            if (remind != null) {
                count = remind.messageCnt;
                count += remind.unreadMsgCnt;
            }
            if (count > 0) {
                myTipCountView.setSelected(true);
                tabObservable.notifyObservers(6);
                myTipCountView.setVisibility(View.VISIBLE);
                if (count > 99) {
                    myTipCountView.setText("99+");
                } else {
                    myTipCountView.setText(String.valueOf(count));
                }
            } else {
                myTipCountView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void updateMyTip() {
        if (myTipView != null) {
            // The my-tab dot mirrors AppGlobals.shareFlagK.
            if (AppGlobals.shareFlagK) {
                myTipView.setVisibility(View.VISIBLE);
            } else {
                myTipView.setVisibility(View.INVISIBLE);
            }
        } else {
            myTipView.setVisibility(View.INVISIBLE);
        }
    }

    /* update ui */
    public void updateRebangTip() {
        // With no reminder the hot tip keeps its current visibility; otherwise remind.feed.cnt
        // above 0 shows it and 0 hides it.
        if (VideoApplication.getInstance() == null || VideoApplication.getInstance().remind == null) {
            return;
        }
        Remind remind = VideoApplication.getInstance().remind;
        int count = 0;
        if (remind != null && remind.feed != null) {
            count = remind.feed.cnt;
        }
        if (count > 0) {
            if (rebangTipView != null) {
                rebangTipView.setVisibility(View.VISIBLE);
            }
        } else {
            if (rebangTipView != null) {
                rebangTipView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Back presses are consumed, in order, by the tiny window, by a fragment tagged "fragment"
     * with its title hidden, by the feed or friend tab with its title hidden, and by a ready
     * cached player. Only after all of these does onExitAttempt run.
     */
    @Override
    public void onBackPressed() {
        if (TinyWindowManager.playWithReport(ActionType.PlaySourceConstants.HOME_TAB)) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            BaseFragment fragment = (BaseFragment) fragmentManager.findFragmentByTag("fragment");
            if (fragment != null) {
                if (fragment.isTitleHidden()) {
                    return;
                }
            }
        }
        if (tabPagerFragment != null && isFeedTabSelected() && tabPagerFragment.isTitleHidden()) {
            return;
        }
        if (friendFragment != null && isFriendTabSelected()
                && friendFragment.isTitleHidden()) {
            return;
        }

        if (MPVideoPlayer.isCachedPlayerReady()) {
            return;
        }

        onExitAttempt();
    }

    /**
     * Stops uploads and the task executor. When AppGlobals.qqLoggedIn is set it clears the flag
     * and only finishes this activity; otherwise the whole app exits.
     */
    private void cleanupAndExit() {
        stopService(new Intent(getApplicationContext(), UploaderService.class));
        TaskExecutor.getInstance().shutdown();
        if (AppGlobals.qqLoggedIn) {
            AppGlobals.qqLoggedIn = false;
            finish();
        } else {
            ProxyApplication.getInstance().exitApp();
        }
    }

    /**
     * Armed by the first back press and disarmed by message 0 after 2 s.
     */
    protected boolean exitArmed;

    /**
     * Double-press exit. The first press shows a toast, returns to the feed and schedules the
     * disarm for 2 s later. A second press inside that window stores the leave times, reports the
     * exit, cancels the disarm and exits 300 ms later. Example: presses at 0 s and 1.5 s exit;
     * presses at 0 s and 2.5 s only re-arm.
     */
    protected void onExitAttempt() {
        if (exitArmed) {
            PreferenceUtils.remove(new String[]{"go_out_app_time"});
            PreferenceUtils.putLong("go_out_app_time", System.currentTimeMillis());
            DeliverStatistics.getInstance().onExitApp(VideoApplication.getInstance(), 1);
            StatsTracker.getInstance().reset();
            // Removing message 0 keeps the flag armed during the 300 ms before the exit.
            mainHandler.removeMessages(0);
            mainHandler.sendEmptyMessageDelayed(1, 300l);
            PreferenceUtils.putLong("only_out_app_time", System.currentTimeMillis());
        } else {
            exitArmed = true;
            ToastUtil.showLongSafe(VideoApplication.getInstance(), R.string.app_exit);
            handleBackToFeed();
            mainHandler.sendEmptyMessageDelayed(0, 2000);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Tags are the tab view id as a string, so hideFragmentByTag can find them. State-loss commits
     * let tab switches run even after onSaveInstanceState.
     */
    private void addFragment(Fragment fragment, long tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.content_frame, fragment, tag + "");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Nothing is committed when no fragment has the tag, as on the first tap with currentTabId 0.
     */
    private void hideFragmentByTag(int tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(tag + "");
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (fragment != null) {
            fragmentTransaction.hide(fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.show(fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    protected void hideTipOnResume() {
        hideRecordTip();
    }

    // 当切换到其他Tab的时候，隐藏tips
    protected void hideRecordTip() {
        tipRecordView.clearAnimation();
        tipRecordView.setAnimation(null);
        tipRecordView.setVisibility(View.GONE);
    }

    /**
     * Uses request code 1005, which onActivityResult turns into a login_success notification when
     * the result is OK.
     */
    @Override
    public void showLoginPage() {
        LoginHelper.startLogin(this, 1005);
    }

    /**
     * Receives clicks for views that register the activity itself, such as the red-packet tip in
     * initViews.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cachevideo_layout:
                Intent intent = new Intent(this, CacheVideoActivity.class);
                intent.putExtra("cachevideo_flag", true);
                startActivity(intent);
                break;
            case R.id.ll_red_tips:
                startActivity(new Intent(this, RedEnvelopeActivity.class));
                hideRedPacketTips();
                break;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        hideCacheVideoLayout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode && requestCode == 1) {// 用户@回调
            Bundle bundle = data.getExtras();
            String value = bundle.getString("at");
            if (StringUtils.isNotEmpty(value)) {
                if (value.contains("@")) {
                    value = value.replaceFirst("@", "");

                    VideoDetailFragment detailFragment = VideoDetailFragment.from(this);
                    if (detailFragment != null) {
                        detailFragment.insertText(value);
                    }

                }
            }
        } else if (requestCode == 1005) {
            // Request 1005 returns before the share forwarding and super.onActivityResult, so
            // fragments never receive the login result.
            switch (resultCode) {
                case Activity.RESULT_OK:
                    tabObservable.notifyObservers("login_success");
                    return;
                default:
                    return;
            }
            // 绑定微博的回调
        } else if (requestCode == 900) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    tabObservable.notifyObservers("bind_weibo");
                    break;
                case Activity.RESULT_CANCELED:
                    tabObservable.notifyObservers("cancle_bind_weibo");
                    break;
                default:
                    break;
            }
        } else if (requestCode == 901) {

            switch (resultCode) {
                case Activity.RESULT_OK:
                    tabObservable.notifyObservers("login_weibo");
                    break;
                case Activity.RESULT_CANCELED:
                    tabObservable.notifyObservers("cancle_login_weibo");
                    break;
                default:
                    break;
            }
        } else if (requestCode == 10000) {
            // Request 10000 closes this activity whatever the result.
            finish();
        }
        // Requests 10103 and 10104 go to ShareHelper in addition to any branch above.
        if (requestCode == 10103
                || requestCode == 10104) {
            ShareHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /* 跳转到草稿箱 */
    private boolean handleDraftIntent(Intent intent) {
        // A "to" extra of "FragmentDraft" taps the my tab and opens drafts, but only once
        // FragmentMy exists. Otherwise, or while the activity is finishing, it returns false.
        if (intent != null) {
            String fragment = intent.getStringExtra("to");
            if (StringUtils.isNotEmpty(fragment) && StringUtils.equals(fragment, "FragmentDraft")) {
                if (this.isFinishing()) {
                    return false;
                }
                if (myTabLayout != null && myFragment != null) {
                    if (myTabLayout != null) {
                        myTabLayout.performClick();
                    }
                    if (myFragment != null) {
                        myFragment.openDraft();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Set first, so handleUrlScheme and later getIntent reads see the new intent.
        setIntent(intent);
        Logger2.error("DeliverStatistics onNewIntent...");
        handleUrlScheme(intent);
        if (intent != null && intent.getExtras() != null
                && intent.getBooleanExtra("focus_home", false)) {
            // focus_home forces a feed selection. With feedSelected and tabRefreshEnabled both
            // false, the simulated tap skips refreshCurrentTab but still runs resumeFeedIfNeeded.
            // The current pager page is then refreshed through the method its own type provides.
            if (feedTabView != null) {
                feedTabView.setTag(1);
                feedSelected = false;
                tabRefreshEnabled = false;
                feedTabView.performClick();
                if (tabPagerFragment != null) {
                    if (tabPagerFragment.getCurrentFragment() != null) {
                        Fragment fragment = tabPagerFragment.getCurrentFragment();
                        if (fragment != null) {
                            if (fragment instanceof CategoryFeedFragment3) {
                                ((CategoryFeedFragment3) fragment).refreshIfVisible(false, true);
                            } else if (fragment instanceof CategoryFeedFragment2) {
                                ((CategoryFeedFragment2) fragment).refresh2();
                            } else if (fragment instanceof FragmentMessageAttention) {
                                ((FragmentMessageAttention) fragment).refresh();
                            } else if (fragment instanceof CategoryFeedFragment4) {
                                ((CategoryFeedFragment4) fragment).refresh2();
                            }
                        }
                    }
                }
            }
        }

        // A login success carried by the intent is passed on to observers.
        if (intent != null && intent.getExtras() != null && intent.getBooleanExtra("login_success", false)) {
            tabObservable.notifyObservers("login_success");
        }
        // Push routing runs for every new intent; pushType ends up -1 when there is no push.
        handlePushIntent(intent);
        if (handleDraftIntent(intent) != true) {
        }
		/* 领取红包 */
        updateRedPacketTips(true, false);
    }

    @Override
    public void onDrawerClosed(View arg0) {
    }

    @Override
    public void onDrawerOpened(View arg0) {

    }

    @Override
    public void onDrawerSlide(View arg0, float arg1) {

    }

    @Override
    public void onDrawerStateChanged(int arg0) {

    }

    /**
     * 清楚 消息 计数 数
     */
    private void clearMessageCount() {
        // Zeroes messageCnt and notifies reminder listeners; unreadMsgCnt is left as it is.
        if (VideoApplication.getInstance() == null || VideoApplication.getInstance().remind == null) {
            return;
        }
        VideoApplication.getInstance().remind.messageCnt = 0;
        VideoApplication.current().notifyRemindChanged();
    }

    /**
     * Zeroes the feed counter that drives the hot tip; callers hide the tip themselves.
     */
    public void clearUnreadCounts() {
        if (VideoApplication.getInstance() == null || VideoApplication.getInstance().remind == null
                || VideoApplication.getInstance().remind.feed == null) {
            return;
        }
        VideoApplication.getInstance().remind.feed.cnt = 0;
    }

    private void hideRebangTip() {
        if (rebangTipView != null) {
            rebangTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Unregisters the three receivers registered in initViews.
     */
    @Override
    protected void onDestroy() {
        if (userActionReceiver != null) {
            unregisterReceiver(userActionReceiver);
        }
        if (notificationReceiver != null) {
            unregisterReceiver(notificationReceiver);
        }
        if (downloadPicReceiver != null) {
            unregisterReceiver(downloadPicReceiver);
        }
        super.onDestroy();
    }

    /**
     * Restores the bar and the record tab and hides the record tip.
     */
    public void showBottomBar() {
        bottomTabsView.setVisibility(View.VISIBLE);
        recordTabLayout.setVisibility(View.VISIBLE);
        tipRecordView.setVisibility(View.GONE);
    }

    /**
     * False when no tab has been chosen yet (0) or when another tab is current.
     */
    public boolean isFriendTabSelected() {
        return currentTabId == 0 ? false : currentTabId == R.id.bottom_friend_lay ? true : false;
    }

    public boolean isFeedTabSelected() {
        return currentTabId == 0 ? false : currentTabId == R.id.bottom_feed_lay ? true : false;
    }

    /**
     * Opens an ACTION_VIEW deep link through DeepLinkHandler and, if the link was handled, records
     * entry type 3. The whole step is skipped when the activity's current intent, not the
     * argument, carries the "_weibo_appPackage" extra, so callers must set the intent first.
     */
    private void handleUrlScheme(final Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if (getIntent().getStringExtra("_weibo_appPackage") != null) {
            return;
        }
        if (StringUtils.isNotEmpty(action) && Intent.ACTION_VIEW.equals(action)) {
            boolean isUrlScheme = DeepLinkHandler.handleSchemeUri(this, intent.getData());
            Logger2.error("DeliverStatistics appstartgowhere.. is url_scheme:" + isUrlScheme);
            if (isUrlScheme) {
                DeliverStatistics.getInstance().setEnterAppStartType(3);
                ReportState.getInstance().setRetryFlag();
            }
            return;
        }
    }

    /**
     * Listeners see every touch before normal dispatch and cannot consume it.
     */
    private ArrayList<TouchListener> touchListeners = new ArrayList<TouchListener>();

    public interface TouchListener {
        void onDispatchTouch(MotionEvent ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (TouchListener listener : touchListeners) {
            listener.onDispatchTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Only logs.
     */
    @Override
    public void onTabSelected(boolean isFeedCategory, int categoryId) {
        Log.e("tabdebug", "------> 首页判断是否显示免流量");
    }

    /**
     * Runs for logged-in users whose per-user preference key is not yet true.
     */
    private void checkPrivateMessageSetting() {
        if (VideoApplication.isLogin()) {
            boolean isOpen = PreferenceUtils.getBoolean(this, "private_message_open_set_", "private_message_open_set_" + VideoApplication.getCurrentUser().suid, false);
            if (!isOpen) {
                new PrivateMessageSettingTask().execute(new Integer[0]);
            }
        }
    }

    /**
     * Background task asking the server to allow private messages. On status 200 it stores the
     * per-user flag and sets message_receive_flag to 1, so checkPrivateMessageSetting stops
     * firing. Any other status changes nothing, and the next my-tab tap tries again.
     */
    public class PrivateMessageSettingTask extends ThreadTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return requestPrivateMessageFlag((Integer[]) params);
        }

        protected Integer requestPrivateMessageFlag(Integer... params) {
            int res = MessageApi.setReceiveFlag(1);
            if (res == 200) {
                PreferenceUtils.putBooleanToPrefs(FragmentTabsActivity.this, "private_message_open_set_", "private_message_open_set_" + VideoApplication.getCurrentUser().suid, true);
                VideoApplication.getCurrentUser().message_receive_flag = 1;
            }
            return res;
        }
    }

    public void setRecommendTipVisible(boolean flag) {
        if (flag) {
            recommendTipView.setVisibility(View.VISIBLE);
        } else {
            recommendTipView.setVisibility(View.GONE);
        }
    }

    /**
     * A linear interpolator keeps the hot-recommend animation at constant speed.
     */
    private void loadRecommendAnimation() {
        recommendRunAnimation = AnimationUtils.loadAnimation(this, R.anim.recommend_home_run);
        LinearInterpolator lin = new LinearInterpolator();
        recommendRunAnimation.setInterpolator(lin);
    }

    /**
     * Acts only on a visibility change, so repeated calls neither restart nor stop the animation
     * needlessly.
     */
    public void setHotRecommendVisible(boolean flag) {
        if (flag) {
            if (hotRecommendLayout.getVisibility() == View.GONE) {
                hotRecommendLayout.setVisibility(View.VISIBLE);
                hotAnimView.startAnimation(recommendRunAnimation);
            }
        } else {
            if (hotRecommendLayout.getVisibility() == View.VISIBLE) {
                hotRecommendLayout.setVisibility(View.GONE);
                hotAnimView.clearAnimation();
            }
        }
    }

    public HomeTabsFragment getTabPagerFragment() {
        return tabPagerFragment;
    }

    /**
     * Forwards needNotify to FragmentHiddenNotifier for this activity.
     */
    public void setTabStatus(boolean needNotify) {
        FragmentHiddenNotifier.dispatchHiddenChanged(this, needNotify);
    }

    /**
     * Runs once per install: when the reminder enables the encourage icon and the feed is current,
     * it clears the inventive_guide preference. It then posts message 3 after 8 s unless the intro
     * is showing.
     */
    public void checkEncourageGuide() {
        if (VideoApplication.current().remind != null
                && VideoApplication.current().remind.userEncourageIcon
                && currentTabId == R.id.bottom_feed_lay) {
            if (PreferenceUtils.getBoolean(getApplicationContext(), "inventive_guide", "inventive_guide", true)) {
                PreferenceUtils.putBooleanToPrefs(getApplicationContext(), "inventive_guide", "inventive_guide", false);
                if (!introShowing) {
                    mainHandler.sendEmptyMessageDelayed(3, 8000);
                }
            }
        }
    }

    /**
     * The guide video starts on every focus change, including focus loss, while the intro fragment
     * exists.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (guideFragment != null) {
            Log.e("tabdebug", "------开始播放");
            guideFragment.startVideo();
        }
    }

    /**
     * Landscape pauses the current video and enters full screen; onResume later forces portrait
     * again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (orientationHelper.isPortrait()) {
            Logger2.errorTagged("FragmentTabsActivity ", "onConfigurationChanged.. exit ");
            if (VideoPlayerHolder.getTinyWindowPlayer() != null) {
                MPVideoPlayer.hasCachedPlayer();
            }

        } else {
            Logger2.errorTagged("FragmentTabsActivity ", "onConfigurationChanged.. enter ");
            if (tabPagerFragment != null) {
                tabPagerFragment.pauseCurrentVideoFragment();
            }
            orientationHelper.enterFullScreen();
        }


    }

    /**
     * Target of the first back press. If the feed is already current, all pager pages are
     * refreshed. Otherwise it switches to the feed fragment and marks the tab selected without the
     * click path, then refreshes as a feed tap would.
     */
    private void handleBackToFeed() {
        if (feedSelected) {
            tabPagerFragment.refreshAllFragments();
        } else {
            switchTab(R.id.bottom_feed_lay);
            updateTabSelectionById(R.id.bottom_feed_lay);
            if (tabPagerFragment != null) {
                resumeFeedIfNeeded();
                refreshCurrentPage();
            }
            feedSelected = true;
        }
    }

    /**
     * Message 2, 300 ms later, runs the red-point check and the feed ripple.
     */
    private void scheduleRefresh() {
        mainHandler.sendEmptyMessageDelayed(2, 300);
    }

    /**
     * Built once and shared by every ripple: three looping unfilled rings over 2500 ms, radius
     * 35dp, on an arc starting at 180 degrees that sweeps 41.
     */
    public RippleConfigHolder getRippleConfig() {
        if (rippleConfig == null) {
            rippleConfig = new RippleConfigHolder();
            rippleConfig.setStartAngle(180.0F);
            rippleConfig.setSweepAngle(41.0F);
            rippleConfig.setRadius(ConvertUtils.dpToPx(35.0F));
            rippleConfig.setStyle(1);
            rippleConfig.setFill(false);
            rippleConfig.setLoop(true);
            rippleConfig.setRippleCount(3);
            rippleConfig.setDuration(2500);
        }
        return rippleConfig;
    }

    /**
     * There is nothing to stop until message 2 has built both the config and the drawable.
     */
    public void stopRippleAnimation() {
        if (rippleConfig != null && feedRippleDrawable != null) {
            feedRippleDrawable.stopRipple();
        }
    }

    /**
     * Schedules the feed ripple only when the feed is shown, auto-switching is not blocked and the
     * activity is not paused.
     */
    public void requestRefreshIfVisible() {
        if (feedSelected && !autoSwitchBlocked && !activityPaused) {
            scheduleRefresh();
        }
    }

    /**
     * For taps arriving from another tab; a repeat feed tap returns at once.
     */
    private void resumeFeedIfNeeded() {
        if (feedSelected) {
            return;
        }
        refreshCategoryIfStale();
    }

    /**
     * Resume-time counterpart: acts only while the feed is current.
     */
    private void refreshFeedOnResume() {
        if (feedSelected) {
            refreshCategoryIfStale();
        }
    }

    /**
     * Schedules the ripple only when the current category's cache is still valid, the quiet period
     * has passed and auto-switching is allowed. If currentFragment is neither category type, the
     * id is 0. Example: with breathLightTime 30000, counterX 20 s ago returns, while 40 s ago
     * proceeds.
     */
    private void refreshCategoryIfStale() {
        int categoryId = 0;
        if (currentFragment instanceof CategoryFeedFragment2) {
            categoryId = ((CategoryFeedFragment2) currentFragment).categoryId;
        } else if (currentFragment instanceof CategoryFeedFragment4) {
            categoryId = ((CategoryFeedFragment4) currentFragment).categoryId;
        }
        boolean cacheExpired = CategoryCacheUtils.isCacheExpired(getApplicationContext(), categoryId);
        if (cacheExpired) {
            return;
        }
        // 呼吸灯时间
        if (System.currentTimeMillis() - AppGlobals.counterX <= breathLightTime) {
            return;
        }
        if (autoSwitchBlocked) {
            return;
        }
        scheduleRefresh();
    }

    /**
     * Public entry to the same resume-time check.
     */
    public void refreshFeedIfNeeded() {
        refreshFeedOnResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        activityPaused = true;
    }
}
