/*
 * Shows the home feed as a set of swipeable category tabs, keeping a radio-button tab strip, a
 * ViewPager and a map from category id to fragment in step. Categories come from a cached JSON
 * preference or from built-in defaults; setupCategories filters them and builds one button and one
 * fragment per entry, then wires the pager and the strip to one shared page listener. Page swipes
 * and tab clicks both end in notifyCurrentFragment or refreshCurrentFragment, which pick the
 * action by the concrete feed fragment type. A Handler drives the red-dot timer and a delayed
 * feed-refresh check on the host, which is cast to FragmentTabsActivity throughout.
 */
package com.yixia.videoeditor.home.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.yixia.plugin.live.FakeYZBLoader;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.analytics.ReportState;
import com.yixia.videoeditor.analytics.StatsTracker;
import com.yixia.videoeditor.api.FeedApi;
import com.yixia.videoeditor.base.common.AppGlobals;
import com.yixia.videoeditor.base.common.helper.DeepLinkHandler;
import com.yixia.videoeditor.category.data.CategoryRepository;
import com.yixia.videoeditor.category.ui.CategoryFeedFragment;
import com.yixia.videoeditor.category.ui.CategoryFeedFragment2;
import com.yixia.videoeditor.category.ui.CategoryFeedFragment3;
import com.yixia.videoeditor.category.ui.CategoryFeedFragment4;
import com.yixia.videoeditor.commom.network.NetworkChecker;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.utils.CollectionUtils;
import com.yixia.videoeditor.commom.utils.ConvertUtils;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.my.view.CategoryViewPager;
import com.yixia.videoeditor.message.ui.FragmentMessageAttention;
import com.yixia.videoeditor.po.POCategory;
import com.yixia.videoeditor.po.POCategoryIndex;
import com.yixia.videoeditor.po.POGlobal;
import com.yixia.videoeditor.tinywindow.TinyWindowManager;
import com.yixia.videoeditor.ui.FragmentTabsActivity;
import com.yixia.videoeditor.ui.base.BaseActivity;
import com.yixia.videoeditor.ui.base.widget.BaseFragment;
import com.yixia.videoeditor.ui.find.search.ui.SearchFindActivity;
import com.yixia.videoeditor.ui.helper.EventReporter;
import com.yixia.videoeditor.ui.home.ads.SdkADUtil;
import com.yixia.videoeditor.ui.view.PagerTabNestRadioGroup;
import com.yixia.videoeditor.videoplay.list.VideoListFragment;
import com.yixia.videoeditor.videoplay.utils.FeedViewHelper;
import com.yixia.widget.statusbar.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeTabsFragment extends BaseFragment {
    /**
     * Index of the selected page; the tab click listener compares it with the clicked index to
     * detect a repeated tap on the same tab.
     */
    int currentTabIndex = 0;
    /**
     * Page being left during a switch; initCurrentVideoFragment reads it before onPageSelected
     * moves it to the new position, and resumeCurrentVideoFragment reads it afterwards.
     */
    int lastTabIndex = 0;
    public static boolean isScrolling = false;
    private boolean isResumed = true;
    public static boolean isFirstTabSelected = true;
    public CategoryViewPager categoryPager;
    private TabPagerAdapter pagerAdapter;
    /**
     * Keyed by category id, not by page position; TabPagerAdapter.getItem looks up
     * categoryIndexes[position].category.categoryId here, so both structures must be filled before
     * the adapter is attached.
     */
    private HashMap<Integer, Fragment> fragmentsByCategoryId = new HashMap<>();
    private String[] feedTabTitles;
    private int[] defaultCategoryIds;
    private Fragment currentFragment = null;
    private String currentCategoryName = "";
    private Fragment recommendFragment;
    private View lineView;
    private View statusBarView;
    private ImageView searchButton;
    private static final int TAB_MESSAGE_REFRESH_TIMER = 1;
    private static final int TAB_MESSAGE_REFRESH_REDPOINT = 2;
    /**
     * Set in onDestroyView; volatile so a read from another thread sees the latest write.
     */
    private volatile boolean isDestroyed = false;
    private static final int TAB_DELAY_FINISH = 3;//延时完成下拉滚动处理
    private final int TAB_ENABLE_REDPOINTS = 4;//呼吸灯开启
    /**
     * Interval in seconds between hiding the red dot and re-checking it; onViewCreated replaces
     * the initial value with POGlobal.getLocalRedPointTime().
     */
    private int redPointIntervalSeconds = 300;
    /**
     * Delay in milliseconds for the feed-refresh check, copied from the activity's
     * breathLightTime; zero or less turns the check off in scheduleRedPointCheck.
     */
    private int messageDelay;
    private ImageView sameCityTip;
    /**
     * Start of the current red-dot period, reset by resetRedPointTimer and compared against in the
     * TAB_MESSAGE_REFRESH_REDPOINT case.
     */
    private long lastRefreshTime = System.currentTimeMillis();
    /**
     * Makes the first refreshCurrentFragment call return without refreshing.
     */
    private boolean isFirstLoad = true;
    /**
     * Guard that lets initCurrentVideoFragment reset the outgoing player only once per tab switch;
     * onPageSelected sets it back to false after the switch.
     */
    public boolean hasTabSwitchFinished = false;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that creates
     * the fragment; all red-dot and delayed-refresh messages, and the delayed bottom-bar
     * runnables, go through this one handler.
     */
    private Handler tabHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FragmentTabsActivity activity = (FragmentTabsActivity) getActivity();
            switch (msg.what) {
                case TAB_MESSAGE_REFRESH_TIMER:
                    if (activity != null) {
                        // A timer tick hides the dot at once and schedules the next check, so the
                        // dot can only reappear once the interval has passed.
                        activity.setRedPointVisible(false);
                    }
                    // Seconds are scaled to milliseconds: with the default of 300 the check
                    // message is sent 300000 ms later.
                    tabHandler.sendEmptyMessageDelayed(TAB_MESSAGE_REFRESH_REDPOINT, redPointIntervalSeconds * 1000);// 启动计时
                    break;
                case TAB_MESSAGE_REFRESH_REDPOINT:
                    // Shows the dot only if more time than the configured interval has passed
                    // since lastRefreshTime; for example, 400 s elapsed against 300 s configured
                    // gives 400000 > 300000.
                    if (System.currentTimeMillis() - lastRefreshTime > POGlobal.getLocalRedPointTime() * 1000) {
                        if (activity != null) {
                            activity.setRedPointVisible(true);
                        }
                    }
                    break;
                // Unlike the timed check, this message shows the dot with no elapsed-time test.
                case TAB_DELAY_FINISH:
                    if (activity != null) {
                        activity.setRedPointVisible(true);
                    }
                    break;
                case TAB_ENABLE_REDPOINTS:
                    if (activity != null) {
                        // Delegates the delayed check scheduled by scheduleRedPointCheck to the
                        // host activity.
                        activity.refreshFeedIfNeeded();
                    }
                default:
                    break;
            }
        }
    };
    /**
     * Opens search with the stored hot word, the bottom bar height and a source marker, then
     * records the search click.
     */
    private View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String hotword_String = PreferenceUtils.getString(getActivity(), "HotWord", "HotWord");
            Intent intent = new Intent(getActivity(), SearchFindActivity.class);
            if (getActivity() != null && getActivity() instanceof BaseActivity) {
                intent.putExtra("otherfromheight", ((BaseActivity) getActivity()).bottomBar.getHeight());
            }
            intent.putExtra("KeyWords", hotword_String);
            intent.putExtra("from", "1");
            // When no tiny window is playing, the current page is treated as a VideoListFragment:
            // autoplay is stopped and its player state goes into the intent so the search screen
            // can carry it on.
            if (getCurrentFragment() != null && !TinyWindowManager.isTinyWindowActive()) {
                VideoListFragment frg = (VideoListFragment) getCurrentFragment();
                frg.disableAutoPlay();
                frg.putPlayerExtras(intent, 2);
            }
            startActivity(intent);
            StatsTracker.getInstance().trackSearchClick("1", hotword_String, false);
        }
    };

    /**
     * Starts a new red-dot period: records the current time, then the TIMER message hides the dot
     * and schedules the next check.
     */
    public void resetRedPointTimer() {
        lastRefreshTime = System.currentTimeMillis();
        tabHandler.sendEmptyMessage(TAB_MESSAGE_REFRESH_TIMER);
    }

    /**
     * Shared by the pager and the tab strip, so every page change, whether swiped or clicked,
     * takes this path.
     */
    protected ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Runs before the index fields change, so switchFragment still sees the outgoing
            // fragment in currentFragment and initCurrentVideoFragment still reads the old
            // lastTabIndex.
            switchFragment(position);
            initCurrentVideoFragment();
            // Re-arms the one-shot guard so the next tab switch can reset its outgoing player
            // again.
            hasTabSwitchFinished = false;
            lastTabIndex = position;
            currentTabIndex = position;
            // Global flag that is true only while the first tab is showing; onPause and onResume
            // keep it in step as well.
            AppGlobals.flagT = position == 0 ? true : false;
            notifyTabSelected(position);
            if (position >= 0) {
                categoryPager.setCurrentItem(position);
                updateRadioButtons(position);
                Fragment f = pagerAdapter.getItem(position);
                // The newly selected feed is told to update its list footer; only the two feed
                // types with that method are handled.
                if (f instanceof CategoryFeedFragment2) {
                    ((CategoryFeedFragment2) f).updateListFooter(true);
                } else if (f instanceof CategoryFeedFragment4) {
                    ((CategoryFeedFragment4) f).updateListFooter(true);
                }

                if (position == 0 && f != null) {
                    isFirstTabSelected = true;
                } else {
                    isFirstTabSelected = false;
                }
                currentCategoryName = categoryIndexes.get(position).category.categoryName;
                try {
                    // Each step is checked before the category is read; if any check fails, or an
                    // exception is swallowed below, currentCategoryId and requestCode keep their
                    // previous values.
                    if ((categoryIndexes != null) && categoryIndexes.size() > 0 && position < categoryIndexes.size() && categoryIndexes.get(position) != null && categoryIndexes.get(position).category != null) {
                        currentCategoryId = categoryIndexes.get(position).category.categoryId;
                        // requestCode is the page code mapped from the category id and is passed
                        // to pageStart for page tracking.
                        requestCode = DeepLinkHandler.mapLayoutId(categoryIndexes.get(position).category.categoryId);//requestCode存当前帖子的标签，用于埋点
                        getBaseActivity().pageStart(getActivity(), requestCode);// the page code of the category shown
                    }
                } catch (Exception e) {
                    //找不到分类，保证categoryId是正确的，用于正确的刷新策略
                }
                ((FragmentTabsActivity) getActivity()).currentPageTag = requestCode;
            }
            StatsTracker.getInstance().trackCateListVisit(ReportState.getInstance().getChannelCode());
            // Refreshes the recommend feed when it is the page now shown; the first call after
            // creation is ignored because of isFirstLoad.
            refreshCurrentFragment();
        }
    };
    /**
     * Ordered list of shown categories; its positions match pager pages and tab-strip buttons one
     * to one.
     */
    private ArrayList<POCategoryIndex> categoryIndexes = new ArrayList<>();
    protected PagerTabNestRadioGroup tabRadioGroup;
    private int currentCategoryId;
    boolean isSameTabClicked = false;
    /**
     * A click is mapped back to a page by the button's label, so two categories with the same name
     * both resolve to the first match.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int newPos = indexOfCategoryName(((RadioButton) v).getText().toString());
            // Tapping the tab that is already selected sets the flag, which is passed to
            // notifyCurrentFragment as its second argument.
            if (currentTabIndex == newPos) {
                isSameTabClicked = true;//连续点击当前tab
            } else {
                isSameTabClicked = false;//点击其他tab
            }

            DeepLinkHandler.isRecommendRefreshDue();
            // Called before setCurrentItem, so this click resets the outgoing player; the nested
            // onPageSelected call then finds the guard already set and skips a second reset.
            initCurrentVideoFragment();
            currentTabIndex = newPos;
            categoryPager.setCurrentItem(newPos);
            updateRadioButtons(newPos);
            // refreshFeed is false here, so a tab click does not request a full feed refresh.
            notifyCurrentFragment(false, isSameTabClicked);
            currentCategoryName = categoryIndexes.get(newPos).category.categoryName;

        }
    };
    private TabSelectionListener tabSelectionListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.feed_tabs, container, false);
    }

    ;

    @Override
    public void onPause() {
        super.onPause();
        // Clears the global first-tab flag while the fragment is paused; onResume recomputes it
        // from the pager.
        if (categoryPager.getCurrentItem() == 0) {
            AppGlobals.flagT = false;
        }
        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        AppGlobals.flagT = categoryPager.getCurrentItem() == 0 ? true : false;
    }

    @Override
    public boolean isTitleHidden() {
        // Delegates to whichever listed fragment type is current; any other type, or none, falls
        // back to the base class answer.
        Fragment frg = getCurrentFragment();
        if (frg != null) {
            if (frg instanceof CategoryFeedFragment3) {
                return ((CategoryFeedFragment3) frg).isTitleHidden();
            } else if (frg instanceof CategoryFeedFragment2) {
                return ((CategoryFeedFragment2) frg).isTitleHidden();
            } else if (frg instanceof FragmentMessageAttention) {
                return ((FragmentMessageAttention) frg).isTitleHidden();
            } else if (frg instanceof CategoryFeedFragment4) {
                return ((CategoryFeedFragment4) frg).isTitleHidden();
            }
        }
        return super.isTitleHidden();
    }

    /**
     * Returns null before onViewCreated has assigned the adapter and pager; after that it returns
     * whatever getItem gives for the current position, which may be a new placeholder Fragment.
     */
    public Fragment getCurrentFragment() {
        Fragment frag = null;
        if (pagerAdapter != null && categoryPager != null) {
            int pos = categoryPager.getCurrentItem();
            frag = pagerAdapter.getItem(pos);
        }
        return frag;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order below matters: titles, default ids, adapter, pager and tab strip must all be
        // assigned before loadCachedCategories, because setupCategories uses each of them.
        currentCategoryName = getResources().getString(R.string.recommend_new);
        searchButton = (ImageView) view.findViewById(R.id.search);
        statusBarView = view.findViewById(R.id.view_status_bar);//状态栏高度
        redPointIntervalSeconds = POGlobal.getLocalRedPointTime();//获取间隔时间
        lineView = view.findViewById(R.id.view_line);
        searchButton.setOnClickListener(searchClickListener);
        tabRadioGroup = (PagerTabNestRadioGroup) view.findViewById(R.id.main_radio);
        feedTabTitles = getActivity().getResources().getStringArray(R.array.feed_tabs);
        // Matched by index with the feed_tabs string array in buildDefaultCategories, so that
        // array must not have more entries than this one.
        defaultCategoryIds = new int[]{-3, 124, 128, 132, 136, 156, 144, 172, 148, 114, 28};
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        categoryPager = (CategoryViewPager) view.findViewById(R.id.viewpager);

        sameCityTip = (ImageView) view.findViewById(R.id.samecity_tip);

        setSameCityTipVisible(!PreferenceUtils.getBoolean("same_city_clicked", false));
        loadCachedCategories();
        initTimer();
        // On devices where StatusBarUtil reports support, the placeholder view is shown and sized
        // to the full screen width and the height from DeviceUtils.getNoStatusBarHeight.
        if (StatusBarUtil.getInstance().isSupported()) {
            statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams cc = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            cc.width = DeviceUtils.getScreenWidth(getActivity());
            cc.height = DeviceUtils.getNoStatusBarHeight(getActivity());
            statusBarView.setLayoutParams(cc);
        }
        FragmentTabsActivity activity = (FragmentTabsActivity) getActivity();
        if (activity != null) {
            // Read before scheduleRedPointCheck below, which returns early when this value is zero
            // or less.
            messageDelay = activity.breathLightTime;
        }
        scheduleRedPointCheck();
    }

    //刷新小红点
    private void initTimer() {
        resetRedPointTimer();
    }

    public void setSameCityTipVisible(boolean visibility) {
    }

    ;

    /**
     * Linear search by display name; an unknown name falls back to index 0, which selects the
     * first tab instead of failing.
     */
    public int indexOfCategoryName(String name) {
        for (int i = 0; i < categoryIndexes.size(); i++) {
            if (categoryIndexes.get(i).category.categoryName.equals(name)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only recomputes the page code while the fragment is actually visible.
        if (isVisible()) {
            updateCurrentCategoryId();
        }
    }

    //更新requestCode
    public int updateCurrentCategoryId() {
        // Same bounds checks as onPageSelected; when any check fails, the previous requestCode is
        // returned unchanged.
        try {
            if ((categoryIndexes != null) && categoryIndexes.size() > 0 && categoryPager.getCurrentItem() < categoryIndexes.size() && categoryIndexes.get(categoryPager.getCurrentItem()) != null
                    && categoryIndexes.get(categoryPager.getCurrentItem()).category != null) {
                requestCode = DeepLinkHandler.mapLayoutId(categoryIndexes.get(categoryPager.getCurrentItem()).category.categoryId);//requestCode存当前帖子的标签
            }
        } catch (Exception e) {
            //找不到分类，保证categoryId是正确的，用于正确的刷新策略

        }
        return requestCode;
    }

    private void switchFragment(int position) {
        // First switch: there is no outgoing fragment yet, so only the first page's recommend
        // feed, if it is a CategoryFeedFragment2, saves its cache time.
        if (currentFragment == null) {
            currentFragment = pagerAdapter.getItem(position);
            if (pagerAdapter != null) {
                Fragment recommendFrg = pagerAdapter.getItem(0);
                if (recommendFrg != null && recommendFrg instanceof CategoryFeedFragment2) {
                    ((CategoryFeedFragment2) recommendFrg).saveCacheTime();
                }
            }
        } else {
            // Later switches let the outgoing fragment record its state (refresh mark or cache
            // time) before it is replaced, and then hide the activity's hot-recommend view.
            if (currentFragment instanceof CategoryFeedFragment4) {
                ((CategoryFeedFragment4) currentFragment).markCategoryRefreshed();
            } else if (currentFragment instanceof CategoryFeedFragment2) {
                ((CategoryFeedFragment2) currentFragment).saveCacheTime();
            }
            currentFragment = pagerAdapter.getItem(position);
            updateActivityTabs();
        }
    }

    private void updateActivityTabs() {
        ((FragmentTabsActivity) getActivity()).setHotRecommendVisible(false);
    }

    /**
     * Only the button at the given position ends up checked; the strip is scrolled to it, the
     * indicator line is shown and a tab-click event is reported with the button label.
     */
    private void updateRadioButtons(int position) {
        int radioButtonsCount = tabRadioGroup.getChildCount();
        tabRadioGroup.scrollToTab(position);
        tabRadioGroup.setSelectedTab(position);
        for (int i = 0; i < radioButtonsCount; i++) {
            RadioButton childButton = (RadioButton) tabRadioGroup.getChildAt(i);
            boolean checked = i == position;
            childButton.setChecked(checked);
            if (childButton instanceof RadioButton) {
                if (checked) {
                    lineView.setVisibility(View.VISIBLE);
                }
            }
            if (checked) {
                EventReporter.reportFeedTabClick(getActivity(), childButton.getText().toString());
                // Each selection of the first tab, including the initial one from setupCategories,
                // starts a background thread: it warms up the feed API first when the cache
                // refresh is due, and otherwise only uploads the cache.
                if (position == 0) { //只有点击推荐才会启动
                    if (FeedViewHelper.isCacheRefreshDue()) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                FeedApi.warmUp();
                                FeedApi.uploadStarlinkCache();
                            }
                        }).start();
                    } else {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                FeedApi.uploadStarlinkCache();
                            }
                        }).start();
                    }
                }
            }
        }
    }

    /**
     * An empty preference falls back to the built-in defaults; cached JSON that parses to null or
     * an empty list leaves the tabs unbuilt; any exception is printed and swallowed.
     */
    private void loadCachedCategories() {
        try {
            String feedTypeJson = PreferenceUtils.getString("cache_feed_types", "");
            if (!StringUtils.isNotEmpty(feedTypeJson)) {
                List<POCategoryIndex> categories = buildDefaultCategories();
                setupCategories(categories);
            } else {
                CategoryRepository repo = new CategoryRepository();
                List<POCategoryIndex> categories = repo.parseCachedIndex(feedTypeJson);
                if (categories != null && categories.size() > 0) {
                    setupCategories(categories);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one single-column category for each title, pairing feedTabTitles[i] with
     * defaultCategoryIds[i].
     */
    private List<POCategoryIndex> buildDefaultCategories() {
        List<POCategoryIndex> categories = new ArrayList<POCategoryIndex>();
        for (int i = 0; i < feedTabTitles.length; i++) {
            POCategory category = new POCategory(feedTabTitles[i], defaultCategoryIds[i]);
            category.setColumns(1);
            categories.add(new POCategoryIndex(category));
        }
        return categories;
    }

    /**
     * Each button is added to the strip in call order and shares the one click listener, so button
     * order matches categoryIndexes order.
     */
    private RadioButton addCategoryButton(Context context, String name) {
        RadioButton rb = (RadioButton) LayoutInflater.from(context).inflate(R.layout.feed_tab_radiobutton, null);
        rb.setText(name);
        tabRadioGroup.addView(rb);
        rb.setOnClickListener(tabClickListener);
        return rb;
    }

    /**
     * Fills fragmentsByCategoryId for every shown category: the first entry always gets the
     * recommend fragment whatever its id, the live id gets a CategoryFeedFragment with id and
     * title arguments, and every other id gets a CategoryFeedFragment4 that calls back into this
     * fragment.
     */
    private void createCategoryFragments() {
        for (int i = 0; i < categoryIndexes.size(); i++) {
            final POCategory category = categoryIndexes.get(i).category;

            int columns = category.columns > 0 ? category.columns : 2;

            if (i == 0) {
                addRecommendFragment(category.categoryId, columns);
            } else if (category.categoryId == 194) {
                onHiddenCategory();
                continue;
            } else if (category.categoryId == 197) {//直播
                Fragment f = new CategoryFeedFragment();
                Bundle args = new Bundle();
                args.putInt("categoryId", category.categoryId);
                args.putString("categoryTitle", category.categoryName);
                f.setArguments(args);
                fragmentsByCategoryId.put(category.categoryId, f);

            } else {
                Fragment newFrg = new CategoryFeedFragment4();
                ((CategoryFeedFragment4) newFrg).setFeedCallback(this);
                Bundle args = new Bundle();
                args.putParcelable("category", category);
                newFrg.setArguments(args);
                fragmentsByCategoryId.put(category.categoryId, newFrg);
            }
        }
    }

    /**
     * The fragment's own arguments carry category id -2 and a default ad, but it is stored under
     * the first tab's real id so getItem(0) finds it.
     */
    private void addRecommendFragment(int categoryId, int columns) {
        recommendFragment = new CategoryFeedFragment2();
        ((CategoryFeedFragment2) recommendFragment).setHomeListener(this);
        Bundle recommendArgs = new Bundle();
        POCategory currentCategory = new POCategory();
        //添加广告
        currentCategory.ad = SdkADUtil.getDefaultAd();
        currentCategory.categoryId = -2;
        recommendArgs.putParcelable("category", currentCategory);
        recommendArgs.putInt("categoryId", -2);
        recommendFragment.setArguments(recommendArgs);
        fragmentsByCategoryId.put(categoryId, recommendFragment);
    }

    private void onHiddenCategory() {
    }

    /**
     * Adds to categoryIndexes and to the strip together, so positions stay aligned; the live
     * category is dropped when its plugin is not initialised, and id 194 is always dropped.
     */
    private void setupCategories(List<POCategoryIndex> categories) {
        if (categories != null && categories.size() > 0) {
            tabRadioGroup.removeAllViews();
            int i = 0;
            for (int j = 0; j < categories.size(); j++) {
                POCategoryIndex category = categories.get(j);
                if (category.category.categoryId == 197 && !FakeYZBLoader.isYZBinit()) {
                    Log.e("plugin", "live not loaded,cancel show live tab");
                } else {

                    // The category with id -3 always shows the local recommend title, whatever
                    // name the cache holds.
                    if (category.category.categoryId == -3) {
                        category.category.categoryName = getActivity().getResources().getString(R.string.recommend_new);
                    }
                    if (category.category.categoryId == 194) {
                        continue;
                    }
                    categoryIndexes.add(category);
                    RadioButton radioButton = addCategoryButton(getActivity(), category.category.categoryName);
                    // The tag is the button's index among shown buttons, which differs from j once
                    // any category has been skipped.
                    radioButton.setTag(Integer.valueOf(i));
                    i++;

                }
            }
            // Fragments must exist before the adapter is attached, otherwise getItem would return
            // placeholder fragments.
            createCategoryFragments();
            categoryPager.setAdapter(pagerAdapter);
            tabRadioGroup.setViewPager(categoryPager);
            // The same listener is registered on both views, so swipes and strip changes share one
            // code path.
            categoryPager.setOnPageChangeListener(pageListener);
            tabRadioGroup.setOnPageChangeListener(pageListener);
            categoryPager.setCurrentItem(0);
            // indicator线的颜色
            tabRadioGroup.setLineColor(getResources().getColor(R.color.yellow));
            // 设置Indicator的高度
            tabRadioGroup.setLineHeight(ConvertUtils.toPixelsFromDp(getContext(), 3.0F));
            // 设置indicator的宽度
            tabRadioGroup.setLineWidth(ConvertUtils.toPixelsFromDp(getContext(), 26.0F));
            // 设置padding值
            tabRadioGroup.setPaddingBottom(ConvertUtils.toPixelsFromDp(getContext(), 8.0F));

            // Marks the first button as checked and runs its first-tab side effects right after
            // setup.
            updateRadioButtons(0);
        }
    }

    @Override
    public void onDestroyView() {
        isDestroyed = true;
        super.onDestroyView();
    }

    ;

    /**
     * Pages are driven by categoryIndexes for count and order and by fragmentsByCategoryId for the
     * fragment; getItemId returns the category id, so the fragment manager tags each page by
     * category rather than by position.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            Fragment fragment = (Fragment) object;
            // Linear scan over the current pages; a fragment no longer found returns
            // POSITION_NONE, which tells ViewPager to drop that page on the next data change.
            for (int i = 0; i < getCount(); i++) {
                if (getItem(i).equals(fragment)) {
                    return i;
                }
            }
            return POSITION_NONE;
        }

        ;

        @Override
        public Fragment getItem(int index) {
            // With no categories, or an id missing from the map, a new empty Fragment is returned
            // each time, so such a page never matches by equality in getItemPosition.
            if (CollectionUtils.isEmpty(categoryIndexes)) {
                return new Fragment();
            } else {
                Fragment f = fragmentsByCategoryId.get(categoryIndexes.get(index).category.categoryId);
                return f == null ? new Fragment() : f;
            }
        }

        @Override
        public long getItemId(int position) {
            return categoryIndexes.get(position).category.categoryId;
        }

        @Override
        public int getCount() {
            return categoryIndexes.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Before the framework detaches a page, a CategoryFeedFragment4 clears its list items.
            Fragment f = getItem(position);
            if (f instanceof CategoryFeedFragment4) {
                ((CategoryFeedFragment4) f).clearItems();
            } else if (f instanceof CategoryFeedFragment2) {
                ((CategoryFeedFragment2) f).isNetworkReady();
            }
            super.destroyItem(container, position, object);
        }

        ;
    }

    /**
     * Holds a single listener; a later call replaces the previous one.
     */
    public void setTabSelectionListener(TabSelectionListener listener) {
        this.tabSelectionListener = listener;
    }

    private void notifyTabSelected(int position) {
        if (this.tabSelectionListener == null) return;
        if (position == 0) {
            this.tabSelectionListener.onTabSelected(true, position);
        } else {
            this.tabSelectionListener.onTabSelected(false, position);
        }


    }

    public void refreshCurrentFragment() {
        // Consumes the first call only, then from the next call on refreshes the current page when
        // it is a CategoryFeedFragment2.
        if (isFirstLoad) {
            isFirstLoad = false;
            return;
        }
        if (!isAdded() || getActivity() == null || categoryPager == null) return;
        int currentIdx = categoryPager.getCurrentItem();
        if (pagerAdapter != null && categoryPager != null) {
            Fragment currentFrg = pagerAdapter.getItem(currentIdx);
            if (currentFrg instanceof CategoryFeedFragment2) {
                ((CategoryFeedFragment2) currentFrg).refresh2();
            }
        }
    }

    /**
     * Dispatches on the concrete type of the current page; for CategoryFeedFragment the footer
     * update also needs checkPlayerEngine to be true and the activity's feedSelected to be set.
     */
    public void notifyCurrentFragment(boolean refreshFeed, boolean checkPlayerEngine) {
        if (!isAdded() || getActivity() == null || categoryPager == null) return;
        int currentIdx = categoryPager.getCurrentItem();
        if (pagerAdapter != null && categoryPager != null) {
            Fragment currentFrg = pagerAdapter.getItem(currentIdx);
            if (currentFrg instanceof CategoryFeedFragment3) {
                ((CategoryFeedFragment3) currentFrg).refreshIfVisible(refreshFeed, checkPlayerEngine);
            } else if (currentFrg instanceof CategoryFeedFragment) {
                if (checkPlayerEngine && getActivity() != null && ((FragmentTabsActivity) getActivity()).feedSelected)
                    ((CategoryFeedFragment) currentFrg).updateListFooter(refreshFeed);
            } else if (currentFrg instanceof HomeFeedFragment) {
                ((HomeFeedFragment) currentFrg).updateListFooter(refreshFeed);
            } else if (currentFrg instanceof CategoryFeedFragment2) {
                ((CategoryFeedFragment2) currentFrg).setPendingRefresh(refreshFeed, checkPlayerEngine);
            } else if (currentFrg instanceof CategoryFeedFragment4) {
                ((CategoryFeedFragment4) currentFrg).setRefreshState(refreshFeed, checkPlayerEngine);
            }
        }
    }

    public void initCurrentVideoFragment() {
        if (!hasTabSwitchFinished) {
            hasTabSwitchFinished = true;
            // Acts only when the page at lastTabIndex exists in the map and is a
            // VideoListFragment; the player is reset using the bottom bar height, or 0 when there
            // is no bar.
            if (categoryIndexes != null && fragmentsByCategoryId != null && categoryIndexes.size() > lastTabIndex && categoryIndexes.get(lastTabIndex).category != null && fragmentsByCategoryId.get(categoryIndexes.get(lastTabIndex).category.categoryId) != null && fragmentsByCategoryId.get(categoryIndexes.get(lastTabIndex).category.categoryId) instanceof VideoListFragment) {
                int bottomHeight = 0;
                if (getActivity() != null && getActivity() instanceof BaseActivity && ((BaseActivity) getActivity()).bottomBar != null) {
                    bottomHeight = ((BaseActivity) getActivity()).bottomBar.getHeight();
                }
                ((VideoListFragment) fragmentsByCategoryId.get(categoryIndexes.get(lastTabIndex).category.categoryId)).resetPlayerState(bottomHeight);
                // The bottom bar is refreshed 200 ms later through the tab handler, after the
                // player reset above.
                tabHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null && getActivity() instanceof BaseActivity) {
                            ((BaseActivity) getActivity()).refreshBottomBar();
                        }
                    }
                }, 200);

            }
        }
    }

    ;

    public void resumeCurrentVideoFragment() {
        // The type check uses the current page, while the player calls use the fragment at
        // lastTabIndex, which onPageSelected keeps equal to the selected position.
        if (getCurrentFragment() != null && getCurrentFragment() instanceof VideoListFragment) {
            int bottomHeight = 0;
            if (getActivity() != null && getActivity() instanceof BaseActivity && ((BaseActivity) getActivity()).bottomBar != null) {
                bottomHeight = ((BaseActivity) getActivity()).bottomBar.getHeight();
            }
            ((VideoListFragment) fragmentsByCategoryId.get(categoryIndexes.get(lastTabIndex).category.categoryId)).resetPlayerState(bottomHeight);
            tabHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null && getActivity() instanceof BaseActivity) {
                        ((BaseActivity) getActivity()).refreshBottomBar();
                    }
                }
            }, 200);
            NetworkChecker mNetChecker = new NetworkChecker();
            if (getContext() != null) {
                // Playback stops when there is no network connection, and also when no context is
                // available to check one.
                if (!mNetChecker.isConnected(getContext())) {
                    ((VideoListFragment) fragmentsByCategoryId.get(categoryIndexes.get(lastTabIndex).category.categoryId)).stopPlayback();
                }
            } else {
                ((VideoListFragment) fragmentsByCategoryId.get(categoryIndexes.get(lastTabIndex).category.categoryId)).stopPlayback();
            }

        }
    }

    ;

    /**
     * Only a current page that is a VideoListFragment is told to stop its detail page; any other
     * type is left alone.
     */
    public void pauseCurrentVideoFragment() {
        Fragment currentFrg = getCurrentFragment();
        if (currentFrg instanceof VideoListFragment) {
            ((VideoListFragment) currentFrg).stopDetailPage();
        }
    }

    /**
     * Goes only to the current page, with both flags true, so a CategoryFeedFragment there also
     * needs the activity's feedSelected to update.
     */
    public void refreshAllFragments() {
        notifyCurrentFragment(true, true);
    }

    //一段时间不操作底部tab栏后，出现导流双呼吸灯
    public void scheduleRedPointCheck() {
        if (getActivity() != null) {//不为空才初始化
            // A zero or negative delay turns the check off completely.
            if (messageDelay <= 0) {
                return;
            }
            // Any pending check is removed first, so repeated calls keep only the latest schedule;
            // the send time is stored in the global counter.
            tabHandler.removeMessages(TAB_ENABLE_REDPOINTS);//防止重复发送
            tabHandler.sendEmptyMessageDelayed(TAB_ENABLE_REDPOINTS, messageDelay);//发送延迟消息
            AppGlobals.counterX = System.currentTimeMillis();
        }
    }

    /**
     * The boolean is true exactly when position is 0, as passed by notifyTabSelected.
     */
    public interface TabSelectionListener {
        public void onTabSelected(boolean isRecommendTab, int position);
    }


}
