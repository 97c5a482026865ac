/*
 * Hosts the find-people tabs. A background TabLoadTask fetches friend tabs and puts a local tab
 * titled with the feed string in front of them. Back on the UI thread it builds a PeopleTabAdapter
 * for the ViewPager and binds the tab strip to it. The activity answers the strip's title and
 * count queries from tabList, so tabList must be filled before the strip is bound. Page 0 shows
 * FindPeopleHomeFragment and every later page shows a FindPeopleFragment for that tab's id, while
 * loading, retry and no-data views are toggled around the load.
 */
package com.yixia.videoeditor.ui.find.people.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.commom.os.ThreadTask;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.discovery.api.DiscoveryApi;
import com.yixia.videoeditor.base.common.helper.ToastUtils;
import com.yixia.videoeditor.po.POFriendTab;
import com.yixia.videoeditor.recorder.view.FindPeoPleTabStrip;
import com.yixia.videoeditor.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Find people Activity
 *
 */
public class FindPeopleAvtivity extends BaseActivity implements FindPeoPleTabStrip.TabStripListener {
    private ViewPager viewPager;
    private FindPeoPleTabStrip tabStrip;
    private RelativeLayout noDataLayout;
    private RelativeLayout loadingLayout;
    private TextView friendNoDataText;
    private List<POFriendTab> tabList;
    private PeopleTabAdapter pagerAdapter;

    /**
     * on activity create
     *
     * @param savedState saved instance
     */
    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_findprople);
        setSwipeBackEnabled(false);
        initViews();
        // isNetworkConnected also shows a network-error toast when offline, so a start with no
        // connection toasts once and shows the retry text.
        if (isNetworkConnected()) {
            loadingLayout.setVisibility(View.VISIBLE);
            friendNoDataText.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.GONE);
            friendNoDataText.setVisibility(View.VISIBLE);
        }
        // Runs whether or not the network is up, and loadTabs makes the loading view visible
        // again.
        loadTabs();
        pageStart(this, 354);
    }

    @Override
    public void onResume() {
        super.onResume();
        pageResume(354);
    }

    /**
     * init views
     */
    private void initViews() {
        titleText.setText(R.string.findpeople);
        tabStrip = findViewById(R.id.tab_catory);
        viewPager = findViewById(R.id.viewpager_layout);
        noDataLayout = findViewById(R.id.no_data_rl);
        loadingLayout = findViewById(R.id.loading);
        friendNoDataText = findViewById(R.id.friend_no_data);
        friendNoDataText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reloads only when connected; otherwise isNetworkConnected just toasts and the
                // retry text stays on screen.
                if (isNetworkConnected()) {
                    friendNoDataText.setVisibility(View.GONE);
                    loadTabs();
                }
            }
        });
        initStatusBar();

    }

    /**
     * load tab data
     */
    private void loadTabs() {
        loadingLayout.setVisibility(View.VISIBLE);
        new TabLoadTask().execute();
    }

    public void onPageTabSelected(int arg0) {

    }

    @Override
    public boolean hasTabIcons() {
        return false;
    }

    @Override
    public String getTabTitle(int position) {
        // Position 0 is the local tab added in TabLoadTask, so server tabs start at position 1.
        return tabList.get(position).name;
    }

    @Override
    public int getTabIcon(int index) {
        return 0;
    }

    @Override
    public void onTabClick(int position) {
        onPageTabSelected(position);
    }

    @Override
    public int getTabCount() {
        // The strip queries this only after TabLoadTask has bound it, which happens only once
        // tabList is non-empty.
        return tabList.size();
    }

    /**
     * tab adapter
     */
    public class PeopleTabAdapter extends FragmentStatePagerAdapter {

        public PeopleTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabList.size();
        }

        @Override
        public Parcelable saveState() {
            // Returning null stores no page state, so pages are rebuilt through getItem rather
            // than restored.
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new FindPeopleHomeFragment();
            if (position == 0) {
                fragment = new FindPeopleHomeFragment();
            } else {
                // Later pages get type -1 and the tab's id as category; for example, page 2 uses
                // tabList.get(2), the second server tab after the local one.
                fragment = new FindPeopleFragment(-1, tabList.get(position).id);
            }
            return fragment;
        }

    }

    /**
     * load tab data task
     */
    private class TabLoadTask extends ThreadTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {

            List<POFriendTab> tmpList = DiscoveryApi.getFriendTabs();
            // Only a non-empty result replaces tabList; an empty or null result leaves the
            // previous list in place.
            if (null != tmpList && tmpList != null && tmpList.size() > 0) {
                tabList = new ArrayList<POFriendTab>();
                // This local first tab has an empty id and the feed title, and the adapter shows
                // it as FindPeopleHomeFragment on page 0.
                tabList.add(new POFriendTab("", getString(R.string.bottom_feed)));
                tabList.addAll(tmpList);
            }
            return null;
        }

        @Override
        protected synchronized void onPostExecute(Void tabs) {
            super.onPostExecute(tabs);
            // Skips every view update once the activity is finishing.
            if (FindPeopleAvtivity.this == null || isFinishing()) {
                return;
            }
            loadingLayout.setVisibility(View.GONE);
            // With no tabs loaded, an empty list gives a count of zero, so the no-data layout is
            // shown instead of the pager.
            if (tabList == null) {
                tabList = new ArrayList<POFriendTab>();
            }
            if (tabList.size() > 0) {
                noDataLayout.setVisibility(View.GONE);
                pagerAdapter = new PeopleTabAdapter(getSupportFragmentManager());
                try {
                    viewPager.setAdapter(pagerAdapter);
                } catch (Exception e) {
                }
                viewPager.setVisibility(View.VISIBLE);
                // The listener is set before the pager is bound, so the strip already has a source
                // for titles and count when setViewPager runs.
                tabStrip.setPagerSlidingTabStripInterface(FindPeopleAvtivity.this);
                tabStrip.setViewPager(viewPager);
            } else {
                noDataLayout.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Returns whether the device has network connect, and shows an error toast if not
     *
     * @return boolean
     */
    private boolean isNetworkConnected() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            return true;
        } else {
            ToastUtils.showNetworkErrorToast();
        }
        return false;
    }
}
