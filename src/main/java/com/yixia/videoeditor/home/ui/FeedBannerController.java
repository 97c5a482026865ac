/*
 * Builds a feed-list header made of three parts: a looping banner pager of images and videos with
 * page dots and auto-advance, a horizontal row of topic chips, and a horizontal ranked-user strip
 * with a title. Callers construct it, call createView once, set the public feeds, topics, users
 * and title fields, and then call refresh to fill the views. When bannerType is -2, each banner
 * video is downloaded into cacheDir under the MD5 of its URL. The download callbacks, the
 * page-change listener and the MediaPlayer listeners then work together so that only the visible
 * page plays and the other pages show their cover image. AutoScrollHandler advances the pager
 * every 5000 ms, and a static bound service handles install downloads.
 */
package com.yixia.videoeditor.home.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.base.common.helper.DeepLinkHandler;
import com.yixia.videoeditor.category.ui.CategoryRankActivity;
import com.yixia.videoeditor.category.ui.CategoryUserRankAdapter;
import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.download.DownloadError;
import com.yixia.videoeditor.commom.download.DownloadInfo;
import com.yixia.videoeditor.commom.download.DownloadListener2;
import com.yixia.videoeditor.commom.download.DownloadManager;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.ConvertUtils;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.Md5Utils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.guide.GuideHelper;
import com.yixia.videoeditor.po.POFeed;
import com.yixia.videoeditor.po.POTopic;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.po.Version;
import com.yixia.videoeditor.recorder.ui.DownloadApkService;
import com.yixia.videoeditor.ui.service.IDownloadService;
import com.yixia.videoeditor.ui.carousel.LoopPagerAdapter;
import com.yixia.videoeditor.ui.find.InternalBrowserActivity;
import com.yixia.videoeditor.ui.find.topic.TopicActivity3;
import com.yixia.videoeditor.ui.home.ads.SdkADUtil;
import com.yixia.videoeditor.ui.view.BannerViewPager;
import com.yixia.videoeditor.ui.view.MediaView1;
import com.yixia.widget.toast.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the touch listener for every banner page, where it turns short taps into feed clicks,
 * and as the DownloadListener2 for banner video downloads.
 */
public class FeedBannerController implements View.OnTouchListener, DownloadListener2 {
    private List<View> pendingViews = new ArrayList<>();

    /**
     * Filled by the caller before refresh. Banner pages, dots and descriptions are all indexed by
     * pager position modulo this list's size.
     */
    public List<POFeed> feeds;
    public List<POTopic> topics;

    /**
     * An empty string hides titleText in refresh. A non-empty value is also passed on to
     * CategoryRankActivity.
     */
    public String title = "";

    /**
     * Chooses the behaviour. -2 turns on video downloads, the taller banner, the description row
     * and auto-scroll. 124 switches the rank click to a web page and changes the background of the
     * rank strip.
     */
    private int bannerType;
    private Context context;
    /**
     * Replaced with a newly generated token each time a channel feed's video starts playing.
     */
    public String currentChannelId;

    private View rootView;
    private FeedClickListener feedListener;
    private AutoScrollHandler autoScrollHandler;
    private BannerViewPager bannerPager;

    private TextView titleView;
    private LinearLayout dotsLayout;
    private HorizontalScrollView topicScroll;
    private BannerPagerAdapter pagerAdapter;
    private TextView adIcon;
    private View headPaddingView;
    private int listType;
    private View descView;
    private View rankUserInclude;
    private RecyclerView rankUserRecycler;
    private TextView titleText;
    public List<POUser> users;


