/*
 * Hosts the two public reward lists. onCreate builds one RewardVideosFragment per order, with its
 * tab index, before setUpTabs. getPage returns them by position, and every page selection goes
 * through selectTab, which asks only the tab currently shown to load its data once.
 */
package com.yixia.videoeditor.ui.reward;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.ui.base.TabPagerActivity;
import com.yixia.videoeditor.ui.reward.participate.RewardVideosFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The rewards open to everyone, on two tabs: the most popular and the newest, each a
 * {@link RewardVideosFragment} listing getRewardList.json in its order ("orderType" {@link #ORDER_HOT}
 * or {@link #ORDER_NEW}). A tap on a reward opens its detail. A tab loads when it is first shown.
 */
public class RewardforSystemAvtivity extends TabPagerActivity {

    /** Most popular rewards first. */
    public static final String ORDER_HOT = "hot";
    /** Newest rewards first. */
    public static final String ORDER_NEW = "new";

    private final List<RewardVideosFragment> fragments = new ArrayList<RewardVideosFragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_tabs);
        // The title is set only when titleText is not null.
        if (titleText != null) {
            titleText.setText(R.string.reward_all_reward);
        }
        // The order in fragments must match the titles below: position 0 is hot, position 1 is
        // new.
        fragments.add(new RewardVideosFragment(0, ORDER_HOT));
        fragments.add(new RewardVideosFragment(1, ORDER_NEW));
        titles.add(getString(R.string.location_tab_hot));
        titles.add(getString(R.string.location_tab_news));

        setUpTabs(R.id.viewPager, R.id.tabs);
    }

    /**
     * The tab index is showing (its list is ready): loads its rewards the first time.
     */
    public void selectTab(int index) {
        // Calls made before the pager exists, for a tab that is not shown, or out of range do
        // nothing.
        if (pager != null && pager.getCurrentItem() == index && index >= 0 && index < fragments.size()) {
            fragments.get(index).ensureDataLoaded();
        }
    }

    @Override
    protected Fragment getPage(int position) {
        return fragments.get(position);
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        selectTab(position);
    }
}
