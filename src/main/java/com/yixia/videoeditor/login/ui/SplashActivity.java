/*
 * Runs the launch screen. It records startup stats, then starts two requests: an H5 code check
 * through SplashManager and a global ad config load. The config result picks either a third-party
 * SDK splash ad or an ad cached locally by AdsRepository. Both ad paths and the H5 check end in
 * jumpHome, which forwards the launching intent to FragmentTabsActivity at most once and only
 * after the H5 check has reported back. The shared flags isOwnAdStarted, isSdkAdShown, isJumped
 * and waitingForLogin keep the two ad paths from both acting and stop a second navigation. Delayed
 * work sits on Handler fields, and onDestroy clears the four field handlers, the SDK view and the
 * media player.
 */
package com.yixia.videoeditor.login.ui;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yixia.sdk.YXSplashAd;
import com.yixia.sdk.listener.YXAdListener;
import com.yixia.sdk.model.AdSize;
import com.yixia.sdk.model.XResponseEntity;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.analytics.DeliverStatistics;
import com.yixia.videoeditor.analytics.StatsTracker;
import com.yixia.videoeditor.base.common.AppGlobals;
import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.network.NetworkChecker;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.commom.utils.ChannelUtils;
import com.yixia.videoeditor.commom.utils.ThreadPoolManager;
import com.yixia.videoeditor.commom.utils.AdsRepository;
import com.yixia.videoeditor.detail.ui.VideoDetailActivity1;
import com.yixia.videoeditor.login.startup.SplashManager;
import com.yixia.videoeditor.my.ui.MyPage;
import com.yixia.videoeditor.po.POAds;
import com.yixia.videoeditor.ui.FragmentTabsActivity;
import com.yixia.videoeditor.ui.helper.EventReporter;
import com.yixia.videoeditor.ui.base.AdverBaseActivity;
import com.yixia.videoeditor.ui.find.InternalBrowserActivity;
import com.yixia.videoeditor.ui.find.topic.TopicActivity3;
import com.yixia.videoeditor.ui.home.ads.SdkADUtil;
import com.yixia.videoeditor.ui.reward.RewardDetailAvtivity2;

import java.io.File;
import java.util.HashMap;

/**
 * 应用启动界面
 */
public class SplashActivity extends AdverBaseActivity {

    /**
     * The SDK splash view, null until showSdkAd builds it, so the lifecycle forwards in onResume
     * and onPause and the cleanup in destroySdkAd skip it when no SDK ad was requested.
     */
    YXSplashAd sdkSplashAd = null;

    /**
     * adLayout is looked up only inside showSdkAd and receives the SDK view; adParentLayout is
     * found in onCreate, shown for the SDK ad and hidden again in destroySdkAd.
     */
    RelativeLayout adLayout;
    RelativeLayout adParentLayout;
    /**
     * Holds the 2000 ms watchdog posted by showSdkAd; showOwnAd and onDestroy clear it so the
     * watchdog cannot send the user home after the own ad took over or the page is gone.
     */
    Handler checkAdHandler = new Handler();
    /**
     * adDataHandler and loginHandler are handed to SplashManager with the config load and the H5
     * check; onDestroy removes any messages still queued on them.
     */
    Handler adDataHandler = new Handler();
    Handler loginHandler = new Handler();
    /**
     * 广告分类
     */

    private String adType;

    /**
     * 广告数据
     */
    POAds poAds;

    /**
     * 广告缓存
     */
    private AdsRepository adsCache;

    /**
     * 跳转页面的延时时间
     */
    private Handler adHandler;

    /**
     * 显示广告的时长
     */
    private int showTimeMs;

    /**
     * 是否已显示SDK广告
     */
    private boolean isSdkAdShown = false;
    /**
     * Set once, on the UI thread, when showOwnAd first runs; from then on the SDK exposure, click
     * and close callbacks do nothing and a second showOwnAd call returns without effect.
     */
    private boolean isOwnAdStarted = false;

    /**
     * Set by the first jumpHome call that gets past the waitingForLogin check; later calls from
     * timers, SDK callbacks or the H5 listener return at once, so home is started only once.
     */
    private boolean isJumped = false;

