/*
 * Runs a topic page: it reads the topic id and name from the launching intent, loads the topic and
 * its first page of videos on a background task, and switches between loading, network-error and
 * content states. Once data arrives, setupTabs fills the collapsing header and builds two list
 * fragments, a hot list and a newest list, which share the fragments and tabTitles lists with the
 * pager adapter and the tab strip. The shared fields topicInfo, channels and topicId are written
 * by the background task and read by click handlers, the share flow and the join flow. A login
 * broadcast triggers a fresh load. The record button can start in-app recording, hand off to
 * another app, or open a link, depending on the loaded topic.
 */
package com.yixia.videoeditor.ui.find.topic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.mprecord.helper.MpRecordNavigator;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.stats.constants.ActionType;
import com.yixia.videoeditor.analytics.StatsTracker;
import com.yixia.videoeditor.api.ChannelTopicApi;
import com.yixia.videoeditor.api.result.TopicResult;
import com.yixia.videoeditor.base.common.helper.DeepLinkHandler;
import com.yixia.videoeditor.base.common.helper.LoginHelper;
import com.yixia.videoeditor.base.common.helper.ToastUtils;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.utils.ConstantUtils;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.detail.ui.VideoDetailActivity1;
import com.yixia.videoeditor.home.helper.ApkInstallHelper;
import com.yixia.videoeditor.message.ui.CategoryActivity;
import com.yixia.videoeditor.my.ui.MyPage;
import com.yixia.videoeditor.my.ui.SimpleWebView;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.POFeed;
import com.yixia.videoeditor.po.POFindTopic;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.po.Reward.PORewardUpload;
import com.yixia.videoeditor.recorder.view.PagerSlidingTabStrip2;
import com.yixia.videoeditor.share.utils.FeedUtils;
import com.yixia.videoeditor.tinywindow.TinyWindowManager;
import com.yixia.videoeditor.ui.UploadAppCompatActivity;
import com.yixia.videoeditor.ui.find.FindCategoryActivity;
import com.yixia.videoeditor.ui.find.InternalBrowserActivity;
import com.yixia.videoeditor.ui.find.RecommendTopicActivity;
import com.yixia.videoeditor.ui.find.TopicCollectionActivity;
import com.yixia.videoeditor.ui.find.TopicNotExistException;
import com.yixia.videoeditor.ui.helper.EventReporter;
import com.yixia.videoeditor.ui.reward.RewardDetailAvtivity2;
import com.yixia.videoeditor.ui.reward.RewardforSystemAvtivity;
import com.yixia.videoeditor.ui.view.AlertDialog2;
import com.yixia.widget.statusbar.StatusBarUtil;
import com.yixia.widget.toast.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TopicActivity3 extends UploadAppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, PagerSlidingTabStrip2.PagerSlidingTabStripInterface, BaseTopicFragment.TopicInfoListener {

    /**
     * Reloads the topic when the login broadcast arrives. It is registered in initViews and
     * unregistered in onDestroy, so it is live only for this activity's lifetime.
     */
    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.yixia.videoeditor.broadcast.activity.login".equals(action)) {
                // Skips starting a new background load for an activity that is already closing.
                if (!TopicActivity3.this.isFinishing()) {
                    showLoading();
                    new TopicLoadTask().execute();
                }
            }
        }
    };

    /**
     * Index 0 holds the hot list and index 1 the newest list. The same order is kept in tabTitles,
     * so a tab index, a pager position and a fragment index all point to the same page.
     */
    private List<BaseTopicFragment> fragments = new ArrayList(); //各个Fragment数据List
    /**
     * Stays -1 when the extra is absent. It is passed unchanged into every list fragment.
     */
    private int fromPage = -1;
    /**
     * May be replaced in fetchTopic by the id the server returns, so a page opened by name alone
     * ends up using the server's id.
     */
    private String topicId;
    private POFindTopic topicInfo;//话题详情
    private String topicName;
    /**
     * Refreshed on every app bar offset change, so that only the page being shown has its
     * pull-to-refresh toggled.
     */
    private int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic3);
        deviceWidth = ConstantUtils.getConstantOne(VideoApplication.getAppContext());
        // The extras must be read before initViews, because initViews can start the load, and the
        // load sends topicId and topicName to the server.
        readIntentExtras();
        initViews();
        // Paired with pageResume(10) in onResume; both use the same page code.
        pageStart(this, 10);

    }

    private void readIntentExtras() {
        topicId = getIntent().getStringExtra("stpId");
        topicName = getIntent().getStringExtra("stpName");
        fromPage = getIntent().getIntExtra("fromPage", -1);

        if (topicName != null) {
            // replaceAll removes every '#', not only the leading one, so "#cats#" becomes "cats".
            // A name that merely contains '#' without starting with it, such as "a#b", is left as
            // is.
            if (topicName.startsWith("#")) {
                topicName = topicName.replaceAll("#", "");
            }
        }
    }

    private void initViews() {
        titleLeftIcon = (ImageView) findViewById(R.id.titleLeft);
        titleRightIcon = (ImageView) findViewById(R.id.titleRight);
        titleText = (TextView) findViewById(R.id.titleText);

        titleLeftIcon.setOnClickListener(this);
        titleRightIcon.setOnClickListener(this);
        // goRecordText must be bound here, because setupTabs later writes the join label into it.
        initRecordButton();

        // Binds the header views and their click handlers, which bindTopicInfo and
        // showTopicContent write to once data arrives.
        updateRemainTaskTip();

        registerLoginReceiver();

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        tabsLayout = (LinearLayout) findViewById(R.id.linearLayout_tabs);
        tabStrip = (PagerSlidingTabStrip2) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(this);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading);
        loadingTips = (TextView) findViewById(R.id.loading_tips);
        loadingTips.setOnClickListener(this);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout);
        headLayout = findViewById(R.id.head_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarChild = (RelativeLayout) findViewById(R.id.toolbar_child);
        setSupportActionBar(toolbar);

        jumpHelper = new ApkInstallHelper(this);
        tabTitles = new ArrayList<String>();
        // With no network the error state is shown and no request is made. Tapping the tips text
        // retries through onClick.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showNetworkError();
        } else {
            loadTopic();
        }
        // Makes the status bar transparent with light content. When the helper supports this, the
        // toolbar and the inherited uploadLayout are shifted down by the status bar height so they
        // are not drawn under it.
        StatusBarUtil.getInstance().setDarkModeWithColor(this, false, 0);
        if (StatusBarUtil.getInstance().isSupported()) {
            CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
            params.topMargin = DeviceUtils.getNoStatusBarHeight(this);
            toolbar.setLayoutParams(params);
            CoordinatorLayout.LayoutParams uploadingParams = (CoordinatorLayout.LayoutParams) uploadLayout.getLayoutParams();
            uploadingParams.topMargin = DeviceUtils.getNoStatusBarHeight(this);
            uploadLayout.setLayoutParams(uploadingParams);
        }
    }

    private void loadTopic() {
        // showLoading runs here and again in the task's onPreExecute; the second call only
        // re-applies the same state.
        showLoading();
        new TopicLoadTask().execute();
    }

    private RelativeLayout goRecordLayout;
    private TextView goRecordText;

    private void initRecordButton() {
        goRecordLayout = (RelativeLayout) findViewById(R.id.go_record_layout);
        goRecordLayout.setOnClickListener(this);
        goRecordText = (TextView) findViewById(R.id.go_record);
        // Hands the record button to the inherited recordEntryView field, so the base class can
        // refer to the same view.
        recordEntryView = goRecordLayout;
    }

    private ImageView titleLeftIcon;
    private ImageView titleRightIcon;
    private TextView titleText;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleLeft:
                this.finish();
                break;
            case R.id.titleRight:
                // Sharing needs a network, a loaded topic and a non-empty topic id; otherwise the
                // tap ends silently or with a network toast.
                if(NetworkUtils.isNetworkAvailable(this)){
                    FeedUtils feedUtils = new FeedUtils(this);
                    if (feedUtils != null && topicInfo != null && topicInfo.topic != null && StringUtils.isNotEmpty(topicInfo.topic.stpid)) {
                        String headicon = "";
                        // The channel picture is only a fallback. When at least one video is
                        // loaded, it is replaced below by the first video's picture.
                        if(topicInfo.channel != null && topicInfo.channel.getPic() != null && StringUtils.isNotEmpty(topicInfo.channel.getPic())){
                            headicon = topicInfo.channel.getPic();
                        }
                        if (StringUtils.isNotEmpty(topicInfo.topic.stpid)) {
                            feedUtils.SHARE_WEIBO_TYPE = 1;
                            if (showUploadingViews2() != null) {
                                if (feedUtils.sharePoChannel!=null) {
                                    feedUtils.sharePoChannel.clear();
                                    // At most four loaded videos are passed for the short-url
                                    // share. For example, ten loaded channels give subList(0,4),
                                    // while three are passed whole.
                                    if(showUploadingViews2().size()<=4){
                                        feedUtils.setWeiboShareShortUrl(VideoApplication.getAppContext(), showUploadingViews2(), topicInfo.topic.stpid);
                                    }else{
                                        feedUtils.setWeiboShareShortUrl(VideoApplication.getAppContext(),showUploadingViews2().subList(0,4),topicInfo.topic.stpid);
                                    }
                                }
                                feedUtils.setVideoTotal(topicInfo.VideoToTal);
                            }
                        }
                        // The share menu, the share tracking and the click statistic run only when
                        // at least one video has been loaded.
                        if (showUploadingViews2().size() > 0) {
                            headicon = showUploadingViews2().get(0).getPic();
                            feedUtils.showTopicShareMenuDialog(VideoApplication.getCurrentActivity(),topicInfo.topic,headicon,null);
                            feedUtils.initSensorData(topicInfo.topic.stpid, 7);
                            StatsTracker.getInstance().trackShareClick(topicInfo.topic.stpid, "3", "8", "", "");
                        }
                    }
                }else{
                    ToastUtils.showNetworkErrorToast();
                }

                break;
            case R.id.icon:
                if (topicInfo != null && topicInfo.channel != null)
                    openUserPage(topicInfo.channel.suid, topicInfo.channel.nick);
                break;
            case R.id.loading_tips:
                // Retries the load from the loading screen, or shows a long toast when there is
                // still no network.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    ToastUtil.showLongSafe(TopicActivity3.this, R.string.networkerror);
                } else {
                    loadTopic();
                }
                break;
            case R.id.add_recommend_topic:
                // Opens the recommend screen with the topic's recommended list and id, using
                // request code 401. onActivityResult only forwards to the superclass.
                Intent recommendIntent = new Intent(this, RecommendTopicActivity.class);
                Bundle recommendBundle = new Bundle();
                recommendBundle.putSerializable("list", (Serializable) topicInfo.recommendTopicList);
                recommendBundle.putString("stpId", topicInfo.topic.stpid);
                recommendIntent.putExtras(recommendBundle);
                startActivityForResult(recommendIntent, 401);
                break;
            case R.id.info:
                if (topicInfo != null && topicInfo.channel != null)
                    VideoDetailActivity1.launch(this, topicInfo.channel, false);
                break;
            case R.id.go_record_layout:
                // Reports the click before the login check, so it is counted even when the user is
                // sent to log in instead.
                TinyWindowManager.playWithReport(ActionType.PlaySourceConstants.TOPIC_RECORD);
                EventReporter.reportTopicJoinRecordClick(this);
                if (LoginHelper.checkLogin(this)) {
                    // On the first press ever, the tip dialog is shown instead, and its positive
                    // button performs the join. joinTopic runs directly only when the dialog did
                    // not appear.
                    if (!showFirstRecordTip()) {
                        if (topicInfo != null)
                            joinTopic();
                    }
                }
                break;
            case R.id.topic_cover:
                // The cover routes through handleFeedClick using the first recommended feed of the
                // topic's user, and only when that list is non-empty.
                if (topicInfo != null && topicInfo.user != null && topicInfo.user.listRecommend != null && topicInfo.user.listRecommend.size() > 0) {
                    handleFeedClick(topicInfo.user.listRecommend.get(0));
                }
                break;

        }
    }

    /**
     * Set only from a TopicNotExistException message. The value "403" makes handleResult close the
     * page.
     */
    private String errorMessage;

    /**
     * Holds the first page of videos from the last successful load. It is given to the hot
     * fragment and used by the share flow.
     */
    private List<POChannel> channels;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the loaded channel list as is, which is null until a load has succeeded.
     */
    public List<POChannel> showUploadingViews2() {
        return channels;
    }

    private void showNetworkError() {
        // Shows the overlay with the network hint and hides the tabs, the pager and the whole app
        // bar. showLoading differs only in the text it sets.
        loadingLayout.setVisibility(View.VISIBLE);
        loadingTips.setText(R.string.checknetwork);
        tabStrip.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        appBarLayout.setVisibility(View.GONE);
        collapsingToolbar.setVisibility(View.GONE);
        tabsLayout.setVisibility(View.GONE);
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingTips.setText(R.string.loading_tips);
        tabStrip.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        appBarLayout.setVisibility(View.GONE);
        collapsingToolbar.setVisibility(View.GONE);
        tabsLayout.setVisibility(View.GONE);
    }

    private void showContent() {
        // Reverses showLoading and showNetworkError by hiding the overlay and showing every
        // content view.
        loadingLayout.setVisibility(View.GONE);
        tabStrip.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        appBarLayout.setVisibility(View.VISIBLE);
        collapsingToolbar.setVisibility(View.VISIBLE);
        tabsLayout.setVisibility(View.VISIBLE);
    }

    private List<String> tabTitles;
    private TopicPagerAdapter pagerAdapter;
    private ApkInstallHelper jumpHelper;
    private int deviceWidth;
    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private RelativeLayout topLayout;
    private SimpleDraweeView topicCoverView;
    private RelativeLayout toolbarChild;
    private Toolbar toolbar;
    private TextView topicNameView;
    private View topicDescLayout;
    private TextView topicDescView;
    private View headLayout;

    /**
     * Refreshes the record label, the topic name and the header in every case. The two pages are
     * rebuilt only when either flag is true; onTopicLoaded passes (false, false) when a recommend
     * user exists, which updates only the header.
     */
    private void setupTabs(boolean needNotify, boolean setAdapter) {
        if (topicInfo != null) {
            // The join label is shown only when participate is "0" and a reward exists. joinTopic
            // uses the same test to decide whether to attach the reward to the record intent.
            if (topicInfo.participate != null && topicInfo.participate.equals("0")
                    && topicInfo.reward != null) {
                goRecordText.setText(R.string.topic_join);
            } else {
                goRecordText.setText(R.string.topic_new_video);
            }
        }

        // Falls back to the server topic title when no name came with the intent, and to "" when
        // even that is missing.
        if (StringUtils.isEmpty(topicName))
            topicName = topicInfo != null && topicInfo.topic != null ? topicInfo.topic.topic : "";

        resendFailedShares();

        if (needNotify || setAdapter) {
            // Both lists are cleared and refilled together so that titles and fragments keep
            // matching indexes.
            fragments.clear();
            tabTitles.clear();

            tabTitles.add(getString(R.string.location_tab_hot));
            // The hot tab (type 2) receives the already loaded channels; the newest tab (type 0)
            // gets null.
            fragments.add(TopicListFragment.newInstance(2, false, topicId, topicName, fromPage, channels).setListener(this));
            tabTitles.add(getString(R.string.location_tab_news));
            fragments.add(TopicListFragment.newInstance(0, false, topicId, topicName, fromPage, null).setListener(this));

            // A new adapter is built on each rebuild, so the pager drops references to the
            // previous fragment set.
            pagerAdapter = new TopicPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            tabStrip.setPagerSlidingTabStripInterface(this);
            tabStrip.setPstsShouldExpandSize(tabTitles.size());
            tabStrip.setViewPager(viewPager);
            // The unary minus applies before the integer division. For a header 400 px tall the
            // threshold is -100, so an offset of -84 gives -100.8 and switches to the white bar,
            // while -83 gives -99.6 and stays transparent.
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // 头部折叠超过一定程度时切换为白色标题栏，否则恢复透明标题栏
                    if (verticalOffset * 1.2 <= -headLayout.getHeight() / 4) {
                        StatusBarUtil.getInstance().setDarkMode(TopicActivity3.this, true);
                        toolbarChild.setBackgroundColor(Color.WHITE);
                        // The title is filled only while it is empty, so the icons are swapped
                        // once per change of state rather than on every scroll step.
                        if ("".equals(titleText.getText().toString())) {
                            titleText.setText(topicName);
                            titleLeftIcon.setImageResource(R.drawable.title_left_selector);
                            titleRightIcon.setImageResource(R.drawable.reward_forward_selector);
                        }
                    } else {
                        // Restores the transparent bar, clears the title and switches back to the
                        // icon set meant for the image header.
                        StatusBarUtil.getInstance().setDarkModeWithColor(TopicActivity3.this, false, 0);
                        toolbarChild.setBackgroundColor(Color.TRANSPARENT);
                        if (toolbar.getBackground() != null)
                            toolbar.getBackground().setAlpha(1);
                        if (!"".equals(titleText.getText())) {
                            titleText.setText("");
                            titleLeftIcon.setImageResource(R.drawable.topic_title_left_selector);
                            titleRightIcon.setImageResource(R.drawable.topic_title_right_selector);
                        }
                    }
                    currentIndex = viewPager.getCurrentItem();
                    // Pull-to-refresh is allowed only when the header is fully expanded (offset
                    // 0), so a downward drag while collapsed scrolls the app bar instead of
                    // refreshing the list.
                    if (verticalOffset != 0) {
                        ((BaseTopicFragment) fragments.get(currentIndex)).setPullRefreshEnabled(false);
                    } else {
                        ((BaseTopicFragment) fragments.get(currentIndex)).setPullRefreshEnabled(true);
                    }
                }
            });
        }
    }

    @Override
    public void onTopicLoaded(POFindTopic topic) {
        //update screen UI
        if (topic != null) {
            // Called by a list fragment with fresh topic data. The topic replaces topicInfo; a
            // null topic is ignored.
            topicInfo = topic;
            // The recommend user counts as missing when the user is null or lacks either a
            // nickname or an icon. In that case the pages are rebuilt; otherwise only the header
            // is refreshed.
            boolean isRecommendEmpty = topicInfo.user == null
                    || !StringUtils.isNotEmpty(topicInfo.user.nickname)
                    || !StringUtils.isNotEmpty(topicInfo.user.icon);
            if (isRecommendEmpty) {
                setupTabs(true, false);
            } else {
                setupTabs(false, false);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Position 0 is the hot tab, matching the order in which setupTabs adds the pages.
        boolean isHot = (position == 0);
        setFirstPageSelected(isHot);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Serves pages straight from the activity's fragments list, so the page count always equals
     * fragments.size().
     */
    class TopicPagerAdapter extends FragmentStatePagerAdapter {
        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        public BaseTopicFragment getFragment(int position) {
            BaseTopicFragment fragment = fragments.get(position);

            return fragment;
        }

        public TopicPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        /**
         * The empty body keeps the base class from removing the page's fragment when it leaves the
         * pager's window, so the instances in fragments stay attached.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    @Override
    public boolean hasTabIcon() {
        return false;
    }

    @Override
    public String getTabTitle(int index) {
        // Indexes tabTitles, which setupTabs keeps in step with fragments.
        return tabTitles.get(index);
    }

    @Override
    public int getTabIconRes(int index) {
        return 0;
    }

    @Override
    public void onTabClick(int index) {
        // A tap reloads a page only when there are exactly three tabs and the first one is tapped.
        if (getTabCount() == 3 && index == 0) {
            if (fragments != null && fragments.size() > 0)
                fragments.get(index).loadData(false);
        }
    }

    @Override
    public int getTabCount() {
        return fragments.size();
    }

    private TextView loadingTips;
    private RelativeLayout loadingLayout;
    private LinearLayout tabsLayout;
    private PagerSlidingTabStrip2 tabStrip;
    private ViewPager viewPager;

    private AlertDialog2 firstRecordDialog;
    private AlertDialog2 dialog;
    private boolean isJoining = false;

    /**
     * Returns true only when the dialog is shown in this call. The preference flag then makes the
     * dialog appear at most once, across restarts as well.
     */
    private boolean showFirstRecordTip() {
        boolean hasShown = PreferenceUtils.getBoolean("topic_first_reocord_dialog", false);
        if (firstRecordDialog == null && !hasShown) {
            // The flag is written before the dialog is shown, so a cancel or dismissal also counts
            // as having seen it.
            PreferenceUtils.putBoolean("topic_first_reocord_dialog", true);
            firstRecordDialog = new AlertDialog2.AlertDialogBuilder(this)
                    .setMessage(R.string.first_join_topic_record)
                    .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.record_preview_unlock_task1_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (topicInfo != null) {
                                joinTopic();
                            }
                            dialog.dismiss();
                        }
                    }).create();
            firstRecordDialog.show();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the join guard, so returning to this page allows recording to be started again.
        isJoining = false;
        pageResume(10);
    }

    /**
     * Checks login a second time because the first-time dialog's button calls this directly. The
     * switch reads topicInfo.joinType, so callers must make sure topicInfo is non-null. Join types
     * other than 0, 2 and 3 do nothing.
     */
    private void joinTopic() {
        if (LoginHelper.checkLogin(this)) {
            Intent intent = new Intent();
            switch (topicInfo.joinType) {
                case 0:
                    // The topic title and flags are attached only when a title exists; the record
                    // screen is started either way.
                    if (topicInfo != null && topicInfo.topic != null && StringUtils.isNotEmpty(topicInfo.topic.topic)) {
                        intent.putExtra("topic", topicInfo.topic.topic);
                        if (topicInfo.participate != null && topicInfo.participate.equals("0")
                                && topicInfo.reward != null)
                            intent.putExtra("reward", new PORewardUpload(topicInfo.reward.rewardId, topicInfo.reward.rewardDesc
                                    , topicInfo.reward.rewardUserIcon, topicInfo.reward.rewardUserNick, false, 0, topicInfo.reward.rewardPrice, topicInfo.reward.suid, null));
                        intent.putExtra("isFromTopic", true);
                    }
                    // Blocks a second record launch from repeated taps until onResume clears the
                    // flag.
                    if (!isJoining) {
                        isJoining = true;
                        MpRecordNavigator.getInstance().startRecordActivity(this, 3, intent);
                    }
                    break;
                case 2:
                    if (topicInfo != null && topicInfo.topic != null && StringUtils.isNotEmpty(topicInfo.topic.topic)) {
                        // Saves the topic title under the "record" preferences for the other app's
                        // flow, or saves an empty value so that a title from an earlier topic is
                        // not reused.
                        PreferenceUtils.putString(this, "record", "preJumpXKXtopic", topicInfo.topic.topic);
                    } else
                        PreferenceUtils.putString(this, "record", "preJumpXKXtopic", "");
                    Intent xkxIntent = new Intent(Intent.ACTION_VIEW);
                    // With an event id the link carries that id and showType=2; without one it
                    // uses showType=0. When joinInfo is null the intent is sent with no data.
                    if (topicInfo.joinInfo != null) {
                        String eventId = topicInfo.joinInfo.eventId;
                        String uri = "";
                        if (StringUtils.isNotEmpty(eventId))
                            uri = "xkx://public/start?type=7&showType=2&from=miaopai&eventID=" + eventId;
                        else
                            uri = "xkx://public/start?type=7&showType=0&from=miaopai";
                        xkxIntent.setData(Uri.parse(uri));
                    }
                    jumpHelper.startXiaokaxiu(xkxIntent);
                    break;
                case 3:
                    /**
                     * 进入外链url
                     */
                    if (topicInfo.joinInfo != null && StringUtils.isNotEmpty(topicInfo.joinInfo.url)) {
                        DeepLinkHandler.handleSchemeUri(this, Uri.parse(topicInfo.joinInfo.url));
                    }
                    break;
            }
        }
    }


    @Override
    public void onDestroy() {
        // Only the dialog field is released here. The receiver is always non-null because it is a
        // final field set at construction.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (loginReceiver != null) {
            unregisterReceiver(loginReceiver);
        }

        super.onDestroy();
    }

    private void registerLoginReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.yixia.videoeditor.broadcast.activity.login");
        registerReceiver(loginReceiver, filter);
    }

    /**
     * Only finds the header views and sets their click handlers; it loads and shows no data.
     */
    public void updateRemainTaskTip() {
        topicNameView = (TextView) findViewById(R.id.topic_name);
        topLayout = (RelativeLayout) findViewById(R.id.top_layout);
        topicCoverView = (SimpleDraweeView) findViewById(R.id.topic_cover);
        topicCoverView.setOnClickListener(this);
        topicDescLayout = findViewById(R.id.topic_desc_layout);
        topicDescView = (TextView) findViewById(R.id.topic_desc);
        topicDescView.setOnClickListener(this);
        findViewById(R.id.add_recommend_topic).setOnClickListener(this);
        findViewById(R.id.info).setOnClickListener(this);
    }

    /**
     * Reads the topic's user and description from topicInfo, using null and "" when they are
     * missing, and fills the header. bindTopicInfo runs first, so a non-empty description made
     * visible afterwards wins over the hide inside bindTopicInfo.
     */
    public void resendFailedShares() {
        POUser topicExpert = null;
        String topicContent = "";
        if (topicInfo != null)
            topicExpert = topicInfo.user;
        if (topicInfo != null && topicInfo.topic != null && StringUtils.isNotEmpty(topicInfo.topic.content))
            topicContent = topicInfo.topic.content;
        bindTopicInfo(topicExpert);
        showTopicContent(topicContent);
    }

    public void adjustCoverSize() {
        ViewGroup.LayoutParams params = topicCoverView.getLayoutParams();
        int availableWidth = DeviceUtils.getScreenWidth(this);
        // Keeps the cover at a 1080:288 ratio of the screen width. A 720 px screen gives
        // 720*288/1080 = 192 px, and a 1440 px screen gives 384 px.
        params.height = availableWidth * 288 / 1080;
        params.width = availableWidth;
        topicCoverView.setLayoutParams(params);
    }

    /**
     * 绑定话题信息
     */
    private void bindTopicInfo(POUser bindInfo) {
        // The topic title is written into the header only when showTopicText is 1; otherwise the
        // view keeps its layout text.
        if (topicInfo != null && topicInfo.showTopicText == 1)
            topicNameView.setText(topicInfo != null && topicInfo.topic != null ? topicInfo.topic.topic : "");
        adjustCoverSize();
        if (topicInfo != null && topicInfo.topic != null && StringUtils.isNotEmpty(topicInfo.topic.pic)) {
            ImageLoader.displayImage(topicCoverView, Uri.parse(topicInfo.topic.pic));
        } else {
            topicCoverView.setImageResource(R.drawable.topic_default);
        }
        // Hides the description block when the user is missing or has no nickname or icon.
        if (bindInfo == null || !StringUtils.isNotEmpty(bindInfo.nickname)
                || !StringUtils.isNotEmpty(bindInfo.icon))
            topicDescLayout.setVisibility(View.GONE);
    }

    /**
     * Routes a recommended feed by its type string. Types that are unknown, or whose required
     * field is missing, do nothing.
     */
    private void handleFeedClick(POFeed feed) {
        if (feed == null)
            return;
        Intent intent = new Intent();
        if (feed == null || StringUtils.isEmpty(feed.type))
            return;
        //local_url
        if (feed.type.equals("local_url")) {
            // Only urls with this fixed in-app scheme prefix are passed to the deep-link handler;
            // other local urls are ignored.
            if (feed.url.startsWith("miaopai://square.app/start?")) {
                DeepLinkHandler.handleSchemeUri(this, Uri.parse(feed.url));
            }
        }//out_url
        else if (feed.type.equals("out_url")) {
            // Only http and https links are opened; a token is appended and the link goes to the
            // system viewer.
            if (StringUtils.isNotEmpty(feed.url) && (feed.url.startsWith("http://") || feed.url.startsWith("https://")))
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DeepLinkHandler.appendToken(feed.url))));
        }//topic
        else if (feed.type.equals("topic") && feed.topic != null) {
            //判断是否合辑， 是合辑跳到合辑页， 否则跳话题冲浪
            if (feed.topic.isCollection == true) {
                // Collections open the collection page; other topics open a new topic page through
                // openTopicFeed.
                intent.putExtra("stpId", feed.topic.stpid);
                intent.putExtra("stpName", feed.topic.topic);
                intent.setClass(this, TopicCollectionActivity.class);
                startActivity(intent);
            } else
                openTopicFeed(feed);
        }//user
        else if (feed.type.equals("user") && feed.user != null) {
            intent.putExtra("suid", feed.user.suid);
            intent.setClass(this, MyPage.class);
            startActivity(intent);
        }//category
        else if (feed.type.equals("category") && feed.categoryId > 0) {
            intent.putExtra(FindCategoryActivity.INJECT_CATEGORY_ID, feed.categoryId);
            intent.setClass(this, CategoryActivity.class);
            startActivity(intent);
        }//in_url
        else if (feed.type.equals("in_url")
                && StringUtils.isNotEmpty(feed.url)) {
            intent.putExtra("url", feed.url);
            intent.putExtra("needRefresh", true);
            intent.setClass(this, InternalBrowserActivity.class);
            startActivity(intent);
        }//channel、forward
        else if (feed.type.equals("channel")
                || feed.type.equals("forward")) {
            openChannelFeed(feed);
        }//sub_topic
        else if (feed.type.equals("sub_topic")) {
            openTopicFeed(feed);
        }//sina_ad
        else if (feed.type.equals("sina_ad") && feed.sinaAd != null) {
            intent.putExtra("url", feed.sinaAd.url);
            intent.putExtra("hasBottomBar", true);
            intent.setClass(this, SimpleWebView.class);
            startActivity(intent);
        }//reward_list
        else if (feed.type.equals("reward_list")) {
            intent.setClass(this, RewardforSystemAvtivity.class);
            startActivity(intent);
        }//reward
        else if (feed.type.equals("reward") && StringUtils.isNotEmpty(feed.rewardId)) {
            Intent viewAdIntent = new Intent(this, RewardDetailAvtivity2.class);
            viewAdIntent.putExtra("rewardID", feed.rewardId);
            startActivity(viewAdIntent);
        }
    }

    protected void openChannelFeed(POFeed feedData) {
        if (feedData != null && feedData.channel != null)
            VideoDetailActivity1.launch(this, feedData.channel, false);
    }

    /**
     * Opens another instance of this activity. It passes the feed topic's title as stpName, which
     * readIntentExtras strips of '#' when it starts with one.
     */
    private void openTopicFeed(POFeed feedData) {
        if (feedData != null && feedData.topic != null) {
            Intent intent = new Intent();
            intent.putExtra("stpId", feedData.topic.stpid);
            intent.putExtra("stpName", feedData.topic.title);
            intent.setClass(this, TopicActivity3.class);
            startActivity(intent);
        }
    }

    public void showTopicContent(String content) {
        try {
            if (StringUtils.isNotEmpty(content)) {
                topicDescLayout.setVisibility(View.VISIBLE);
                // Encodes with the platform default charset and decodes as UTF-8, which returns
                // the same text when the default charset is UTF-8. Any exception is caught and
                // ignored, leaving the views as they were.
                topicDescView.setText(new String(content.getBytes(), "UTF-8"));
                // Writes the shown text back into the loaded topic. The only caller passes a
                // non-empty value only when topicInfo.topic exists.
                topicInfo.topic.content = content;
            } else {
                topicDescLayout.setVisibility(View.GONE);
                topicDescView.setText("");
            }
        } catch (Exception e) {
        }
    }

    private void openUserPage(String suid, String userName) {
        // Does nothing when the user id is empty.
        if (StringUtils.isNotEmpty(suid)) {
            Intent intent = new Intent(this, MyPage.class);
            intent.putExtra("suid", suid);
            intent.putExtra("nick", userName);
            startActivity(intent);
        }
    }

    @Override
    public void onShareFinished(boolean success, boolean flag) {
        super.onShareFinished(success, flag);
        // After a share finishes, every page reloads its data without showing a refresh.
        if (viewPager != null && pagerAdapter != null && pagerAdapter.getCount() > 0) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                BaseTopicFragment fragment = (BaseTopicFragment) pagerAdapter.getFragment(i);
                fragment.loadData(false);
            }
        }

    }

    /**
     * Loads the topic and its first page of videos off the main thread. fetchTopic writes topicId,
     * topicInfo and errorMessage, and handleResult then applies the result on the main thread.
     */
    private class TopicLoadTask extends AsyncTask<Void, Void, List<POChannel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected List<POChannel> doInBackground(Void... params) {
            return fetchTopic();
        }

        @Override
        protected void onPostExecute(List<POChannel> result) {
            handleResult(result);
        }

        protected List<POChannel> fetchTopic(Void... params) {
            TopicResult topicList = null;
            try {
                // The topic is requested by both id and name, so a page launched with only a name
                // can still be resolved.
                topicList = ChannelTopicApi.getTopicList(TopicActivity3.this, topicId, topicName, 2, null, 1);
                // When the server returns an id, it replaces the one from the intent for later
                // requests and for the tabs.
                if (topicList != null && topicList.topic != null && topicList.topic.topic != null && StringUtils.isNotEmpty(topicList.topic.topic.stpid))
                    topicId = topicList.topic.topic.stpid;
                topicInfo = topicList.topic;
                return topicList.result;
            } catch (final Exception e) {
            } catch (final TopicNotExistException e) {
                // String concatenation turns a null message into the text "null" instead of
                // failing.
                errorMessage = "" + e.getMessage();
            }
            return null;
        }

        protected void handleResult(List<POChannel> result) {
            super.onPostExecute(result);
            // A finishing activity ignores the result. Without network the error state wins over
            // any data that did arrive.
            if (!TopicActivity3.this.isFinishing()) {
                if (!NetworkUtils.isNetworkAvailable(TopicActivity3.this)) {
                    showNetworkError();
                } else {
                    // A "403" message means the topic does not exist: a toast is shown and the
                    // page closes.
                    if (StringUtils.isNotEmpty(errorMessage) && errorMessage.equals("403")) {
                        ToastUtil.showShort(R.string.topic_not_exist);
                        TopicActivity3.this.finish();
                    } else {
                        // The channel list and tabs are replaced only when the result is non-null;
                        // otherwise the loading state stays on screen.
                        if (result != null) {
                            channels = result;
                            showContent();
                            setupTabs(true, true);
                        }
                    }
                }
            }
        }
    }
}
