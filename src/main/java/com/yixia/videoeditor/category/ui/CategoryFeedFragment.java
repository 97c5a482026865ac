/*
 * Shows one category's feed as a pull-to-refresh list of two-column rows beneath an auto-scrolling
 * banner header, and routes taps on cards or banner items to the matching screen. loadPage fetches
 * a FeedResult, copies banner and header data into the FeedBannerController, and packs the flat
 * result into PODoubleFeed rows. onLoadResult then rebuilds the flat feedList, so a tapped cell's
 * tag (row*2 plus column) indexes its feed directly. getView binds each row through bindLeftItem
 * and bindRightItem, which split into live-room cards and ordinary cards. All tap paths share the
 * clickLocked flag, which is set before handleFeedClick and cleared on paths that open nothing or
 * in onResume; live-room taps log in through LoginPresenter and finish in yizhiboListener using
 * the stored currentScid.
 */
package com.yixia.videoeditor.category.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.plugin.live.FakeYZBLoader;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.api.result.FeedResult;
import com.yixia.videoeditor.base.common.helper.DeepLinkHandler;
import com.yixia.videoeditor.base.common.helper.LoginHelper;
import com.yixia.videoeditor.base.common.helper.ToastUtils;
import com.yixia.videoeditor.category.data.CategoryRepository;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.utils.DateUtils;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.detail.ui.VideoDetailActivity1;
import com.yixia.videoeditor.home.feed2.FeedViewHolder;
import com.yixia.videoeditor.home.ui.FeedBannerController;
import com.yixia.videoeditor.message.ui.CategoryActivity;
import com.yixia.videoeditor.my.ui.MyPage;
import com.yixia.videoeditor.po.PODoubleFeed;
import com.yixia.videoeditor.po.POFeed;
import com.yixia.videoeditor.share.utils.FeedUtils;
import com.yixia.videoeditor.ui.FragmentTabsActivity;
import com.yixia.videoeditor.ui.base.widget.PagePullFragment;
import com.yixia.videoeditor.ui.helper.EmoticonHelper;
import com.yixia.videoeditor.ui.helper.EventReporter;
import com.yixia.videoeditor.ui.find.FindCategoryActivity;
import com.yixia.videoeditor.ui.find.InternalBrowserActivity;
import com.yixia.videoeditor.ui.find.MasterRankingActivity;
import com.yixia.videoeditor.ui.find.TopicCollectionActivity;
import com.yixia.videoeditor.ui.find.topic.TopicActivity3;
import com.yixia.videoeditor.ui.reward.RewardDetailAvtivity2;
import com.yixia.videoeditor.ui.reward.RewardforSystemAvtivity;
import com.yixia.videoeditor.ui.view.listview.PullRefreshAndLoadMoreListView;
import com.yixia.videoeditor.ui.yizhibo.LoginPresenter;
import com.yixia.videoeditor.videoplay.utils.FeedViewHelper;
import com.yixia.widget.load.LoadingLayout;
import com.yixia.widget.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Each adapter item is one PODoubleFeed row holding two feeds, and implementing FeedClickListener
 * lets the banner controller hand its taps back through onFeedClick.
 */
public class CategoryFeedFragment extends PagePullFragment<PODoubleFeed> implements FeedBannerController.FeedClickListener {
    private static String TAG = "[FragmentFeed]";

    /**
     * Stays -1 until the arguments are read in onViewCreated. It is passed to the repository on
     * every load and to FeedBannerController, and -2 is the only value for which onLoadResult may
     * restart banner auto-scroll.
     */
    protected int categoryId = -1;
    protected String categoryTitle;

    /**
     * Set only through updateListFooter; refresh reads it together with userVisible to decide
     * whether to show the hot-recommend indicator on the tabs activity.
     */
    private boolean refreshing;

    /**
     * Drives the banner header. loadPage writes its feeds, title, topics and users, and
     * onLoadResult then calls refresh on it so the header shows the new data.
     */
    protected FeedBannerController adapter;

    /**
     * Created on the first showProgress call and reused after that; it is shown and dismissed
     * around the live-room login.
     */
    private ProgressDialog progressDialog2;

    private LayoutInflater inflater;
    private CategoryRepository dataSource;
    private FragmentTabsActivity tabsActivity;
    /**
     * Flat copy of the loaded rows in left-then-right order, rebuilt by flattenFeeds.
     * itemClickListener looks up cells here by the index stored in their tag, so it must stay in
     * step with items.
     */
    private List<POFeed> feedList;
    /**
     * Starts at 1 and is read in onLoadResult's auto-scroll check alongside categoryId.
     */
    private int page = 1;

    // 是否可见状态
    private boolean userVisible;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the base class's loader flag before the view exists, so it is already set when the
        // super call in onViewCreated runs.
        loaderEnabled = true;
        return inflater.inflate(R.layout.list_pull_and_down, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast throws ClassCastException for any other host; the reference is null-checked
        // before each setHotRecommendVisible call.
        tabsActivity = (FragmentTabsActivity) getActivity();

        dataSource = new CategoryRepository();
        inflater = LayoutInflater.from(getActivity());

        // On retry, reload when the network is up or when loaderDisabled is already set (loadPage
        // sets it once a page has returned feeds); otherwise keep showing the no-network state.
        loader.setRetryCallback(new LoadingLayout.LoadRetryCallback() {
            @Override
            public void onRetry() {
                if (NetworkUtils.isNetworkAvailable(VideoApplication.getInstance()) || loaderDisabled) {
                    reloadData(false);
                } else {
                    loader.showNoNetwork();
                }
            }
        });

        // The arguments are read before the controller is built because categoryId goes into its
        // constructor. Bundle.getInt returns 0 when the key is missing, so a bundle without
        // categoryId gives 0 rather than the -1 default.
        if (getArguments() != null) {
            categoryId = getArguments().getInt("categoryId");
            categoryTitle = getArguments().getString("categoryTitle");
        }
        // The header view is added before the first refresh, so the banner sits above the rows.
        // headerClickListener receives taps on banner items whose tag is a POFeed.
        adapter = new FeedBannerController(getContext(), categoryId, 2, this);
        adapter.setClickListener(headerClickListener);
        View headerView = adapter.createView();
        (((ListView) listView)).addHeaderView(headerView);
        refresh();
    }