    /**
     * Built in showOwnAdView; it stops media and calls jumpHome, and runs when the showTimeMs
     * timer on adHandler fires, when the skip button is tapped, or when the video completes.
     */
    private Runnable skipAdRunnable;
    private TextView skipTextView;

    /**
     * Filled only after the ad ViewStub is inflated in showOwnAdView; playVideo's delayed task
     * uses skipTextView and these image views, which exist by then because the video surface is
     * set up after inflation.
     */
    private ImageView adImageView, adImageHeadView;
    private SurfaceView videoSurfaceView;

    private View adIconView;
    /**
     * Created lazily in playVideo and stopped, released and nulled in stopAdMedia, so stopAdMedia
     * can be called more than once.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Event names handed to reportAdEvent and on to HttpUtils.reportStats.
     */
    public final String clickEvent = "click";
    public final String playEvent = "play";
    public final String expandedEvent = "expandedCallBack";

    /**
     * Set from the H5 check's code; when non-empty, jumpHome turns the forwarded intent into an
     * ACTION_VIEW carrying this URI.
     */
    private String deepLinkUrl;

    /**
     * Read once in onCreate and used to size the SDK ad, the image ad and the video surface, each
     * given the full width and the height less 68 dp.
     */
    private int screenWidth;
    private int screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Start time kept in AppGlobals so jumpHome can log how many milliseconds the splash took.
        AppGlobals.timestampU = System.currentTimeMillis();
        setImmersiveEnabled(false);
        //设置全屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        // Both window flags are added before super.onCreate and setContentView, so the layout can
        // cover the whole screen from its first pass.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);

        DeliverStatistics.getInstance().setEnterAppStartAt(System.currentTimeMillis());
        DeliverStatistics.getInstance().setEnterAppStartType(1);

        // The channel visit and the network check result are tracked before any login or ad work
        // starts.
        StatsTracker.getInstance().trackCateListVisit(ChannelUtils.getChannel(this));
        NetworkChecker networkChecker = new NetworkChecker();
        StatsTracker.getInstance().trackVideoInitialClick(networkChecker.check(this));

        screenWidth = DeviceUtils.getScreenWidth(this);
        screenHeight = DeviceUtils.getDisplayRealHeight(this);

        adParentLayout = (RelativeLayout) findViewById(R.id.sdkAdParentLay);

