package com.yixia.videoeditor.ui.reward;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.discovery.view.DiscoveryPagerSlidingTabStrip;
import com.yixia.videoeditor.ui.base.BaseActivity;
import com.yixia.videoeditor.ui.reward.participate.RewardListFragment;
import com.yixia.videoeditor.ui.reward.participate.RewardParticipateFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's rewards, on two tabs: the rewards the user takes part in
 * ({@link RewardParticipateFragment}) and the rewards the user put up ({@link RewardListFragment}).
 * A tab loads when it is first shown.
 */
public class RewardListForMeAvtivity extends BaseActivity implements DiscoveryPagerSlidingTabStrip.TabStripCallback,
        ViewPager.OnPageChangeListener {

    public static final int TAB_PARTICIPATE = 0;
    public static final int TAB_SPONSOR = 1;

    private final List<String> titles = new ArrayList<String>();
    private RewardParticipateFragment participateFragment;
    private RewardListFragment sponsorFragment;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_tabs);
        participateFragment = new RewardParticipateFragment();
        sponsorFragment = new RewardListFragment();
        titles.add(getString(R.string.topic_join));
        titles.add(getString(R.string.reward_all_reward));

        pager = (ViewPager) findViewById(R.id.viewPager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == TAB_SPONSOR ? sponsorFragment : participateFragment;
            }

            @Override
            public int getCount() {
                return titles.size();
            }
        });
        pager.addOnPageChangeListener(this);
        DiscoveryPagerSlidingTabStrip tabs = (DiscoveryPagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setPagerSlidingTabStripInterface(this);
        tabs.setViewPager(pager);
    }

    /**
     * The tab index is showing (its list is ready): loads it the first time.
     */
    public void setCurrentTab(int index) {
        if (pager == null || pager.getCurrentItem() != index) {
            return;
        }
        if (index == TAB_PARTICIPATE) {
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
    public int getTabCount() {
        return titles.size();
    }

    @Override
    public String getTabTitle(int position) {
        return titles.get(position);
    }

    @Override
    public boolean hasTabIcons() {
        return false;
    }

    @Override
    public int getTabIcon(int position) {
        return 0;
    }

    @Override
    public void onTabClick(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setFirstPageSelected(position == 0);
        setCurrentTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
