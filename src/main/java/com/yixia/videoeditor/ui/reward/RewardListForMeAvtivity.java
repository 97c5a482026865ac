/*
 * Hosts the signed-in user's two reward lists. Both fragments are created in onCreate before
 * setUpTabs, and getPage hands them out by position. onPageSelected and onPageResumed both go
 * through setCurrentTab, which starts a tab's first load only when that tab is the pager's current
 * item.
 */
package com.yixia.videoeditor.ui.reward;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.ui.base.TabPagerActivity;
import com.yixia.videoeditor.ui.reward.participate.RewardListFragment;
import com.yixia.videoeditor.ui.reward.participate.RewardParticipateFragment;

/**
 * The signed-in user's rewards, on two tabs: the rewards the user takes part in
 * ({@link RewardParticipateFragment}) and the rewards the user put up ({@link RewardListFragment}).
 * A tab loads when it is first shown.
 */
public class RewardListForMeAvtivity extends TabPagerActivity {

    /**
     * These are the tab positions, in the same order as the titles; getPage maps TAB_SPONSOR to
     * the sponsor list and every other position to the participate list.
     */
    public static final int TAB_PARTICIPATE = 0;
    public static final int TAB_SPONSOR = 1;

    private RewardParticipateFragment participateFragment;
    private RewardListFragment sponsorFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_tabs);
        participateFragment = new RewardParticipateFragment();
        sponsorFragment = new RewardListFragment();
        titles.add(getString(R.string.topic_join));
        titles.add(getString(R.string.reward_all_reward));

        setUpTabs(R.id.viewPager, R.id.tabs);
    }

    /**
     * The tab index is showing (its list is ready): loads it the first time.
     */
    public void setCurrentTab(int index) {
        // Calls before the pager exists, or for a tab that is not shown, are ignored.
        if (pager == null || pager.getCurrentItem() != index) {
            return;
        }
        if (index == TAB_PARTICIPATE) {
            // Each fragment has its own first-load method, so each index calls a different one.
            participateFragment.lazyLoad();
        } else if (index == TAB_SPONSOR) {
            sponsorFragment.loadDataOnce();
        }
    }

    /** Same as {@link #setCurrentTab(int)}. */
    public void onPageResumed(int index) {
        setCurrentTab(index);
    }

    @Override
    protected Fragment getPage(int position) {
        return position == TAB_SPONSOR ? sponsorFragment : participateFragment;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        setCurrentTab(position);
    }
}