    /**
     * Shared by the rank strip and by every item of the ranked-user adapter, so tapping any of
     * them opens the same screen. For type 124 it opens the in-app browser on STAR_RANK_URL with
     * sharing on. For any other type it opens CategoryRankActivity with bannerType as the category
     * id.
     */
    private View.OnClickListener rankClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (bannerType == 124) {
                Intent intent = new Intent(context, InternalBrowserActivity.class);
                intent.putExtra("title", "视频星榜");
                intent.putExtra("url", HttpUtils.STAR_RANK_URL);
                intent.putExtra("needShare", true);
                context.startActivity(intent);
            } else {
                Intent i = new Intent(context, CategoryRankActivity.class);

                i.putExtra("cateId", bannerType);
                i.putExtra("title", title);
                context.startActivity(i);
            }
        }
    };
    /**
     * Only records the "new_version_update_feed" preference. It starts no download.
     */
    private View.OnClickListener updateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PreferenceUtils.putBoolean("new_version_update_feed", true);
        }
    };


    private DownloadManager downloadManager;
    private Version version;
    /**
     * Records the same preference flag, then asks the download service for the APK at
     * version.location, or at a fixed download page when location is empty. Any exception from
     * installApk, including a RemoteException, is printed, and the hint toast is shown either way.
     */
    private View.OnClickListener installClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PreferenceUtils.putBoolean("new_version_update_feed", true);

            Intent intent = new Intent(Intent.ACTION_VIEW).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                if (StringUtils.isNotEmpty(version.location)) {
                    installApk(version.location);
                } else {
                    installApk("http://www.video-app.example/download");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            ToastUtil.showShort(R.string.install_miaopai_hint);
        }
    };


    /**
     * These fields are static, so every instance shares one service binding. serviceBound is set
     * to true only once the connection callback has arrived.
     */
    private static boolean serviceBound;
    private static IDownloadService service;
    /**
     * Holds the URL requested before the service connected, so that onServiceConnected can start
     * that download.
     */
    private static String pendingApkUrl;

    /**
     * Static so the one binding outlives any single controller.
     */
    private static ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing these makes the next installApk bind again instead of calling a dead
            // binder.
            service = null;
            serviceBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder svr) {
            service = IDownloadService.DownloadServiceStub.asInterface(svr);
            try {
                serviceBound = true;
                // Starts the download that installApk queued while the service was not yet bound.
                service.startDownload(DownloadApkService.APKEntity.MIAOPAI.type, pendingApkUrl);
            } catch (RemoteException e) {
                Logger2.logStackTrace(e);
            }
        }
    };


    /**
     * Only type -2 gets a DownloadManager. Its single-thread pool downloads banner videos one at a
     * time and reports back to this object. For any other type downloadManager stays null.
     */
    public FeedBannerController(Context context, int type, int listType, FeedClickListener listener) {
        super();
        this.context = context;
        this.bannerType = type;
        this.listType = listType;
        this.feedListener = listener;
        if (bannerType == -2) {
            downloadManager = new DownloadManager(context);
            downloadManager.initThreadPool(1);
            downloadManager.setListener(this);
        }


    }

    /**
     * startTime is stamped just before setVideoPath and preparedTime in onPrepared.
     */
    private long preparedTime;
    private long startTime;

    /**
     * Must run before refresh, which reads rootView and the views found here. The root is inflated
     * only once, but the view lookups and the listener wiring run again on every call. The head
     * padding is hidden for type -2 or listType 2. The user list is set to scroll horizontally.
     */
    public View createView() {
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.feed_banner, null);
        }
        headPaddingView = rootView.findViewById(R.id.head_pading_view);
        if (bannerType == -2 || listType == 2) {
            headPaddingView.setVisibility(View.GONE);

        } else {
            headPaddingView.setVisibility(View.VISIBLE);
        }
        rankUserInclude = rootView.findViewById(R.id.rank_user_include);

        topicScroll = (HorizontalScrollView) rootView.findViewById(R.id.top_topics);

        rankUserRecycler = (RecyclerView) rootView.findViewById(R.id.rank_user_top_recylerview);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);

        rankUserRecycler.setLayoutManager(manager);
        titleText = (TextView) rootView.findViewById(R.id.title);
        if (bannerType == 124) {
            rootView.findViewById(R.id.rank_top_user_layout).setBackgroundResource(R.drawable.rank_top_user_star_bg);
        }
        // The whole rank strip opens the rank screen through rankClickListener.
        rootView.findViewById(R.id.rank_user_include).setOnClickListener(rankClickListener);

        return rootView;
    }

    /**
     * 设置新的版本更新信息
     */
    public void setVersion(Context context, Version version) {
        // A null version is ignored and the previous one kept, so installClickListener still has
        // the last known update. The dialog is shown only when the update carries a description.
        if (version != null) {
            this.version = version;
            if (version != null && StringUtils.isNotEmpty(version.desc)) {
                GuideHelper.showNewVersionDialog(context, version);
            }
        }
    }

    /**
     * If the service is already bound, the download starts at once. Otherwise the URL is parked in
     * pendingApkUrl and a bind is requested, and onServiceConnected starts it later. A second call
     * before the connection arrives overwrites the parked URL, so the latest URL is the one
     * downloaded.
     */
    private void installApk(String url) throws Exception {
        if (serviceBound) {
            service.startDownload(DownloadApkService.APKEntity.MIAOPAI.type, url);
        } else {
            pendingApkUrl = url;
            Intent intent = new Intent(context, DownloadApkService.class);
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Y of the last ACTION_DOWN, used to tell a tap from a vertical drag.
     */
    float lastTouchY = 0;

    /**
     * Treats a down and up pair that moved less than 15 px vertically as a tap on the current
     * banner. Returning true consumes every event, including moves. feeds must be non-empty here,
     * because the modulo by its size would throw on zero.
     */
    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float curTouchY = event.getY();
                if (Math.abs(curTouchY - lastTouchY) < 15) {

                    // Pager items keep counting past the feed count, so the index wraps. For
                    // example, with 3 feeds and current item 7, 7 % 3 = 1, so feed 1 is reported
                    // as position 2, which is 1-based.
                    int currentItem = (bannerPager.getCurrentItem()) % feeds.size();
                    final POFeed feed = feeds.get(currentItem < feeds.size() ? currentItem : 0);
                    feedListener.onFeedClick(feed, currentItem + 1);
                }
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Loads the cover image from the SDK ad, from the channel picture, or from feed.img, depending
     * on the flags, sized to params. SDK ads also report an exposure each time this runs. Feeds
     * with a videoloadpath then try to play from the cache file, and start a download first when
     * that file is missing.
     */
    public void bindFeedView(MediaView1 versionView, POFeed feed, int position, SimpleDraweeView feedView, boolean isOwnnerSdkAD,
                             boolean isChannel, RelativeLayout.LayoutParams params) {
        feedView.setVisibility(View.VISIBLE);
        if (isOwnnerSdkAD) {
            ImageLoader.displayImageSized(feedView, ImageLoader.parseUri(feed.sdkAd.getSourceImgUrl()), params.width, params.height);
            if (feed != null && feed.sdkAd != null && feed.isOwnnerSdkAD()) {
                // 广告上报
                SdkADUtil.reportIdeaExposure(feed.sdkAd);
            }

        } else if (isChannel) {
            ImageLoader.displayImageSized(feedView, ImageLoader.parseUri(feed.channel.getPic()), params.width, params.height);

        } else {
            ImageLoader.displayImageSized(feedView, ImageLoader.parseUri(feed.img), params.width, params.height);
        }
        if (StringUtils.isNotEmpty(feed.videoloadpath)) {
            try {
                // The cache file is named by the MD5 of the video URL plus ".mp4".
                // clearCachedVideos derives the same names, so these files survive its cleanup.
                String bannerName = Md5Utils.md5(feed.videoloadpath);
                if (StringUtils.isNotEmpty(bannerName)) {
                    String filepath = cacheDir + File.separator + bannerName + ".mp4";
                    if (!new File(filepath).exists()) {
                        // Only starts when feed.isVideo is set. Playback below is still attempted
                        // with this path, and when the download finishes, onComplete calls
                        // playBannerVideo again for the same position.
                        startBannerDownload(position, bannerName, feed);
                    }
                    playBannerVideo(position, feed, isOwnnerSdkAD, isChannel, filepath, versionView, feedView, params);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Resolved once, when the controller is created. Both downloads and cleanup use this
     * directory.
     */
    public String cacheDir = VideoApplication.getInstance().getVideoCacheDir().getAbsolutePath();
    /**
     * Gates both the pageViews registration and the cache cleanup. It is false by default, so
     * neither happens until a caller sets it.
     */
    public boolean cacheEnabled = false;

    // 开始下载banner中的视频
    public void startBannerDownload(int position, String bannerName, POFeed feed) {
        if (feed.isVideo) {
            DownloadInfo info = new DownloadInfo(position, bannerName, feed.videoloadpath, cacheDir, bannerName + ".mp4");
            downloadManager.start(info);

        }

    }

    private View.OnClickListener clickListener;

    /**
     * Set this before refresh. It is attached to each page's cover when the page is created, so
     * pages created earlier keep the old listener.
     */
    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * On the first call it finds the banner views and creates the auto-scroll handler. Every call
     * then rebuilds four parts in order: banner dots and pages from feeds, topic chips from
     * topics, the title, and the user strip from users. Nothing happens while context is null.
     */
    public void refresh() {
        if (context != null) {
            if (bannerPager == null) {
                autoScrollHandler = new AutoScrollHandler();
                bannerPager = (BannerViewPager) rootView.findViewById(R.id.banner_viewpager);
                titleView = (TextView) rootView.findViewById(R.id.banner_text);
                dotsLayout = (LinearLayout) rootView.findViewById(R.id.banner_dots_layout);
                descView = rootView.findViewById(R.id.banner_des);
                adIcon = (TextView) rootView.findViewById(R.id.isad_icon);
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) bannerPager.getLayoutParams();
                int width = DeviceUtils.getScreenWidth(context);
                // The banner height keeps a 210:375 ratio for type -2 and 100:375 otherwise, using
                // integer division. For example, a 1080 px screen gives 210 * 1080 / 375 = 604 px,
                // or 288 px for the other types. createView in the adapter uses the same formula
                // and must match this one.
                params2.height = ((bannerType == -2) ? 210 : 100) * width / 375;
                params2.width = DeviceUtils.getScreenWidth(context);
                bannerPager.setOnPageChangeListener(new BannerPageChangeListener());

                bannerPager.setOnPageChangeListener(new BannerPageChangeListener());
            }
            // Hides the pager unless it is type -2 with feeds. The next block shows the pager
            // again whenever feeds exist, so other types with feeds end up with the pager visible
            // and the description hidden.
            if (feeds == null || feeds.size() == 0 || bannerType != -2) {
                descView.setVisibility(View.GONE);
                bannerPager.setVisibility(View.GONE);
            }
            if (feeds != null && feeds.size() > 0) {
                dotsLayout.removeAllViews();
                bannerPager.setVisibility(View.VISIBLE);
                descView.setVisibility((bannerType != -2) ? View.GONE : View.VISIBLE);
                ImageView imageView = null;
                // One dot per feed. The dot at current item modulo size is drawn as selected.
                for (int i = 0; i < feeds.size(); i++) {
                    imageView = new ImageView(context);
                    imageView.setImageResource(i == bannerPager.getCurrentItem() % feeds.size() ? R.drawable.banner_select_bg
                            : R.drawable.banner_not_select_bg);
                    dotsLayout.addView(imageView);

                    // Read only after addView, because the LinearLayout assigns its LayoutParams
                    // there. Before that, getLayoutParams would return null.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();

                    // Each dot is 20 x 2 dp with a 5 dp gap on its right.
                    params.setMargins(0, 0, ConvertUtils.dpIntToPx(5), 0);
                    params.width = ConvertUtils.dpIntToPx(20);
                    params.height = ConvertUtils.dpIntToPx(2);
                    imageView.setLayoutParams(params);

                }

                // The adapter is created once, on the first refresh that has feeds. Later
                // refreshes only notify it, and it reads feeds through getRealCount.
                if (pagerAdapter == null) {
                    pagerAdapter = new BannerPagerAdapter(bannerPager);
                    bannerPager.setAdapter(pagerAdapter);
                    pagerAdapter.notifyDataSetChanged();
                } else {
                    pagerAdapter.notifyDataSetChanged();

                }
                // Deletes cached videos that none of the current feeds refer to.
                clearCachedVideos();
                // A single banner hides its dots, shows the ad badge when isad is 1 and, for types
                // other than -2, also disables swiping and hides the description.
                if (feeds.size() == 1) {

                    POFeed feed = feeds.get(0);
                    adIcon.setVisibility(feed.isad == 1 ? View.VISIBLE : View.GONE);
                    dotsLayout.setVisibility(View.GONE);
                    if (bannerType != -2) {
                        bannerPager.setScanScroll(false);
                        descView.setVisibility(View.GONE);
                    }
                }
                if (feeds.size() >= 1) {
                    // For type -2, a single feed keeps the dot row's space (INVISIBLE) and blocks
                    // swiping. Auto-scroll is started in both cases, and the description shows the
                    // first feed.
                    if (bannerType == -2) {

                        if (feeds.size() == 1) {
                            dotsLayout.setVisibility(View.INVISIBLE);
                            bannerPager.setScanScroll(false);
                        } else {
                            dotsLayout.setVisibility(View.VISIBLE);
                            bannerPager.setScanScroll(true);
                        }
                        startAutoScroll();
                        updateBannerDesc(feeds.get(0));
                    }

                }

            }
            // The chips are held in the scroll view's first child, a LinearLayout, which is
            // cleared before being refilled.
            if (topics != null && topics.size() > 0) {
                ((LinearLayout) topicScroll.getChildAt(0)).removeAllViews();
                topicScroll.setVisibility(View.VISIBLE);
                rankUserInclude.setVisibility(View.VISIBLE);

                topicScroll.setVisibility(View.VISIBLE);
                for (int i = 0; i < topics.size(); i++) {
                    POTopic topic = topics.get(i);
                    TextView topicView = createTopicView(topic.title, topic.stpid);

                    GradientDrawable bg = new GradientDrawable();
                    try {
                        // An empty color falls back to the default pink resource. A malformed
                        // string makes Color.parseColor throw, and the catch paints the chip black
                        // instead.
                        bg.setColor(StringUtils.isNotEmpty(topic.color) ? Color.parseColor(topic.color)
                                : context.getResources().getColor(R.color.color_FF8BD9));
                    } catch (Exception e) {
                        bg.setColor(context.getResources().getColor(R.color.black));
                    } finally {
                        // Runs on both paths and replaces the background that createTopicView set
                        // with the rounded 20 dp gradient.
                        bg.setCornerRadius(ConvertUtils.toPixelsFromDp(context, 20));
                        topicView.setBackgroundDrawable(bg);
                    }

                    ((LinearLayout) topicScroll.getChildAt(0)).addView(topicView);
                }


            } else {
                topicScroll.setVisibility(View.GONE);
            }
            if (StringUtils.isNotEmpty(title)) {


                // The users check below runs last and decides the strip's final visibility. With
                // no users it ends hidden even when topics or a title made it visible.
                rankUserInclude.setVisibility(View.VISIBLE);

                titleText.setVisibility(View.VISIBLE);
                titleText.setText("" + title);
            } else {

                titleText.setVisibility(View.GONE);
            }

            if (users != null && users.size() > 0) {


                // A new adapter is built on every refresh. Item taps go to rankClickListener.
                CategoryUserRankAdapter adapter = new CategoryUserRankAdapter(context, users);
                adapter.setItemClickListener(rankClickListener);
                rankUserRecycler.setAdapter(adapter);
                rankUserInclude.setVisibility(View.VISIBLE);

            } else {
                rankUserInclude.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Builds one chip: 12 sp single-line white text with 10/5 dp padding and a 10 px right margin.
     * The later setTag(topic) replaces the stpId tag, so topicClickListener receives the topic
     * title.
     */
    private TextView createTopicView(String topic, String stpId) {
        TextView topicView = new TextView(context);

        LinearLayout.LayoutParams params = new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams
                .WRAP_CONTENT);
        params.setMargins(0, 0, 10, 0);
        topicView.setLayoutParams(params);
        topicView.setTextSize(12);
        topicView.setText(topic);
        topicView.setTag(stpId);
        topicView.setGravity(Gravity.CENTER);
        topicView.setBackgroundResource(R.drawable.video_item_topic_shape_white);
        topicView
                .setPadding(ConvertUtils.toPixelsFromDp(context, 10), ConvertUtils.toPixelsFromDp(context, 5), ConvertUtils.toPixelsFromDp(context,
                        10), ConvertUtils.toPixelsFromDp(context, 5));

        topicView.setTextColor(context.getResources().getColor(R.color.white));
        topicView.setOnClickListener(topicClickListener);

        topicView.setSingleLine(true);
        topicView.setTag(topic);

        topicView.setBackgroundResource(R.drawable.top_topic_style1);
        return topicView;
    }

    /**
     * Opens TopicActivity3 with the view's String tag as stpName. Views without a String tag are
     * ignored.
     */
    private View.OnClickListener topicClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Object object = view.getTag();
            Intent intent;
            if (object != null && object instanceof String) {
                String stpName = (String) object;
                intent = new Intent(context, TopicActivity3.class);
                intent.putExtra("stpName", stpName);
                context.startActivity(intent);
            }

        }
    };

    /**
     * On each page change it wraps the position to a feed index. It then restarts playback and the
     * timer, moves the selected dot, and updates the ad badge, the description and the SDK ad
     * exposure.
     */
    private class BannerPageChangeListener implements ViewPager.OnPageChangeListener {

        private int lastPosition = 0;

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            int currentItem = (bannerPager.getCurrentItem()) % feeds.size();

        }

        @Override
        public void onPageSelected(int position) {
            if (feeds != null && feeds.size() > 0) {

                int currentItem = (position) % feeds.size();

                // pageViews is filled only when cacheEnabled is true. Otherwise the timer is not
                // reset here and playback is not switched, and AutoScrollHandler's own reposting
                // keeps the pace.
                if (pageViews.size() > 0) {
                    autoScrollHandler.removeMessages(0);
                    autoScrollHandler.sendEmptyMessageDelayed(0, 5000);
                    pauseBannerVideos();
                    playCurrentBannerVideo();

                }
                if (dotsLayout != null && dotsLayout.getChildCount() > 0) {
                    for (int i = 0; i < dotsLayout.getChildCount(); i++) {
                        ImageView imageView = (ImageView) dotsLayout.getChildAt(i);
                        if (imageView != null) {
                            if (i == currentItem) {

                                if (feeds != null && i < feeds.size()) {
                                    POFeed feed = feeds.get(i);
                                    adIcon.setVisibility(feed.isad == 1 ? View.VISIBLE : View.GONE);
                                    updateBannerDesc(feed);
                                    if (feed.isOwnnerSdkAD()) {
                                        SdkADUtil.reportIdeaExposure(feed.sdkAd);
                                    }

                                }
                                imageView.setImageResource(R.drawable.banner_select_bg);

                            } else {
                                imageView.setImageResource(R.drawable.banner_not_select_bg);
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Feeds of the listed link-like types show feed.title, channel feeds show the channel's
     * ftitle, and SDK ads show the ad description. Any other type leaves the previous text in
     * place. feed.type must be non-null, because equals is called on it.
     */
    private void updateBannerDesc(POFeed feed) {
        if (feed != null) {

            if (feed.type.equals("topic") || feed.type.equals("reward") || feed.type.equals("user") || feed.type.equals
                    ("category") || feed.type.equals("out_url") || feed.type.equals("in_url") || feed.type.equals("local_url") || feed.type
                    .equals("mouth_list") || feed.type.equals("room")) {

                titleView.setText("" + feed.title);
            } else if (feed.type.equals("channel") && feed.channel != null) {
                titleView.setText("" + feed.channel.ftitle);
            } else if (feed.isOwnnerSdkAD() && feed.sdkAd != null) {
                titleView.setText(feed.sdkAd.getDescribe());
            }
        }
    }

    /**
     * 停止自动滚动
     */
    public void stopAutoScroll() {
        // Does nothing before the first refresh, because the handler is created there.
        if (autoScrollHandler != null) autoScrollHandler.removeMessages(0);
    }

    /**
     * 开始自动滚动
     */
    public void startAutoScroll() {
        // Removing the pending message first means repeated calls leave only one advance
        // scheduled, 5000 ms after the latest call.
        if (autoScrollHandler != null) {
            autoScrollHandler.removeMessages(0);
            autoScrollHandler.sendEmptyMessageDelayed(0, 5000);
        }
    }


    /**
     * Scratch value used only inside AutoScrollHandler.
     */
    private int pageIndex;
    /**
     * Maps the position passed to the adapter's createView to the inflated page. It is looked up
     * by item modulo feeds.size() and by the download position, and it is filled only when
     * cacheEnabled is true.
     */
    private HashMap<Integer, View> pageViews = new HashMap<>();

    /**
     * Stops every registered page whose player is playing, so only the page chosen next will play.
     * The log lookup checks the key against the feed count first.
     */
    public void pauseBannerVideos() {
        if (pageViews != null) {
            for (Map.Entry<Integer, View> entry : pageViews.entrySet()) {
                View v = entry.getValue();
                int position = entry.getKey();
                MediaView1 versionView1 = (MediaView1) v.findViewById(R.id.banner_video);
                if (versionView1 != null && versionView1.isPlaying()) {

                    versionView1.stopPlayback();
                    if (feeds != null && position <= feeds.size() - 1) {
                        if (feeds.get(position).channel != null) {
                            Logger2.debugTagged("devtag", "停止视频 scid = " + feeds.get(position).channel.scid);

                        }
                    }

                }
            }
        }
    }

    /**
     * Bound to the Looper of the thread that creates the controller. Player callbacks post cover
     * visibility changes through it.
     */
    Handler mainHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Finds the registered page for the current feed index and rebinds it, using the same type
     * dispatch as the adapter. That rebinding starts playback when a cached file exists. If no
     * page is registered for that index, v is null and the resulting exception is swallowed, so
     * nothing plays.
     */
    public void playCurrentBannerVideo() {
        if (pageViews != null && bannerPager != null && feeds != null && feeds.size() > 0) {
            int currentItem = (bannerPager.getCurrentItem()) % feeds.size();
            final POFeed feed = feeds.get(currentItem < feeds.size() ? currentItem : 0);

            try {
                View v = pageViews.get(currentItem);
                final SimpleDraweeView feedView = (SimpleDraweeView) v.findViewById(R.id.banner_img);
                MediaView1 versionView1 = (MediaView1) v.findViewById(R.id.banner_video);
                feedView.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) feedView.getLayoutParams();

                if (versionView1 != null && feedView != null) {
                    if (feed.isOwnnerSdkAD()) {
                        if (feed.sdkAd != null) {
                            bindFeedView(versionView1, feed, currentItem, feedView, true, false, params);
                        }
                    } else {
                        if (feed.type.equals("topic") || feed.type.equals("reward") || feed.type.equals("user") || feed.type.equals
                                ("category") || feed.type.equals("out_url") || feed.type.equals("in_url") || feed.type.equals("local_url") ||
                                feed.type
                                        .equals("mouth_list") || feed.type.equals("room")) {
                            bindFeedView(versionView1, feed, currentItem, feedView, false, false, params);
                        } else if (feed.type.equals("channel") && feed.channel != null) {
                            bindFeedView(versionView1, feed, currentItem, feedView, false, true, params);
                        }
                    }

                }
            } catch (Exception e) {

            }


        }
    }


    @Override
    public void onStart(DownloadInfo info) {
        Logger2.debugTagged("devtag", "banner 下载开始 " + info.getPostion());
    }

    @Override
    public void onProgress(DownloadInfo info, long length, long current) {

    }

    @Override
    public void onInterrupted(DownloadInfo info) {
        Logger2.debugTagged("devtag", "banner 下载暂停 " + info.getPostion());
        // The entry is stopped and removed from the manager. The missing cache file makes a later
        // bindFeedView start a new download.
        downloadManager.stop(info);
        downloadManager.remove(info);
    }

    @Override
    public void onComplete(DownloadInfo info) {
        Logger2.debugTagged("devtag", "banner 下载完成 " + info.getPostion());
        // Acts only when pages are registered, which needs cacheEnabled. It plays the finished
        // file on the page stored under the download's position. feed is passed as null because
        // only the path and views are needed.
        if (info != null && pageViews.size() > 0) {
            Logger2.debugTagged("devtag", "postion = " + info.getPostion() + "下载完成--->" + info.getPath() + File.separator + info.getName());
            View v = pageViews.get(info.getPostion());
            SimpleDraweeView feedView = (SimpleDraweeView) v.findViewById(R.id.banner_img);
            MediaView1 versionView1 = (MediaView1) v.findViewById(R.id.banner_video);

            RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) feedView.getLayoutParams();

            playBannerVideo(info.getPostion(), null, false, false, info.getPath() + File.separator + info.getName(), versionView1, feedView,
                    coverParams);
        }
    }

    @Override
    public void onCancelled(DownloadInfo info) {
        Logger2.debugTagged("devtag", "banner 下载取消" + info.getPostion());
        // Cancelled entries are cleaned up the same way as interrupted ones.
        downloadManager.stop(info);
        downloadManager.remove(info);
    }

    @Override
    public void onError2(DownloadInfo info, DownloadError err) {
        Logger2.debugTagged("devtag", "banner 下载失败 " + info.getPostion());
        // Failed downloads are also removed. The next bind retries because the file is still
        // missing.
        downloadManager.stop(info);
        downloadManager.remove(info);
    }

    @Override
    public void onPending(DownloadInfo info) {
        Logger2.debugTagged("devtag", "banner 已经添加下载" + info.getPostion());
    }


    /**
     * Does nothing if the player is already playing or there are no feeds. An already prepared
     * player only has its cover hidden. Otherwise it attaches prepare, completion, error and
     * release listeners, each tied to this position and cover, and sets the video path. Those
     * listeners decide whether the video actually starts, based on which page is current.
     */
    public void playBannerVideo(final int position, POFeed feed, boolean isOwnnerSdkAD, boolean isChannel, String filepath, final
    MediaView1 versionView1, final SimpleDraweeView feedView, final RelativeLayout.LayoutParams coverParams) {
        if (versionView1 != null && bannerPager != null && feeds != null && feeds.size() > 0 && !versionView1.isPlaying()) {
            Logger2.debugTagged("devtag", (Integer) versionView1.getTag(R.id.banner_video) + " =准备播放 = " + position + "当前 = " + (bannerPager
                    .getCurrentItem() % feeds.size()));
            versionView1.setPlayTag("ff");
            versionView1.stopPlayback();
            if (versionView1.isPrepared()) {
                feedView.setVisibility(View.INVISIBLE);
            } else {
                Logger2.debugTagged("devtag", "---------------------------------------------->");

                VideoPreparedListener preparedListener = new VideoPreparedListener();
                preparedListener.view = versionView1;
                preparedListener.cover = feedView;
                preparedListener.position = position;
                feedView.setVisibility(View.VISIBLE);
                versionView1.setOnPrepareListener(preparedListener);

                VideoCompletionListener completionListener = new VideoCompletionListener();
                completionListener.view = versionView1;
                completionListener.cover = feedView;
                completionListener.position = position;
                versionView1.setOnCompletionListener(completionListener);
                startTime = System.currentTimeMillis();
                versionView1.setVideoPath(filepath, null, null, null);

                // Replaces the false tag set when the page was created.
                versionView1.setTag(true);

                VideoErrorListener errorListener = new VideoErrorListener();

                errorListener.feed = feed;
                // autoPlay and cached receive the isOwnnerSdkAD and isChannel flags.
                errorListener.autoPlay = isOwnnerSdkAD;
                errorListener.cached = isChannel;
                errorListener.view = versionView1;
                errorListener.cover = feedView;
                errorListener.position = position;
                versionView1.setOnErrorListener(errorListener);

                VideoReleaseListener releaseListener = new VideoReleaseListener();

                releaseListener.cover = feedView;
                releaseListener.position = position;
                versionView1.setOnReleaseListener(releaseListener);


            }
        }
    }

    /**
     * Runs only for type -2 with cacheEnabled and at least one feed. The expected file names are
     * built on the calling thread, then a background thread deletes every file in cacheDir whose
     * name is not in that list. For example, feeds with URLs A and B keep md5(A).mp4 and
     * md5(B).mp4, and any other file in the directory is removed.
     */
    public void clearCachedVideos() {
        if (feeds != null && feeds.size() > 0 && cacheEnabled && bannerType == -2) {
            try {
                final List<String> names = new ArrayList<>();
                for (int i = 0; i < feeds.size(); i++) {
                    POFeed feed = feeds.get(i);
                    if (StringUtils.isNotEmpty(feed.videoloadpath)) {
                        String bannerName = Md5Utils.md5(feed.videoloadpath);

                        String filename = bannerName + ".mp4";

                        Logger2.debugTagged("devtagfile", "bannername +" + i + " = " + filename);
                        names.add(filename);
                    }
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        File file = new File(cacheDir);
                        if (!file.exists()) {
                            // Creates the directory so listFiles has something to read on a first
                            // run.
                            file.mkdirs();
                        }
                        File[] files = file.listFiles();

                        if (files != null) {
                            for (int i = 0; i < files.length; i++) {
                                String filename = files[i].getName();
                                Logger2.debugTagged("devtagfile", "filename +" + i + " = " + filename);
                                if (!names.contains(filename)) {
                                    files[i].delete();
                                }
                            }
                        }
                    }
                }).start();


            } catch (
                    Exception ee
                    )

            {

            }


        }
    }

    /**
     * Acts only for the page that is current. With several feeds it advances at once and shows the
     * cover again. A single feed loops by replaying.
     */
    public class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
        public MediaView1 view;
        public SimpleDraweeView cover;
        public int position;

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (view != null && bannerPager != null && feeds != null && feeds.size() > 0) {
                if (position == (bannerPager.getCurrentItem()) % feeds.size()) {
                    if (feeds.size() > 1) {
                        // Sends the advance immediately. AutoScrollHandler itself removes any
                        // pending message and reschedules the next one, so the advances don't
                        // stack.
                        autoScrollHandler.sendEmptyMessage(0);
                        view.stopPlayback();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                cover.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        view.replay();
                    }


                    if (feeds != null && position <= feeds.size() - 1) {
                        if (feeds.get(position).channel != null) {
                            Logger2.debugTagged("devtag", "播放完成视频 scid = " + feeds.get(position).channel.scid);
                        }
                    }

                }

            }

        }
    }

    /**
     * Shows the cover immediately. When the failing page is the current one, it restarts the 5000
     * ms timer so the banner moves on, because onPrepared had stopped the timer. Returning false
     * reports the error as not handled.
     */
    class VideoErrorListener implements MediaPlayer.OnErrorListener {
        public MediaView1 view;
        public SimpleDraweeView cover;
        public int position;
        public POFeed feed;
        public boolean autoPlay;
        public boolean cached;

        @Override
        public boolean onError(MediaPlayer mp, int arg1, int arg2) {
            Logger2.debugTagged("devtag", position + "-------播放失败");
            cover.setVisibility(View.VISIBLE);
            if (view != null && bannerPager != null && feeds != null && feeds.size() > 0) {
                if (position == bannerPager.getCurrentItem() % feeds.size()) {

                    autoScrollHandler.removeMessages(0);
                    autoScrollHandler.sendEmptyMessageDelayed(0, 5000);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cover.setVisibility(View.VISIBLE);
                        }
                    });

                }

            }

            return false;
        }

    }

    /**
     * Starts playback only if the view has focus and its position is still the current page. A
     * stale prepare, such as from a page swiped past, clears the play tag instead.
     */
    class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
        public MediaView1 view;
        public SimpleDraweeView cover;
        public int position;

        @Override
        public void onPrepared(MediaPlayer mp) {
            preparedTime = System.currentTimeMillis();
            if (view != null && bannerPager != null && feeds != null && feeds.size() > 0) {
                Logger2.debugTagged("devtag", position + "-------去除");

                if (view.hasFocus() && position == (bannerPager.getCurrentItem()) % feeds.size()) {
                    view.start();

                    // Auto-advance is paused while the video plays. The completion or error
                    // listener resumes it.
                    autoScrollHandler.removeMessages(0);
                    // The cover is hidden 300 ms after start rather than at once.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cover.setVisibility(View.INVISIBLE);
                        }
                    }, 300);

                    if (feeds != null && position <= feeds.size() - 1) {
                        if (feeds.get(position).channel != null) {
                            String scid = feeds.get(position).channel.scid;
                            // A new token is generated for each channel video that starts.
                            currentChannelId = DeepLinkHandler.generateToken();
                            if (StringUtils.isNotEmpty(scid) && StringUtils.isNotEmpty(currentChannelId)) {
                                Logger2.debugTagged("devtag", "播放视频 scid = " + scid);

                            }
                        }
                    }


                } else {
                    view.setPlayTag("");
                }


            }

        }
    }

    /**
     * Shows the cover again whenever the player releases, posted through mainHandler.
     */
    class VideoReleaseListener implements MediaView1.OnReleaseListener {
        public SimpleDraweeView cover;
        public int position;

        @Override
        public void onRelease() {
            Logger2.debugTagged("devtag", position + "---------> 释放播放视频");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    cover.setVisibility(View.VISIBLE);
                }
            });
        }
    }


    /**
     * Each message reads the current item, moves one item forward and schedules the next message
     * in 5000 ms, so the banner keeps cycling until stopAutoScroll. The index keeps growing, and
     * pages wrap by modulo. For example, with 3 feeds, item 4 goes to 5, and 5 % 3 = 2 shows the
     * third feed.
     */
    private class AutoScrollHandler extends Handler {
        protected AutoScrollHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            pageIndex = bannerPager.getCurrentItem();
            pageIndex++;
            bannerPager.setCurrentItem(pageIndex);
            removeMessages(0);
            autoScrollHandler.sendEmptyMessageDelayed(0, 5000);
        }
    }

    /**
     * A LoopPagerAdapter whose real count is the feed count. Each page is inflated, sized like the
     * pager, and tagged with its feed and 1-based position, then bound through the same type
     * dispatch as playCurrentBannerVideo.
     */
    private class BannerPagerAdapter extends LoopPagerAdapter {
        private int itemCount = feeds.size();

        public BannerPagerAdapter(ViewPager pager) {
            super(pager);
        }

        @Override
        public View createView(ViewGroup container, final int position) {

            View v = LayoutInflater.from(context).inflate(R.layout.banner_item, null);
            v.setOnTouchListener(FeedBannerController.this);
            if (cacheEnabled) {
                // This is the only place pages are registered, so pageViews stays empty unless
                // cacheEnabled is true.
                pageViews.put(position, v);
            }

            MediaView1 versionView = (MediaView1) v.findViewById(R.id.banner_video);
            versionView.enabled = true;
            versionView.setTag(false);
            // The keyed tag holds the position for playBannerVideo's log. The plain tag starts as
            // false, and playBannerVideo sets it to true once a path is set.
            versionView.setTag(R.id.banner_video, position);
            versionView.setOnTouchListener(FeedBannerController.this);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) versionView.getLayoutParams();
            int width = DeviceUtils.getScreenWidth(context);

            try {

                // Uses the same height formula as the pager in refresh, applied to both the video
                // and the cover.
                params.height = ((bannerType == -2) ? 210 : 100) * width / 375;
                params.width = DeviceUtils.getScreenWidth(context);

                SimpleDraweeView feedView = (SimpleDraweeView) v.findViewById(R.id.banner_img);
                feedView.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) feedView.getLayoutParams();

                int coverWidth = DeviceUtils.getScreenWidth(context);

                coverParams.height = ((bannerType == -2) ? 210 : 100) * coverWidth / 375;
                coverParams.width = DeviceUtils.getScreenWidth(context);

                if (feeds.size() > 0) {

                    // Falls back to the first feed when the position is past the list's end.
                    POFeed feed = feeds.get(position < feeds.size() ? position : 0);
                    if (feed != null) {
                        descView.setVisibility(View.VISIBLE);
                        titleView.setVisibility(View.VISIBLE);
                        feedView.setTag(feed);

                        // A 1-based position, matching the position that onTouch reports.
                        feedView.setTag(R.id.banner_img, Integer.valueOf(position + 1));
                        feedView.setOnClickListener(clickListener);
                        feedView.setOnTouchListener(FeedBannerController.this);
                        if (feed.isOwnnerSdkAD()) {
                            if (feed.sdkAd != null) {
                                bindFeedView(versionView, feed, position, feedView, true, false, coverParams);
                            }

                        } else {
                            if (feed.type.equals("topic") || feed.type.equals("reward") || feed.type.equals("user") || feed.type.equals
                                    ("category") || feed.type.equals("out_url") || feed.type.equals("in_url") || feed.type.equals("local_url") ||
                                    feed.type
                                            .equals("mouth_list") || feed.type.equals("room")) {
                                bindFeedView(versionView, feed, position, feedView, false, false, coverParams);
                            } else if (feed.type.equals("channel") && feed.channel != null) {
                                bindFeedView(versionView, feed, position, feedView, false, true, coverParams);
                            }
                        }

                    }
                }
            } catch (Exception e) {
                Logger2.debugTagged("banner", "--->error" + e.toString());
            }

            return v;
        }

        @Override
        public int getRealCount() {
            // Returns 0 when feeds is null or empty.
            if (feeds != null && feeds.size() > 0) {
                return feeds.size();
            }
            return 0;
        }
    }

    /**
     * Receives the tapped feed and its 1-based banner position.
     */
    public static interface FeedClickListener {

        public void onFeedClick(POFeed feed, int position);
    }
}