        // When the activity is not the root of its task and came from a plain launcher MAIN
        // intent, the app is already running; it finishes and returns before any login or ad
        // request, leaving the existing task in front.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        // Both requests start together; the ad path may finish first, but jumpHome will not
        // navigate until the H5 check clears waitingForLogin.
        requestLogin();
        requestAdData();
        SplashManager.getInstance().initAppData();
    }

    /**
     * True from requestLogin until any H5 callback; while it is true, jumpHome returns without
     * navigating and without setting isJumped, so a later call can still make the jump.
     */
    private boolean waitingForLogin;

    private void requestLogin() {
        waitingForLogin = true;
        // Three of the four outcomes clear the flag and call jumpHome themselves; onH5Done only
        // clears it, leaving the jump to the ad path or its timers.
        SplashManager.getInstance().checkH5(new SplashManager.H5CheckListener() {
            @Override
            public void onH5Code(String code) {
                waitingForLogin = false;
                // Stored before jumpHome so the deep link is applied to the forwarded intent.
                deepLinkUrl = code;
                jumpHome();
            }

            @Override
            public void onH5CheckFailed() {
                waitingForLogin = false;
                jumpHome();
            }

            @Override
            public void onH5Done() {
                waitingForLogin = false;
            }

            @Override
            public void onH5Delayed() {
                waitingForLogin = false;
                jumpHome();
            }
        }, loginHandler);
    }


    private void requestAdData() {
        try {
            SplashManager.getInstance().loadGlobalConfig(new SplashManager.ConfigListener() {

                // Records that onAdStatus or onConfigFailed has already run, so onConfigReady only
                // steps in when neither has.
                boolean adDataCallback;

                @Override
                public void onAdStatus(boolean adAvailable) {
                    Logger2.errorTagged("SplashActivity ", "getRequestADData success:" + adAvailable);
                    adDataCallback = true;
                    // The SDK ad is used only when ads are allowed and the SDK is ready; every
                    // other case, including ads allowed but SDK not ready, falls back to the
                    // locally cached ad.
                    if (adAvailable) {
                        if (SdkADUtil.getInstance().isAdReady()) {
                            showSdkAd();
                        } else {
                            showOwnAd();
                        }
                    } else {
                        showOwnAd();
                    }
                    //请求广告配置信息
                    if (SdkADUtil.getInstance().getAdAvailable()) {
                        SplashManager.getInstance().loadAdConfig();
                    }
                }

                @Override
                public void onConfigFailed() {
                    Logger2.errorTagged("SplashActivity ", "getRequestADData error:");
                    // On failure the ad config is reset and the own-ad path is taken, which goes
                    // home if nothing valid is cached.
                    SplashManager.getInstance().resetAdConfig();
                    adDataCallback = true;
                    showOwnAd();
                }

                @Override
                public void onConfigReady() {
                    Logger2.errorTagged("SplashActivity ", "getRequestADData dataOutTime isAdDataCallBack:" + adDataCallback);
                    // If neither other callback has come yet, the config is reset and the own ad
                    // is shown; a later onAdStatus that also picks the own ad then does nothing
                    // because of the isOwnAdStarted guard.
                    if (!adDataCallback) {
                        SplashManager.getInstance().resetAdConfig();
                        showOwnAd();
                    }
                }
            }, adDataHandler);
        } catch (Exception e) {
            // Any exception while starting the config load skips ads and goes straight to
            // jumpHome.
            Logger2.errorTagged("SplashActivity ", "Exception");
            jumpHome();
        }
    }

    private void showSdkAd() {
        // The view work runs through runOnUiThread, so this method can be called from whichever
        // thread delivers the config callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    adParentLayout.setVisibility(View.VISIBLE);
                    adLayout = (RelativeLayout) findViewById(R.id.sdkAdLay);
                    // The ad area is the screen width by the screen height less 68 dp; for
                    // example, if 68 dp is 204 px on a 1920 px tall screen, the SDK ad gets 1716
                    // px.
                    sdkSplashAd = new YXSplashAd(SplashActivity.this, "16", "209",
                            AdSize.create(screenWidth, screenHeight - DeviceUtils.dipToPX(SplashActivity.this, 68)), new YXAdListener() {
                        @Override
                        public void onAdLoaded() {
                            Logger2.errorTagged("SplashActivity ", "splash onLoadSucceeded");
                        }

                        @Override
                        public void onAdExposure() {
                            // isSdkAdShown is set only if the own ad has not started, and that
                            // flag is what stops the 2000 ms watchdog from leaving.
                            adParentLayout.setVisibility(View.VISIBLE);
                            sdkSplashAd.setVisibility(View.VISIBLE);
                            Logger2.errorTagged("SplashActivity ", "splash OnAdShow,mIsStartShowOwnAd:" + isOwnAdStarted);
                            if (!isOwnAdStarted) {
                                isSdkAdShown = true;
                            }
                        }

                        @Override
                        public void onAdClicked(XResponseEntity.XIdeaEntity xIdeaEntity) {

                            // A null entity still leaves the splash for home; a real entity is
                            // acted on only while the own ad has not started, and then home is
                            // requested before the target is opened.
                            if (xIdeaEntity == null) {
                                launchActivity(FragmentTabsActivity.class, false);
                                closePage(false);
                            } else {
                                if (!isOwnAdStarted) {
                                    launchActivity(FragmentTabsActivity.class, false);
                                    SdkADUtil.openTarget(SplashActivity.this, xIdeaEntity.getTargetType(), xIdeaEntity.getTargetValue());
                                    overridePendingTransition(R.anim.activity_center_in, R.anim.activity_center_out);
                                    closePage(false);
                                }
                            }
                        }

                        @Override
                        public void onAdClosed() {
                            Logger2.errorTagged("SplashActivity ", "splash onAdClosed,mIsStartShowOwnAd:" + isOwnAdStarted);
                            // Setting isSdkAdShown here also disarms the watchdog before the jump.
                            if (!isOwnAdStarted) {
                                isSdkAdShown = true;
                                if (sdkSplashAd != null) {
                                    sdkSplashAd.onPause();
                                }
                                jumpHome();
                            }
                        }

                        @Override
                        public void onNoAd(int i) {
                            // No fill falls back to the own ad, and showOwnAd also cancels the
                            // pending watchdog.
                            Logger2.errorTagged("SplashActivity ", "onNoAd i:" + i);
                            showOwnAd();
                        }

                    });
                    sdkSplashAd.setExtendParams(null);
                    sdkSplashAd.setSkipDelaySeconds(0);
                    sdkSplashAd.load();
                    // The view is attached hidden and shown only in onAdExposure, so a slow or
                    // empty load shows nothing over the splash.
                    sdkSplashAd.setVisibility(View.GONE);
                    adLayout.addView(sdkSplashAd);

                    // Watchdog: after 2000 ms, if neither exposure nor close has set isSdkAdShown
                    // and showOwnAd has not cleared this handler, the SDK view is paused and the
                    // app goes home; it first clears anything else still queued on the handler.
                    checkAdHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Logger2.errorTagged("SplashActivity ", "checkADSDKHandler postDelayed  mIsShowSDKAd:" + isSdkAdShown);
                            if (null != checkAdHandler) {
                                checkAdHandler.removeCallbacksAndMessages(null);
                            }
                            if (!isSdkAdShown) {
                                if (sdkSplashAd != null) {
                                    sdkSplashAd.onPause();
                                }
                                jumpHome();
                            }
                        }
                    }, 2000);
                } catch (Exception e) {
                    // Any exception while building or loading the SDK ad goes home instead of
                    // showing an ad.
                    jumpHome();
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Lifecycle is forwarded only when an SDK ad exists.
        if (sdkSplashAd != null) {
            sdkSplashAd.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (sdkSplashAd != null) {
            sdkSplashAd.onPause();
        }
    }


    private void showOwnAd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger2.errorTagged("SplashActivity ", "startShowOwnAd mIsStartShowOwnAd:" + isOwnAdStarted);
                    // Clearing checkAdHandler cancels the SDK watchdog, so an own ad that has
                    // taken over is not cut short by it.
                    if (null != checkAdHandler) {
                        checkAdHandler.removeCallbacksAndMessages(null);
                    }
                    // Runs once; poAds must exist, have isShowAd set and pass isAdValid, otherwise
                    // jumpHome is called. For example, a cached ad with isShowAd false goes home
                    // without inflating the ad view.
                    if (!isOwnAdStarted) {
                        isOwnAdStarted = true;
                        adsCache = new AdsRepository();
                        poAds = adsCache.findLatestDownload();
                        if (poAds == null) {
                            Logger2.errorTagged("SplashActivity ", "getLastAds poAds==NULL");
                        }
                        // 如果广告的状态不是显示广告,则直接进入应用
                        if (poAds != null) {
                            if (poAds.isShowAd) {
                                adType = poAds.type;
                                if (!isAdValid(poAds)) {
                                    jumpHome();
                                } else {
                                    showOwnAdView();
                                }
                            } else {
                                jumpHome();
                            }
                        } else {
                            jumpHome();
                        }
                        // onOwnAdChecked runs after the decision on the first pass, whether the ad
                        // was shown or jumpHome was called.
                        onOwnAdChecked();
                    }
                } catch (Exception e) {
                    // An exception anywhere here, including in the ad view setup, sends the user
                    // home.
                    jumpHome();
                }
            }
        });
    }

    private void destroySdkAd() {
        // Acts only when showSdkAd has created the SDK ad and both layouts are set; otherwise
        // nothing is touched.
        if (sdkSplashAd != null && adLayout != null && adParentLayout != null) {
            sdkSplashAd.destroy();
            adLayout.removeView(sdkSplashAd);
            adParentLayout.setVisibility(View.GONE);
        }
    }


    private void jumpHome() {
        Logger2.errorTagged("SplashActivity ", "jumpHome mIsStartJump:" + isJumped + ",ismIsStarCode:" + waitingForLogin);
        // The early return leaves isJumped false while waiting on the H5 check, so a later call
        // from the H5 listener can still navigate.
        if (waitingForLogin || isJumped) {
            return;
        }
        isJumped = true;
        // The launching intent is reused and redirected, so its extras and data go on to
        // FragmentTabsActivity.
        Intent intent = getIntent();
        //如果是新浪分享，判断是从哪里分享回来的
        if (intent != null && intent.getAction() != null && intent.getAction().equals("com.sina.weibo.sdk.action.ACTION_SDK_RESP_ACTIVITY")) {
            AppGlobals.pageIndex = 1;
            AppGlobals.qqLoggedIn = true;
            intent.putExtra("from", "AppStartFromSina");
        }
        // Checked after the Weibo branch, so when both apply the "from" extra ends up "deepLink";
        // the action and data are replaced by the link URI.
        if (StringUtils.isNotEmpty(deepLinkUrl)) {
            intent.putExtra("from", "deepLink");
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(deepLinkUrl));
        }
        // With onlyShowAd set, the splash just closes without starting home.
        if (getIntent().getBooleanExtra("onlyShowAd", false)) {
            closePage(false);
        } else {
            intent.setClass(this, FragmentTabsActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_center_in, R.anim.activity_center_out);
            closePage(false);
            // Logs the time since onCreate; for example, 1500 if home was started 1.5 s after
            // launch.
            Logger2.errorMessage("timetime = " + (System.currentTimeMillis() - AppGlobals.timestampU));
        }
    }

    private void showOwnAdView() {


        // The ad layout lives in a ViewStub and is inflated only here, so the views found below
        // exist only after this call.
        ViewStub viewStub = (ViewStub) findViewById(R.id.ad_veiw);
        viewStub.inflate();
        // Seconds from the cached ad become milliseconds for the auto-skip timer; for example,
        // showTime 3 gives 3000.
        showTimeMs = poAds.showTime * 1000;
        Logger2.errorTagged("SplashActivity ", "showTime=" + showTimeMs);

        adImageView = (ImageView) findViewById(R.id.adver_imageview);
        adImageHeadView = (ImageView) findViewById(R.id.adver_imageview_head);

        videoSurfaceView = (SurfaceView) findViewById(R.id.adver_surfaceview);
        skipTextView = (TextView) findViewById(R.id.textview);
        adIconView = findViewById(R.id.show_adver_icon);
        adHandler = new Handler();
        // stopAdMedia runs before jumpHome so the player is released even when jumpHome returns
        // early.
        skipAdRunnable = new Runnable() {
            @Override
            public void run() {
                stopAdMedia();
                jumpHome();
            }
        };
        skipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.error("SplashActivity  click ignore");
                // The tag marks the first tap; later taps find it true and do nothing, so the skip
                // stats and the jump run once.
                if (!(v.getTag() != null && (Boolean) v.getTag())) {
                    v.setTag(true);
                    reportAdSkip();
                    EventReporter.reportScreenAdSkip(SplashActivity.this);
                    // Removing the timed post before running the runnable stops it from running
                    // again when showTimeMs expires.
                    adHandler.removeCallbacks(skipAdRunnable);
                    skipAdRunnable.run();
                }
            }
        });
        setupAdContent();

    }

    private void setupAdContent() {
        Logger2.errorTagged("SplashActivity ", "setImageAndVideo poAds.isShowAd:"
                + poAds.isShowAd + ",poAds.sdcardPath:" + poAds.sdcardPath);
        // When isShowAd is false, nothing is shown and no timer is posted.
        if (poAds.isShowAd) {
            adIconView.setVisibility(poAds.isShowAdIcon == 1 ? View.VISIBLE : View.GONE);
            File file = new File(poAds.sdcardPath);
            // The cached file must exist, be readable and be non-empty; otherwise the app goes
            // home without showing anything.
            if (file.exists() && file.canRead() && file.length() > 0) {
                // fileType 1 plays the file as video on the surface; any other value shows it as
                // an image.
                if (poAds.fileType == 1) {
                    Logger2.errorTagged("SplashActivity ", "playPath=" + poAds.sdcardPath);
                    setupVideoSurface(poAds.sdcardPath);
                    reportAdEvent(expandedEvent);
                    try {
                        // bindAdClick, reportAdShow and the show event sit in a try, so a failure
                        // in them still leaves the auto-skip timer posted below.
                        bindAdClick(videoSurfaceView);
                        reportAdShow();
                        EventReporter.reportScreenAdShow(this);
                    } catch (Exception e) {
                        Logger2.logStackTrace(e);
                    }
                    // Posted after bindAdClick because bindAdClick removes any pending
                    // skipAdRunnable; posting first would be undone.
                    adHandler.postDelayed(skipAdRunnable, showTimeMs);
                } else {
                    // The image path shows the skip button at once, while the video path waits
                    // until playback has started.
                    adImageView.setVisibility(View.VISIBLE);
                    adImageHeadView.setVisibility(View.GONE);
                    skipTextView.setVisibility(View.VISIBLE);
                    videoSurfaceView.setVisibility(View.GONE);

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adImageView
                            .getLayoutParams();
                    // Same sizing as the SDK ad: full width and the screen height less 68 dp.
                    layoutParams.height = screenHeight - DeviceUtils.dipToPX(this, 68);
                    layoutParams.width = screenWidth;
                    adImageView.setPadding(0, 0, 0, 0);

                    adImageView.setImageURI(Uri.fromFile(file));
                    reportAdEvent(expandedEvent);
                    Logger2.errorTagged("SplashActivity ", " 显示图片 ok");
                    try {
                        bindAdClick(adImageView);
                        reportAdShow();
                        EventReporter.reportScreenAdShow(this);
                    } catch (Exception e) {
                        Logger2.logStackTrace(e);
                    }
                    adHandler.postDelayed(skipAdRunnable, showTimeMs);
                }
            } else {
                jumpHome();
            }
        }
    }

    /**
     * Sends the event name to HttpUtils.reportStats on the shared thread pool, so the network work
     * stays off the UI thread; any exception while submitting is swallowed.
     */
    public void reportAdEvent(final String adEvent) {
        try {
            ThreadPoolManager.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // 广告事件上报
                    HttpUtils.reportStats(SplashActivity.this, adEvent);
                }
            });
        } catch (Exception e) {
        }
    }

    private void bindAdClick(final View adView) {
        // Clears any pending auto-skip, so callers must post the timer after binding.
        adHandler.removeCallbacks(skipAdRunnable);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportAdEvent(clickEvent);
                launchActivity(FragmentTabsActivity.class, false);
                if (StringUtils.isNotEmpty(adType)) {
                    Logger2.errorTagged("SplashActivity ", "type=" + adType);
                    Logger2.errorTagged("SplashActivity ", "poAds.data=" + poAds.data);
                    Intent in = new Intent();
                    // For "category" the click goes through jumpHome, which does nothing if
                    // isJumped is already set.
                    if (adType.equalsIgnoreCase("category")) {
                        jumpHome();
                    } else if (adType.equalsIgnoreCase(("stpid"))) {// 话题
                        in.setClass(v.getContext(), TopicActivity3.class);
                        in.putExtra("stpId", poAds.data);
                        startActivity(in);
                    } else if (adType.equalsIgnoreCase("suid")) {// 用户页
                        in.setClass(v.getContext(), MyPage.class);
                        in.putExtra("suid", poAds.data);
                        startActivity(in);
                    } else if (adType.equalsIgnoreCase("scid")) {// 视频
                        VideoDetailActivity1.launchByScid(v.getContext(), poAds.data);
                    } else if (adType.equalsIgnoreCase("in_url")) {// 站内url
                        in.setClass(v.getContext(), InternalBrowserActivity.class);
                        in.putExtra("url", poAds.data);
                        startActivity(in);
                    } else if (adType.equalsIgnoreCase("out_url")) {// 站外url
                        Intent s = null;
                        // Only http or https data is opened in an external viewer; any other value
                        // falls back to the app's web URL string resource.
                        if (poAds.data.startsWith("http://") || poAds.data.startsWith("https://")) {
                            s = new Intent(Intent.ACTION_VIEW, Uri.parse(poAds.data));
                        } else {
                            s = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.miaopai_web_url)));
                        }

                        startActivity(s);
                    } else if (adType.equalsIgnoreCase("srwid")) {// 悬赏
                        in.setClass(v.getContext(), RewardDetailAvtivity2.class);
                        in.putExtra("rewardID", poAds.data);
                        startActivity(in);
                    }
                }
                // 上传点击统计
                reportAdClick();
                // Whatever the type, the click is reported, media is stopped and the splash
                // closes; an unknown type does only this after home is requested.
                EventReporter.reportScreenAdTap(SplashActivity.this);
                stopAdMedia();
                closePage(false);
            }
        });
    }


    @Override
    protected void onDestroy() {
        Logger2.errorTagged("SplashActivity ", "onDestroy ");
        // All four handlers are cleared so no watchdog, skip timer or SplashManager message runs
        // against a destroyed page; the SDK view and the player are then released.
        if (null != checkAdHandler) {
            checkAdHandler.removeCallbacksAndMessages(null);
        }
        if (null != adHandler) {
            adHandler.removeCallbacksAndMessages(null);
        }
        if (null != loginHandler) {
            loginHandler.removeCallbacksAndMessages(null);
        }
        if (null != adDataHandler) {
            adDataHandler.removeCallbacksAndMessages(null);
        }
        destroySdkAd();
        stopAdMedia();
        super.onDestroy();
    }

    /**
     * 上传广告显示的统计数据
     */
    private void reportAdShow() {
        // Show, click and skip stats share one endpoint and differ only in the type value: 0 for
        // show, 1 for click, 2 for skip, each posted on the thread pool.
        final HashMap<String, Object> map = new HashMap<>();
        map.put("type", 0);
        ThreadPoolManager.getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                HttpUtils.post(HttpUtils.getApiBaseUrl() + "init_ad_stat.json", map);
            }
        });
    }

    /**
     * 上传广告点击的统计数据
     */
    private void reportAdClick() {
        final HashMap<String, Object> map2 = new HashMap<>();
        map2.put("type", 1);
        ThreadPoolManager.getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                HttpUtils.post(HttpUtils.getApiBaseUrl() + "init_ad_stat.json", map2);
            }
        });

    }

    /**
     * 上传广告跳过的统计数据
     */
    private void reportAdSkip() {
        final HashMap<String, Object> map3 = new HashMap<>();
        map3.put("type", 2);
        ThreadPoolManager.getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                HttpUtils.post(HttpUtils.getApiBaseUrl() + "init_ad_stat.json", map3);
            }
        });

    }

    /**
     * 停止广告视频类型播放
     */
    private void stopAdMedia() {
        // The surface reference is dropped and the player stopped and released; the null checks
        // make repeat calls harmless.
        if (videoSurfaceView != null) {
            videoSurfaceView = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    private void setupVideoSurface(final String path) {
        // Skipped when stopAdMedia has already cleared the surface reference.
        if (videoSurfaceView != null) {
            videoSurfaceView.setVisibility(View.VISIBLE);
            // Playback starts from surfaceChanged, which comes once the surface exists and has a
            // size, because playVideo passes this holder to setDisplay.
            videoSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format,
                                           int width, int height) {
                    try {
                        playVideo(path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                }
            });
            // The surface is sized like the image ad, and requestLayout applies the new size.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoSurfaceView
                    .getLayoutParams();
            layoutParams.height = screenHeight - DeviceUtils.dipToPX(this, 68);
            layoutParams.width = screenWidth;
            videoSurfaceView.requestLayout();
        }
    }


    private void playVideo(String path) {
        if (StringUtils.isNotEmpty(path)) {
            // An existing player is reused rather than replaced.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            try {
                mediaPlayer.setDataSource(path);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        try {
                            mp.start();
                        } catch (Exception e) {

                        }
                        // 视频加载完成200ms之后再显示跳过按钮
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // The 200 ms delay runs on a new Handler that onDestroy does not
                                // clear, so isFinishing guards against touching views after the
                                // page has closed.
                                if (!isFinishing()) {
                                    skipTextView.setVisibility(View.VISIBLE);
                                    adImageView.setVisibility(View.GONE);
                                    adImageHeadView.setVisibility(View.GONE);
                                }

                            }
                        }, 200);

                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Returning false makes MediaPlayer call the completion listener after an
                        // error, so a broken video also leaves the splash at once.
                        return false;
                    }
                });
                // 为播放器设置监听事件
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // 播放完成后立即跳转
                        adHandler.removeCallbacks(skipAdRunnable);
                        skipAdRunnable.run();
                    }
                });
                // Audio goes to the music stream, and the display is attached before prepareAsync,
                // so onPrepared can start playback straight onto the surface.
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDisplay(videoSurfaceView.getHolder());
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
            }
        }
    }


}