    /**
     * Fetches one page for categoryId and packs the flat result into two-feed rows. It returns
     * null when the repository returns null, and an empty list when the result list is empty.
     */
    @Override
    protected List<PODoubleFeed> loadPage(int page, int size) throws Exception {
        List<PODoubleFeed> list = null;
        PODoubleFeed poDoubleFeed = null;
        PODoubleFeed.POFeedArr poFeedArr = null;

        // A null result is treated as a load error below and gives a null return. Banner feeds are
        // replaced only when the new banner list is non-empty, so an empty banner response keeps
        // the previous banners.
        FeedResult result = dataSource.loadLiveFeeds(categoryId, pageIndex);
        if (result != null && result.resultBanner.size() > 0) {
            adapter.feeds = result.resultBanner;
        }

        // Header title, topics and users are replaced only during a pull refresh, so loading later
        // pages leaves the header as it was.
        if (isRefreshing && result != null) {
            adapter.title = result.topName;
            adapter.topics = result.topics;
            adapter.users = result.topUsers;
        }

        // loaderDisabled is set once any page returns feeds and is not cleared here;
        // loaderErrorMode follows whether this fetch returned a result at all.
        if (result != null) {
            if (result.result.size() > 0) {
                loaderDisabled = true;
            }
            loaderErrorMode = false;
        } else {
            loaderErrorMode = true;
        }

        if (result != null) {
            list = new ArrayList<PODoubleFeed>();
            //设置ListView数据
            for (int i = 0; i < result.result.size(); i++) {

                // Each even index opens a new row and its POFeedArr. POFeedArr is an inner class,
                // so it needs the outer PODoubleFeed instance to create it.
                if (i % 2 == 0) {
                    poDoubleFeed = new PODoubleFeed();
                    poFeedArr = poDoubleFeed.new POFeedArr();
                }

                // Odd indexes fill the right slot and even indexes fill the left.
                if (i % 2 == 1) {
                    poFeedArr.poFeed2 = result.result.get(i);
                } else {
                    poFeedArr.poFeed1 = result.result.get(i);
                }

                // A row is appended when its right slot fills, so every odd index closes a pair;
                // for 4 feeds A, B, C, D this gives the rows (A,B) and (C,D).
                if (i != 0 && i % 2 == 1) {
                    poDoubleFeed.poFeedDoubleArr = poFeedArr;
                    list.add(poDoubleFeed);
                }

                // With an odd count the last feed never reaches an odd index, so its half-filled
                // row is added here. For 5 feeds the rows are (A,B), (C,D), (E,null); for 1 feed
                // the only row is (A,null). Both insert positions equal the list's end, so this is
                // always an append.
                if (i == result.result.size() - 1 && result.result.size() % 2 != 0) {
                    poDoubleFeed.poFeedDoubleArr = poFeedArr;
                    // 数量为奇数时，最后一个只放在左边
                    if (list != null && list.size() != 0) {
                        list.add(list.size(), poDoubleFeed);
                    } else {
                        list.add(0, poDoubleFeed);
                    }
                }
            }

        }

        return list;
    }

