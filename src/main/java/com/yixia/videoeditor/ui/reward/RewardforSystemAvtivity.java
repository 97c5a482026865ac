package com.yixia.videoeditor.ui.reward;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.discovery.view.DiscoveryPagerSlidingTabStrip;
import com.yixia.videoeditor.ui.base.BaseActivity;
import com.yixia.videoeditor.ui.reward.participate.RewardVideosFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The rewards open to everyone, on two tabs: the most popular and the newest, each a
 * {@link RewardVideosFragment} listing getRewardList.json in its order ("orderType" {@link #ORDER_HOT}
 * or {@link #ORDER_NEW}). A tap on a reward opens its detail. A tab loads when it is first shown.
 */
public class RewardforSystemAvtivity extends BaseActivity implements DiscoveryPagerSlidingTabStrip.TabStripCallback,
        ViewPager.OnPageChangeListener {

    /** Most popular rewards first. */
    public static final String ORDER_HOT = "hot";
    /** Newest rewards first. */
    public static final String ORDER_NEW = "new";

    private final List<RewardVideosFragment> fragments = new ArrayList<RewardVideosFragment>();
    private final List<String> titles = new ArrayList<String>();
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_tabs);
        if (titleText != null) {
            titleText.setText(R.string.reward_all_reward);
        }
        fragments.add(new RewardVideosFragment(0, ORDER_HOT));
        fragments.add(new RewardVideosFragment(1, ORDER_NEW));
        titles.add(getString(R.string.location_tab_hot));
        titles.add(getString(R.string.location_tab_news));

        pager = (ViewPager) findViewById(R.id.viewPager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        pager.addOnPageChangeListener(this);
        DiscoveryPagerSlidingTabStrip tabs = (DiscoveryPagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setPagerSlidingTabStripInterface(this);
        tabs.setViewPager(pager);
    }

    /**
     * The tab index is showing (its list is ready): loads its rewards the first time.
     */
    public void selectTab(int index) {
        if (pager != null && pager.getCurrentItem() == index && index >= 0 && index < fragments.size()) {
            fragments.get(index).ensureDataLoaded();
        }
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
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