    /**
     * After each load it hides the hot-recommend indicator when the page is visible, shows or
     * hides the list by whether any rows came back, refreshes the banner, and rebuilds feedList
     * for tap lookups. When the fragment is detached, everything after the indicator step is
     * skipped and feedList keeps its old contents.
     */
    @Override
    protected void onLoadResult(List<PODoubleFeed> items, String title) {
        super.onLoadResult(items, title);
        // 完成刷新
        if (userVisible) {
            if (tabsActivity != null) {
                tabsActivity.setHotRecommendVisible(false);
            }
        }

        if (getActivity() != null && isAdded()) {
            // 如果有数据
            if (items != null && items.size() > 0) {
                listView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.GONE);
            }

            loadEnded = false;
            //刷新bannerView
            adapter.refresh();

            // Auto-scroll restarts here only when there is more than one banner feed, categoryId
            // is -2 and page is above 1. refresh stopped it before the load, and onResume also
            // restarts it.
            if (adapter != null && adapter.feeds != null && adapter.feeds.size() > 1 && categoryId == -2 && page > 1) {
                adapter.startAutoScroll();
            }

            // Runs after super.onLoadResult, so it copies whatever items holds once the base class
            // has handled this result.
            flattenFeeds();
        }
    }

    @Override
    protected void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Rebuilds feedList from items in row order, left feed then right, so a feed's index equals
     * row*2 + column. Example: the rows (A,B),(C,null) give [A,B,C]. The left cell of row 1
     * carries tag 2 and maps to C, while the empty right cell's tag 3 falls outside the list and
     * is ignored by itemClickListener. Null slots are skipped, which keeps indexes aligned only
     * when the missing feed is the final right slot.
     */
    private void flattenFeeds() {
        List<PODoubleFeed> items_real = items;
        POFeed poFeed1;
        POFeed poFeed2;

        // 排序规则是先显示最左边，再显示右边
        // 0 1
        // 2 3(list大小就是4) /2 = 2个元素

        if (feedList != null && feedList.size() > 0) {
            feedList.clear();
        }

        if (items_real != null) {
            for (int i = 0; i < items_real.size(); i++) {
                poFeed1 = items_real.get(i).poFeedDoubleArr.poFeed1;
                poFeed2 = items_real.get(i).poFeedDoubleArr.poFeed2;

                // On the first call the list is created, and the first row's feeds are inserted at
                // index 0 and at the end, which gives the same append order as the else branch.
                if (feedList == null) {
                    feedList = new ArrayList<>();

                    if (poFeed1 != null) {
                        feedList.add(0, poFeed1);
                    }


                    if (poFeed2 != null) {
                        feedList.add(feedList.size(), poFeed2);
                    }

                } else {
                    if (poFeed1 != null) {
                        feedList.add(feedList.size(), poFeed1);
                    }

                    if (poFeed2 != null) {
                        feedList.add(feedList.size(), poFeed2);
                    }
                }
            }
        }

    }


    /**
     * Stops banner auto-scroll while paused; any exception from the controller is swallowed so
     * pausing does not fail here.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (adapter != null) {
                adapter.stopAutoScroll();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Stops banner auto-scroll for the new load; onLoadResult or onResume start it again. The
     * hot-recommend indicator is shown only when updateListFooter set refreshing and the user can
     * see the fragment, and onLoadResult hides it again.
     */
    @Override
    public void refresh() {
        super.refresh();
        if (refreshing && userVisible) {
            if (tabsActivity != null) {
                tabsActivity.setHotRecommendVisible(true);
            }
        }
        if (adapter != null) {
            adapter.stopAutoScroll();
        }
    }


    /**
     * Each request for the next page also reports a feed-tab click event labelled with
     * categoryTitle.
     */
    @Override
    protected void loadNextPage() {
        super.loadNextPage();

        EventReporter.reportFeedTabClick(getActivity(), categoryTitle);
    }

    /**
     * 列表中视频被点击时的回调，供子类重写
     */
    protected void onFeedClicked(POFeed bean, int position) {

    }

    /**
     * Creates the dialog once with the operating message. It is shown only while the host activity
     * exists and is not finishing, so no dialog is raised on an activity that is going away.
     */
    protected void showProgress() {
        //显示一个progressDialog
        if (progressDialog2 == null) {
            progressDialog2 = new ProgressDialog(getActivity());
            progressDialog2.setMessage(getString(R.string.progessbar_toast_opeateing));
        }

        if (progressDialog2 != null) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                progressDialog2.show();

            }
        }
    }

    /**
     * Dismisses only when the dialog exists and is showing, so repeated calls, or calls made
     * before showProgress, do nothing.
     */
    protected void hideProgress() {
        if (progressDialog2 != null && progressDialog2.isShowing()) {
            progressDialog2.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Coming back to this fragment releases the tap lock, which stays set after a tap has
        // opened another screen, so taps work again when the user returns.
        clickLocked = false;
        try {
            if (adapter != null) {
                adapter.startAutoScroll();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Banner controller callback. It uses the same network check and lock as the header listener,
     * with position 0 and isHeader true, so channel items open the detail screen directly.
     */
    @Override
    public void onFeedClick(POFeed bean, int position) {
        if (bean != null) {
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                ToastUtils.showNetworkErrorToast();
            } else if (!clickLocked) {
                clickLocked = true;
                handleFeedClick(bean, 0, true);
            }
        }
    }

    // feed点击事件
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the flattened index set in getView (row*2 or row*2+1). An index past the
            // end of feedList, such as the empty right cell of an odd last row, is ignored without
            // touching the lock.
            int position = (Integer) v.getTag();
            int size = 0;
            if (feedList != null) {
                size = feedList.size();
            }
            // Unlike header taps, grid cells have no network check here. Any exception during
            // lookup or dispatch is printed and swallowed, which can leave clickLocked set until
            // onResume.
            try {
                POFeed bean = null;
                if (feedList != null && feedList.size() > 0) {
                    if (position < size) {
                        bean = feedList.get(position);
                        if (!clickLocked) {
                            clickLocked = true;
                            handleFeedClick(bean, position, false);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // 自动滚动的bannerView点击事件处理
    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only taps on views tagged with a POFeed are handled; other header views do nothing.
            if (v.getTag() != null) {
                if (v.getTag() instanceof POFeed) {
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        ToastUtils.showNetworkErrorToast();
                    } else if (!clickLocked) {
                        clickLocked = true;
                        handleFeedClick((POFeed) v.getTag(), 0, true);
                    }
                }
            }
        }
    };

    /**
     * Guards against double taps. Each tap path sets it before handleFeedClick, and it is cleared
     * when a branch opens nothing, when input is rejected, or in onResume. It is touched only from
     * click listeners and lifecycle callbacks, all on the UI thread.
     */
    boolean clickLocked = false;


    /**
     * Dispatches a tapped feed by its type string. Branches that start a screen leave clickLocked
     * set until onResume; branches that reject the feed clear it so the next tap is accepted.
     * isHeader separates banner taps, which open video details directly, from grid taps, which go
     * to onFeedClicked with the grid position.
     */
    private void handleFeedClick(POFeed bean, int position, boolean isHeader) {
        // A detached fragment or a null feed is rejected before any Intent is built, since
        // getActivity would be null.
        if (!isAdded() || getActivity() == null || bean == null) {
            clickLocked = false;
            return;
        }

        Intent intent = new Intent();

        POFeed feed = bean;

        // An empty or null type can match no branch, so the lock is released and nothing opens.
        if (feed != null && StringUtils.isEmpty(feed.type)) {
            clickLocked = false;
            return;
        }

        if (feed.type.equals("mouth_list")) {
            //口播大王
            startActivity(new Intent(getActivity(), MasterRankingActivity.class));
        } else if (feed.type.equals("local_url")) {
            //内部url处理
            Intent intentsl = new Intent(getActivity(), FragmentTabsActivity.class);
            // local_url hands the feed's url back to FragmentTabsActivity as ACTION_VIEW data, and
            // that activity interprets it.
            intentsl.setData(Uri.parse(feed.url));
            intentsl.setAction(Intent.ACTION_VIEW);
            startActivity(intentsl);
        } else if (feed.type.equals("out_url")) {
            // Only absolute http or https URLs are opened in an external viewer. https links get a
            // token appended through DeepLinkHandler first, plain http is opened unchanged, and
            // anything else only releases the lock.
            if (StringUtils.isNotEmpty(feed.url)
                    && (feed.url.startsWith("http://") || feed.url.startsWith("https://"))) {
                String url = feed.url;
                if (url.startsWith("https://")) {
                    url = DeepLinkHandler.appendToken(url);
                }
                Intent webviewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(webviewIntent);
            } else {
                clickLocked = false;
            }
        }

        else if (feed.type.equals("0")) {
            // Type 0 is a live room. currentScid is stored before login because yizhiboListener
            // reads it when the result arrives. With no network, or when checkLogin returns false,
            // the lock is released instead.
            currentScid = feed.liveBean.getScid();
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                ToastUtil.showShortSafe(getActivity(), getString(
                        R.string.cachevideo_networkerror));
                clickLocked = false;
            } else if (LoginHelper.checkLogin(getActivity())) {
                // The presenter and its listener are set up once; later live taps reuse it and
                // call login again.
                if (yizhiboController == null) {
                    yizhiboController = new LoginPresenter();
                    yizhiboController.setListener(yizhiboListener);
                }
                yizhiboController.login(null);
            } else {
                clickLocked = false;
            }
        }

        else if (feed.type.equals("room")) {
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                ToastUtil.showShortSafe(getActivity(), getString(
                        R.string.cachevideo_networkerror));
                clickLocked = false;
            } else {
                // room entries take feed.scid instead of the live bean's scid and otherwise follow
                // the same login path.
                currentScid = feed.scid;
                if (LoginHelper.checkLogin(getActivity())) {
                    if (yizhiboController == null) {
                        yizhiboController = new LoginPresenter();
                        yizhiboController.setListener(yizhiboListener);
                    }
                    yizhiboController.login(null);
                } else {
                    clickLocked = false;
                }
            }

        }

        else if (feed.type.equals("topic")) {
        if (feed.topic != null) {
            // Collection topics report the click, then open the collection screen with stpId and
            // the topic name. Other topics go through openTopic, which passes the topic's title
            // instead.
            if (feed.topic.isCollection) {
                EventReporter.reportTopicCollectionClick(getActivity());
                //活动入口
                intent.putExtra("stpId", feed.topic.stpid);
                intent.putExtra("stpName", feed.topic.topic);
                intent.setClass(getActivity(), TopicCollectionActivity.class);
                getActivity().startActivity(intent);
            } else {
                openTopic(bean);
            }
        } else {
            clickLocked = false;
        }
    }

        else if (feed.type.equals("user")) {
        if (feed.user != null) {
            intent.putExtra("suid", feed.user.suid);
            intent.setClass(getActivity(), MyPage.class);
            startActivity(intent);
        } else {
            clickLocked = false;
        }
    }

        else if (feed.type.equals("category")) {
        // Only a positive categoryId opens CategoryActivity; the id goes under
        // FindCategoryActivity's extra key.
        if (feed.categoryId > 0) {
            intent.putExtra(FindCategoryActivity.EXTRA_CATEGORY_ID, feed.categoryId);
            intent.setClass(getActivity(), CategoryActivity.class);
            startActivity(intent);
        }
    }

        else if (feed.type.equals("in_url")) {
        //应用内部网址
        if (StringUtils.isNotEmpty(feed.url)) {
            // in_url opens InternalBrowserActivity with the url and needRefresh set; an empty url
            // releases the lock.
            intent.putExtra("url", feed.url);
            intent.putExtra("needRefresh", true);
            intent.setClass(getActivity(), InternalBrowserActivity.class);
            startActivity(intent);
        } else {
            clickLocked = false;
        }
    }

        else if (feed.type.equals("channel") || feed.type.equals("forward")) {
        // 视频播放
        if (isHeader) {
            // Banner taps on a channel open VideoDetailActivity1 by the channel's scid. Grid taps
            // go to onFeedClicked with their flattened position, which does nothing unless a
            // subclass overrides it.
            if (feed != null && feed.channel != null) {
                VideoDetailActivity1.launchByScid(getActivity(), feed.channel.scid);
            }
        } else {
            onFeedClicked(feed, position);
        }
    }

        else if (feed.type.equals("sub_topic")) {
        openTopic(bean);
    }

        else if (feed.type.equals("reward_list")) {
        //打赏列表
        intent.setClass(getActivity(), RewardforSystemAvtivity.class);
        startActivity(intent);
    }

        else if (feed.type.equals("reward")) {
        //打赏详情
        if (StringUtils.isNotEmpty(feed.rewardId)) {
            // A fresh Intent for RewardDetailAvtivity2 replaces the shared one, and it is opened
            // only when rewardId is non-empty.
            intent = new Intent(getActivity(), RewardDetailAvtivity2.class);
            intent.putExtra("rewardID", feed.rewardId);
            startActivity(intent);
        }
    }

        else {
            // Unknown types open nothing, so the lock is released.
            clickLocked = false;
        }
    }

    /**
     * Opens TopicActivity3 with the topic's stpid and title. A feed without a topic releases the
     * lock, which matters because every caller has set it beforehand.
     */
    private void openTopic(POFeed feed) {
        if (feed != null && feed.topic != null) {
            Intent intent = new Intent();
            intent.putExtra("stpId", feed.topic.stpid);
            intent.putExtra("stpName", feed.topic.title);
            intent.setClass(getActivity(), TopicActivity3.class);
            startActivity(intent);
        } else {
            clickLocked = false;
        }
    }


    /**
     * Binds one row of two cells. Each cell's tag is its index in feedList, row*2 for the left and
     * row*2+1 for the right, so itemClickListener can map a tap back to its feed; for row 3 the
     * tags are 6 and 7. Listeners and colours are reapplied on every bind because convertView may
     * be recycled from another row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LiveItemHolder holder;

        // A recycled view already carries its LiveItemHolder as its tag, so only new views are
        // inflated and wrapped.
        if (convertView == null && inflater != null) {
            //加载一个XML的布局文件作为一个View对象
            convertView = inflater.inflate(R.layout.catetory_livelist_item, null);
            holder = new LiveItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LiveItemHolder) convertView.getTag();
        }

        PODoubleFeed poDoubleFeed = getItem(position);

        // The loop runs the left binder for i = 0 and the right binder for i = 1; index is the
        // same flattened index as the tags.
        for (int i = 0; i < 2; i++) {
            int index = position * 2 + i;

            holder.smallItem.setTag(position * 2);
            holder.smallItemRight.setTag(position * 2 + 1);

            switch (i) {
                case 0:
                    bindLeftItem(poDoubleFeed.poFeedDoubleArr.poFeed1, position, index, holder);
                    break;
                case 1:
                    bindRightItem(poDoubleFeed.poFeedDoubleArr.poFeed2, position, index, holder);
                    break;
                default:
                    break;
            }
        }
        //设置左右两边的点击事件
        holder.smallItem.setOnClickListener(itemClickListener);
        holder.smallItemRight.setOnClickListener(itemClickListener);
        FeedUtils.setItemViewColor(holder);
        FeedUtils.setItemViewColor2(holder);
        return convertView;
    }

    /**
     * Fills the left cell's live-room badge and counters. bindLiveCard receives width and height
     * 0, no like state, and the live bean's bgm as the cover image. A status of 10 shows the live
     * label with the online count; any other status shows the play-again label with total views. A
     * zero count hides both text views and shows noPeopleIcon instead, and every branch sets all
     * three views so a recycled row carries no stale state.
     */
    protected void bindLiveStatus(POFeed bean, int position, int index, LiveItemHolder holder) {
        holder.iconLayout.setVisibility(View.VISIBLE);
        bindLiveCard(holder, bean.liveBean.getAvatar(), bean.liveBean.getYtypevt(),
                true, bean.liveBean.getTitle(), bean.liveBean.getNickname(), (int) bean.liveBean.getPraise_count(),
                false, bean.liveBean.getBgm(), 0, 0, "");
        long status = bean.liveBean.getStatus();
        long views = bean.liveBean.getViews();
        int onlinePerson = bean.liveBean.getOnline();
        if (status == 10) {
            holder.liveStateText.setBackground(getResources().getDrawable(R.drawable.live_state_back));
            holder.liveStateText.setText(getResources().getString(R.string.live));
            //位置的设置直播中
            Drawable drawable = getResources().getDrawable(R.drawable.live_state_head);
            // 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.sceneText.setCompoundDrawables(drawable, null, null, null);
            if (onlinePerson > 0) {
                holder.sceneText.setVisibility(View.VISIBLE);
                holder.liveStateText.setVisibility(View.VISIBLE);
                holder.sceneText.setText(StringUtils.parseCount(Long.valueOf(onlinePerson + "")));
                holder.noPeopleIcon.setVisibility(View.GONE);
            } else {
                holder.noPeopleIcon.setVisibility(View.VISIBLE);
                holder.noPeopleIcon.setBackground(getResources().getDrawable(R.drawable.live_state));
                holder.sceneText.setVisibility(View.GONE);
                holder.sceneText.setText("");
                holder.liveStateText.setVisibility(View.GONE);
            }

        } else {
            //位置的设置直播再次播放
            Drawable drawable = getResources().getDrawable(R.drawable.live_play_again_head);
            // 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.sceneText.setCompoundDrawables(drawable, null, null, null);
            holder.liveStateText.setVisibility(View.VISIBLE);
            holder.liveStateText.setBackground(getResources().getDrawable(R.drawable.live_play_again));
            holder.liveStateText.setText(getResources().getString(R.string.play_again));
            if (views > 0) {
                holder.sceneText.setVisibility(View.VISIBLE);
                holder.liveStateText.setVisibility(View.VISIBLE);
                holder.sceneText.setText(StringUtils.parseCount(Long.valueOf(views + "")));
                holder.noPeopleIcon.setVisibility(View.GONE);
            } else {
                holder.noPeopleIcon.setVisibility(View.VISIBLE);
                holder.noPeopleIcon.setBackground(getResources().getDrawable(R.drawable.live_state_views));
                holder.sceneText.setVisibility(View.GONE);
                holder.sceneText.setText("");
                holder.liveStateText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Right-cell copy of bindLiveStatus that writes to the views ending in 2 and Right. It also
     * makes likeCountRight visible, which the left version does not do.
     */
    protected void bindRightLiveStatus(POFeed bean, int position, int index, LiveItemHolder holder) {
        holder.likeCountRight.setVisibility(View.VISIBLE);
        holder.iconLayoutRight.setVisibility(View.VISIBLE);

        bindRightLiveCard(holder, bean.liveBean.getAvatar(), bean.liveBean.getYtypevt(),
                true, bean.liveBean.getTitle(), bean.liveBean.getNickname(), (int) bean.liveBean.getPraise_count(),
                false, bean.liveBean.getBgm(), 0, 0, "");
        long status = bean.liveBean.getStatus();
        long views = bean.liveBean.getViews();
        int onlinePerson = bean.liveBean.getOnline();
        if (status == 10) {
            holder.liveStateText2.setBackground(getResources().getDrawable(R.drawable.live_state_back));
            holder.liveStateText2.setText(getResources().getString(R.string.live));
            //位置的设置直播中
            Drawable drawable = getResources().getDrawable(R.drawable.live_state_head);
            // 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.sceneText2.setCompoundDrawables(drawable, null, null, null);
            if (onlinePerson > 0) {
                holder.sceneText2.setVisibility(View.VISIBLE);
                holder.liveStateText2.setVisibility(View.VISIBLE);
                holder.sceneText2.setText(StringUtils.parseCount(Long.valueOf(onlinePerson + "")));
                holder.noPeopleIcon2.setVisibility(View.GONE);
            } else {
                holder.noPeopleIcon2.setVisibility(View.VISIBLE);
                holder.noPeopleIcon2.setBackground(getResources().getDrawable(R.drawable.live_state));
                holder.sceneText2.setVisibility(View.GONE);
                holder.sceneText2.setText("");
                holder.liveStateText2.setVisibility(View.GONE);
            }

        } else {
            //位置的设置直播再次播放
            Drawable drawable = getResources().getDrawable(R.drawable.live_play_again_head);
            // 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.sceneText2.setCompoundDrawables(drawable, null, null, null);
            holder.liveStateText2.setVisibility(View.VISIBLE);
            holder.liveStateText2.setBackground(getResources().getDrawable(R.drawable.live_play_again));
            holder.liveStateText2.setText(getResources().getString(R.string.play_again));
            if (views > 0) {
                holder.sceneText2.setVisibility(View.VISIBLE);
                holder.liveStateText2.setVisibility(View.VISIBLE);
                holder.sceneText2.setText(StringUtils.parseCount(Long.valueOf(views + "")));
                holder.noPeopleIcon2.setVisibility(View.GONE);
            } else {
                holder.noPeopleIcon2.setVisibility(View.VISIBLE);
                holder.noPeopleIcon2.setBackground(getResources().getDrawable(R.drawable.live_state_views));
                holder.sceneText2.setVisibility(View.GONE);
                holder.sceneText2.setText("");
                holder.liveStateText2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds the left cell. The title and corner icon are set first; then type 0 gets the live-room
     * layout and every other type gets the ordinary card layout, with the other layout hidden so a
     * recycled cell shows only one. It returns early when detached or when the feed is null,
     * leaving the cell's previous content in place.
     */
    protected void bindLeftItem(POFeed feedBean, int position, int index, LiveItemHolder holder) {
        if (getActivity() == null || feedBean == null || holder == null) {
            return;
        }

        FeedViewHelper.setCornerIcon(holder.recommendIcon, feedBean.sign);
        holder.cover.setVisibility(View.VISIBLE);
        holder.desText.setVisibility(View.VISIBLE);
        holder.desText.setText(feedBean.title);
        //设置封面的大小
        FeedViewHelper.resizeAvatarSquare(getActivity(), holder.cover, 480, 480);

        if (feedBean.type.equals("0")) {
            //直播间模式
            holder.iconLayout.setVisibility(View.VISIBLE);
            holder.liveStatusView.setVisibility(View.VISIBLE);

            holder.adRootLayout.setVisibility(View.GONE);
            bindLiveStatus(feedBean, position, index, holder);
        } else {
            holder.iconLayout.setVisibility(View.GONE);
            holder.liveStatusView.setVisibility(View.GONE);
            holder.adRootLayout.setVisibility(View.VISIBLE);

            bindLeftCard(feedBean.type, holder, feedBean);
        }

    }

    /**
     * Binds the right cell like bindLeftItem. A null feed, as in the last row of an odd count,
     * makes the cell INVISIBLE so it keeps its space and the left cell keeps its width. A non-null
     * feed makes the cell visible again, undoing that state on recycled rows.
     */
    protected void bindRightItem(POFeed feedBean, int position, int index, LiveItemHolder holder) {
        if (getActivity() == null || feedBean == null || holder == null) {
            if (holder != null && feedBean == null) {
                holder.smallItemRight.setVisibility(View.INVISIBLE);
            }
            return;
        }
        holder.smallItemRight.setVisibility(View.VISIBLE);

        FeedViewHelper.setCornerIcon(holder.recommendIconRight, feedBean.sign);
        holder.coverRight.setVisibility(View.VISIBLE);
        holder.desTextRight.setVisibility(View.VISIBLE);
        holder.desTextRight.setText(feedBean.title);
        //设置封面的大小
        FeedViewHelper.resizeAvatarSquare(getActivity(), holder.coverRight, 480, 480);

        if (feedBean.type.equals("0")) {
            //直播间模式
            holder.iconLayoutRight.setVisibility(View.VISIBLE);
            holder.liveStatusView2.setVisibility(View.VISIBLE);

            holder.adRootLayoutRight.setVisibility(View.GONE);
            bindRightLiveStatus(feedBean, position, index, holder);
        } else {
            holder.iconLayoutRight.setVisibility(View.GONE);
            holder.liveStatusView2.setVisibility(View.GONE);
            holder.adRootLayoutRight.setVisibility(View.VISIBLE);

            bindRightCard(feedBean.type, holder, feedBean);
        }
    }

    /**
     * Writes the reward's remaining time into adRightWord by the unit that
     * DateUtils.toDurationParts returns. Units 0 to 3 use the day, hour, minute and second strings
     * with time.text as the argument, 4 shows the ended status, and any other unit leaves the
     * previous text.
     */
    private void setRewardTimeLeft(FeedViewHolder holder, long timestamp) {
        DateUtils.RelativeTime time = DateUtils.toDurationParts(timestamp);
        switch (time.unit) {
            case 0:
                holder.adRightWord.setText(getActivity().getResources().getString(R.string.reward_over_time_day, time.text));
                break;
            case 1:
                holder.adRightWord.setText(getActivity().getResources().getString(R.string.reward_over_time_hour, time.text));
                break;
            case 2:
                holder.adRightWord.setText(getActivity().getResources().getString(R.string.reward_over_time_minute, time.text));
                break;
            case 3:
                holder.adRightWord.setText(getActivity().getResources().getString(R.string.reward_over_time_second, time.text));
                break;
            case 4:
                holder.adRightWord.setText(getText(R.string.reward_status_end));
                break;
            default:
                break;
        }

    }

    /**
     * Same unit mapping as setRewardTimeLeft, written to the right cell's adRightWordRight.
     */
    private void setRewardTimeRight(FeedViewHolder holder, long timestamp) {
        DateUtils.RelativeTime time = DateUtils.toDurationParts(timestamp);
        switch (time.unit) {
            case 0:
                holder.adRightWordRight.setText(getActivity().getResources().getString(R.string.reward_over_time_day, time.text));
                break;
            case 1:
                holder.adRightWordRight.setText(getActivity().getResources().getString(R.string.reward_over_time_hour, time.text));
                break;
            case 2:
                holder.adRightWordRight.setText(getActivity().getResources().getString(R.string.reward_over_time_minute, time.text));
                break;
            case 3:
                holder.adRightWordRight.setText(getActivity().getResources().getString(R.string.reward_over_time_second, time.text));
                break;
            case 4:
                holder.adRightWordRight.setText(getText(R.string.reward_status_end));
                break;
            default:
                break;
        }

    }

    /**
     * Fills an ordinary, non-live left card. The cover uses feed.gif first, then an img ending in
     * .gif, and otherwise shows img as a still image; if neither is set, the cover keeps what the
     * recycled view last showed. The text rows are then set by type (reward, topic or sub_topic,
     * link types, everything else), and the ad label overrides the right word when isad is 1.
     */
    private void bindLeftCard(String type, FeedViewHolder holder, POFeed feed) {
        //与视频关联的卡片样式
        String gifUrl = "";

        //显示封面播放动图
        if (StringUtils.isNotEmpty(feed.gif)) {
            gifUrl = feed.gif;
        } else if (StringUtils.isNotEmpty(feed.img) && feed.img.endsWith(".gif")) {
            gifUrl = feed.img;
        }

        if (StringUtils.isNotEmpty(gifUrl)) {
            loadGif(holder.cover, gifUrl);
        } else {
            if (StringUtils.isNotEmpty(feed.img)) {
                //如果存在图片
                ImageLoader.displayImage(holder.cover,
                        Uri.parse(feed.img));
            }
        }

        // Both text views are made visible first because the link and default branches set
        // adRightWord to GONE, and a recycled view would otherwise keep that.
        holder.adTopicText.setVisibility(View.VISIBLE);
        holder.adRightWord.setVisibility(View.VISIBLE);

        if (type.equals("reward")) {
            //打赏视频以及类型
            holder.adTopicText.setTextColor(getActivity().getResources().getColor(R.color.color_topic_reward));
            // The price is parsed as a double and truncated toward zero, so "12.9" shows as 12.
            int rewardPrice = (int) Double.valueOf(feed.rewardPrice).doubleValue();
            holder.adTopicText.setTextSize(13);
            holder.adTopicText.setText(getActivity().getResources().getString(R.string.channel_reward, rewardPrice + ""));
            setRewardTimeLeft(holder, feed.rewardFinishTime);

            // The background is cleared after the remaining time is written. For ads, the ad label
            // and gray background then replace the time.
            holder.adRightWord.setBackground(null);
            if (feed.isad == 1) {//是广告
                holder.adRightWord.setText(getActivity().getResources().getString(R.string.adver));
                holder.adRightWord.setBackground(getActivity().getResources().getDrawable(R.drawable.topic_btn_gray));
            }
        }
        //话题
        else if (type.equals("topic") || type.equals("sub_topic")) {
            String topicContent = feed.topic.topic;

            if (StringUtils.isNotEmpty(feed.topic.topic)) {
                int topicLength = topicContent.length();

                // Topics of 9 or more characters keep the first 4 and the last 3 around an
                // ellipsis; for example "abcdefghij" (10) becomes "abcd...hij", while an
                // 8-character topic is shown whole.
                if (topicLength >= 9) {
                    topicContent = topicContent.substring(0, 4) + "..."
                            + topicContent.substring(topicLength - 3, topicLength);
                    holder.adTopicText.setText(topicContent);
                } else {
                    holder.adTopicText.setText(topicContent);
                }

                holder.adTopicText.setTextColor(getActivity().getResources().getColor(R.color.color_topic));
                // 显示话题下的视频数
                holder.adRightWord.setText(getActivity().getResources().getString(R.string.reward_video_size,
                        StringUtils.parseCount(feed.topic.channelCount)));
                holder.adRightWord.setBackground(null);
                holder.adTopicText.setTextSize(13);

            }
            // The ad check runs after the topic text, so the ad label wins over the video count.
            // When the topic name is empty, the right word is rewritten only for ads.
            if (feed.isad == 1) {//是广告
                holder.adRightWord.setText(getActivity().getResources().getString(R.string.adver));
                holder.adRightWord.setBackground(getActivity().getResources().getDrawable(R.drawable.topic_btn_gray));
            }
        } else if (type.equals("in_url") || type.equals("out_url")) {
            //外链 跳转到web浏览器
            //内链 跳转到内部浏览器
            if (feed.isad == 1) {//是广告
                holder.adRightWord.setText(getActivity().getResources().getString(R.string.adver));
                holder.adRightWord.setBackground(getActivity().getResources().getDrawable(R.drawable.topic_btn_gray));
            } else {
                holder.adRightWord.setVisibility(View.GONE);
            }
            // Link cards hide the subtitle and show f_title in the smaller secondary style; the
            // right word appears only as an ad label.
            holder.subtitleText.setVisibility(View.GONE);
            holder.adTopicText.setText(feed.f_title);
            holder.adTopicText.setTextSize(11);
            holder.adTopicText.setTextColor(getActivity().getResources().getColor(R.color.second_text_color));
        } else {
            if (feed.isad == 1) {//是广告
                holder.adRightWord.setText(getActivity().getResources().getString(R.string.adver));
                holder.adRightWord.setBackground(getActivity().getResources().getDrawable(R.drawable.topic_btn_gray));
            } else {
                holder.adRightWord.setVisibility(View.GONE);
            }
            holder.subtitleText.setVisibility(View.GONE);
            holder.adTopicText.setText(feed.f_title);
            holder.adTopicText.setTextSize(11);
            holder.adTopicText.setTextColor(getActivity().getResources().getColor(R.color.second_text_color));
        }
    }

    /**
     * Right-cell copy of bindLeftCard; the same cover, reward, topic, link and ad rules apply to
     * the views ending in Right.
     */
    private void bindRightCard(String type, FeedViewHolder holder, POFeed feed) {
        //与视频关联的卡片样式
        String gifUrl = "";

        //显示封面播放动图
        if (StringUtils.isNotEmpty(feed.gif)) {
            gifUrl = feed.gif;
        } else if (StringUtils.isNotEmpty(feed.img) && feed.img.endsWith(".gif")) {
            gifUrl = feed.img;
        }

        if (StringUtils.isNotEmpty(gifUrl)) {
            loadGif(holder.coverRight, gifUrl);
        } else {
            if (StringUtils.isNotEmpty(feed.img)) {
                //如果存在图片
                ImageLoader.displayImage(holder.coverRight,
                        Uri.parse(feed.img));
            }
        }

        holder.adTopicTextRight.setVisibility(View.VISIBLE);
        holder.adRightWordRight.setVisibility(View.VISIBLE);

        if (type.equals("reward")) {
            //打赏视频以及类型
            holder.adTopicTextRight.setTextColor(getActivity().getResources().getColor(R.color.color_topic_reward));
            int rewardPrice = (int) Double.valueOf(feed.rewardPrice).doubleValue();
            holder.adTopicTextRight.setTextSize(13);
            holder.adTopicTextRight.setText(getActivity().getResources().getString(R.string.channel_reward, rewardPrice + ""));
            setRewardTimeRight(holder, feed.rewardFinishTime);

            holder.adRightWordRight.setBackground(null);
            if (feed.isad == 1) {//是广告
                holder.adRightWordRight.setText(getActivity().getResources().getString(R.string.adver));
                holder.adRightWordRight.setBackground(getActivity().getResources().getDrawable(R.drawable.topic_btn_gray));
            }
        }
        //话题
        else if (type.equals("topic") || type.equals("sub_topic")) {
            String topicContent = feed.topic.topic;

            if (StringUtils.isNotEmpty(feed.topic.topic)) {
                int topicLength = topicContent.length();

                // Same 4-plus-3 truncation as the left card, so a 9-character topic becomes its
                // first 4 characters, "...", and its last 3.
                if (topicLength >= 9) {
                    topicContent = topicContent.substring(0, 4) + "..."
                            + topicContent.substring(topicLength - 3, topicLength);
                    holder.adTopicTextRight.setText(topicContent);
                } else {
                    holder.adTopicTextRight.setText(topicContent);
                }

                holder.adTopicTextRight.setTextColor(getActivity().getResources().getColor(R.color.color_topic));
                // 显示话题下的视频数
                holder.adRightWordRight.setText(getActivity().getResources().getString(R.string.reward_video_size,
                        StringUtils.parseCount(feed.topic.channelCount)));
                holder.adRightWordRight.setBackground(null);
                holder.adTopicTextRight.setTextSize(13);
            }

            if (feed.isad == 1) {//是广告
                holder.adRightWordRight.setText(getActivity().getResources().getString(R.string.adver));
                holder.adRightWordRight.setBackground(getActivity().getResources().getDrawable(R.drawable.topic_btn_gray));
            }
        } else if (type.equals("in_url") || type.equals("out_url")) {
            //外链 跳转到web浏览器
            //内链 跳转到内部浏览器
            if (feed.isad == 1) {//是广告
                holder.adRightWordRight.setText(getActivity().getResources().getString(R.string.adver));
                holder.adRightWordRight.setBackground(getActivity().getResources().getDrawable(R.drawable.topic_btn_gray));
            } else {
                holder.adRightWordRight.setVisibility(View.GONE);
            }
            holder.subtitleTextRight.setVisibility(View.GONE);
            holder.adTopicTextRight.setText(feed.f_title);
            holder.adTopicTextRight.setTextSize(11);
            holder.adTopicTextRight.setTextColor(getActivity().getResources().getColor(R.color.second_text_color));
        } else {
            if (feed.isad == 1) {//是广告
                holder.adRightWordRight.setText(getActivity().getResources().getString(R.string.adver));
                holder.adRightWordRight.setBackground(getActivity().getResources().getDrawable(R.drawable.topic_btn_gray));
            } else {
                holder.adRightWordRight.setVisibility(View.GONE);
            }
            holder.subtitleTextRight.setVisibility(View.GONE);
            holder.adTopicTextRight.setText(feed.f_title);
            holder.adTopicTextRight.setTextSize(11);
            holder.adTopicTextRight.setTextColor(getActivity().getResources().getColor(R.color.second_text_color));
        }
    }


    // 加载网络动态图
    private void loadGif(SimpleDraweeView draweeView, String imageUrl) {
        // Does nothing for an empty URL. Only a URL ending in .gif gets a Fresco controller with
        // auto-played animation, reusing the view's old controller. Any other URL, such as a
        // non-.gif feed.gif value, goes through ImageLoader as a still image.
        if (StringUtils.isNotEmpty(imageUrl)) {
            draweeView.setVisibility(View.VISIBLE);
            if (imageUrl.endsWith(".gif")) {
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse(imageUrl))
                        .setAutoPlayAnimations(true)
                        .setOldController(draweeView.getController())
                        .build();
                draweeView.setController(controller);
            } else {
                ImageLoader.displayImage(draweeView, ImageLoader.parseUri(imageUrl));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Fills the left cell's live card: verified badge, 72 by 72 avatar, title with emoticon spans,
     * nickname, cover and like count. An empty title falls back to the fixed 视频直播 text, a
     * non-empty scenePic replaces the cover, and a like count of zero or below shows no number. It
     * returns early with no context or holder.
     */
    public void bindLiveCard(FeedViewHolder holder, String avatar, int ytypevt, boolean v, String topic, String nickname,
                             int zancount, boolean iszaned, String scenePic, int width, int height, String sceneName) {

        if (getContext() == null || holder == null) {
            return;
        }

        FeedViewHelper.setVerifiedBadge(holder.vBadge, ytypevt, v);

        if (StringUtils.isNotEmpty(avatar)) {
            holder.icon.setVisibility(View.VISIBLE);
            ImageLoader.displayImageSized(holder.icon, Uri.parse(avatar), 72, 72);
        }

        String title = FeedViewHelper.buildTruncatedText(true, sceneName, topic);

        holder.desText.setText(StringUtils.isNotEmpty(title) ? EmoticonHelper.addEmoticonSpans(getContext(), title) : "视频直播");
        holder.desText.setVisibility(View.VISIBLE);

        //设置封面的大小
        FeedViewHelper.resizeAvatarSquare(getContext(), holder.cover, width, height);

        if (StringUtils.isNotEmpty(nickname)) {
            holder.nicknameText.setVisibility(View.VISIBLE);
            holder.nicknameText.setText(nickname);
        } else {
            holder.nicknameText.setVisibility(View.GONE);
        }
        if (StringUtils.isNotEmpty(scenePic)) {
            ImageLoader.displayImage(holder.cover, Uri.parse(scenePic));
        }

        // The like icon depends on iszaned; bindLiveStatus and bindRightLiveStatus both pass
        // false, so they show the default icon.
        int res = iszaned ? R.drawable.new_feed_like_clicked
                : R.drawable.new_feed_like_default;

        holder.likeCountText.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
        holder.likeCountText.setText(zancount > 0 ? StringUtils.parseCount(zancount) : "");

    }


    /**
     * Right-cell counterpart of bindLiveCard. It loads the avatar without the 72 by 72 size and
     * writes to the views ending in Right.
     */
    public void bindRightLiveCard(FeedViewHolder holder, String avatar, int ytypevt, boolean v, String topic, String nickname,
                                  int zancount, boolean iszaned, String scenePic, int width, int height, String sceneName) {

        if (getContext() == null || holder == null) {
            return;
        }

        FeedViewHelper.setVerifiedBadge(holder.vBadgeRight, ytypevt, v);

        if (StringUtils.isNotEmpty(avatar)) {
            holder.iconRight.setVisibility(View.VISIBLE);
            ImageLoader.displayImage(holder.iconRight, Uri.parse(avatar));
        }

        String title = FeedViewHelper.buildTruncatedText(true, sceneName, topic);

        holder.desTextRight.setText(StringUtils.isNotEmpty(title) ? EmoticonHelper.addEmoticonSpans(getContext(),
                title) : "视频直播");
        holder.desTextRight.setVisibility(View.VISIBLE);

        //设置封面的大小
        FeedViewHelper.resizeAvatarSquare(getContext(), holder.coverRight, width, height);

        if (StringUtils.isNotEmpty(nickname)) {
            holder.nicknameTextRight.setVisibility(View.VISIBLE);
            holder.nicknameTextRight.setText(nickname);
        } else {
            holder.nicknameTextRight.setVisibility(View.GONE);
        }
        if (StringUtils.isNotEmpty(scenePic)) {
            ImageLoader.displayImage(holder.coverRight, Uri.parse(scenePic));
        }

        int res = iszaned ? R.drawable.new_feed_like_clicked
                : R.drawable.new_feed_like_default;

        holder.likeCountRight.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
        holder.likeCountRight.setText(zancount > 0 ? StringUtils.parseCount(zancount) : "");

    }


    /**
     * Scrolls to the top, starts the list's pull-refresh animation and reloads. refreshing is
     * stored first because refresh reads it to decide on the hot-recommend indicator. The list
     * view must be a PullRefreshAndLoadMoreListView, or the cast throws.
     */
    public void updateListFooter(boolean refreshing) {
        this.refreshing = refreshing;
        // 回到第一行并重新刷新
        this.listView.setSelection(0);
        ((PullRefreshAndLoadMoreListView) this.listView).startRefresh();
        this.refresh();
    }

    /**
     * Tracks whether the user can see this page. When the page becomes hidden, the hot-recommend
     * indicator is cleared here, since refresh and onLoadResult act on it only while userVisible
     * is true.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;
        if (!isVisibleToUser && tabsActivity != null) {
            tabsActivity.setHotRecommendVisible(false);
        }
    }

    /**
     * Adds the live-status views for both cells to FeedViewHolder; fields ending in 2 belong to
     * the right cell. One holder is created per inflated row and stored as that row view's tag.
     */
    public static class LiveItemHolder extends FeedViewHolder {
        public View liveStatusView;
        public TextView liveStateText;
        public TextView sceneText;
        public ImageView noPeopleIcon;


        public View liveStatusView2;
        public TextView liveStateText2;
        public TextView sceneText2;
        public ImageView noPeopleIcon2;


        public LiveItemHolder(View view) {
            super(view);

            liveStatusView = view.findViewById(R.id.live_status);
            liveStateText = (TextView) view.findViewById(R.id.live_state_tv);
            sceneText = (TextView) view.findViewById(R.id.scene_tv);
            noPeopleIcon = (ImageView) view.findViewById(R.id.live_no_people_look_iv);

            liveStatusView2 = view.findViewById(R.id.live_status2);
            liveStateText2 = (TextView) view.findViewById(R.id.live_state_tv2);
            sceneText2 = (TextView) view.findViewById(R.id.scene_tv2);
            noPeopleIcon2 = (ImageView) view.findViewById(R.id.live_no_people_look_iv2);
        }
    }
    /**
     * Created on the first live-room tap and reused afterwards; its listener reports login
     * progress and the result back to this fragment.
     */
    private LoginPresenter yizhiboController;
    /**
     * scid of the last tapped live entry. handleFeedClick sets it before login starts, and
     * onLoginResult reads it.
     */
    private String currentScid;
    /**
     * Shows the progress dialog while the login runs and, on success, opens the live player for
     * currentScid; a failed login does nothing further here.
     */
    private LoginPresenter.LoginListener yizhiboListener = new LoginPresenter.LoginListener() {
        @Override
        public void onLoginStart() {
            showProgress();
        }

        @Override
        public void onLoginFinish() {
            hideProgress();
        }

        @Override
        public void onNoUser() {
            // onLoginFinish is reused so the dialog is dismissed before the error toast appears.
            onLoginFinish();
            ToastUtil.showShortSafe(getActivity(), "miaoPaiUserBeanErr");
        }

        @Override
        public void onLoginResult(boolean loginSucc, String errorCode, Object bean) {
            if (loginSucc) {
                // The stored setting boolean, false when absent, is passed straight through as the
                // player flag; both branches use the same scid.
                if (PreferenceUtils.getBoolean(getActivity(), "setting",
                        "isBindWeibowangka", false) == true) {
                    FakeYZBLoader.jmpToYZBVideoPlay(getActivity(), true, currentScid);
                }else {
                    FakeYZBLoader.jmpToYZBVideoPlay(getActivity(), false, currentScid);
                }
            }
        }
    };


}
