/*
 * Joins a ViewPager, a DiscoveryPagerSlidingTabStrip and the shared titles list. The pager's
 * adapter and the strip both take their counts from titles. The activity itself serves as the
 * strip's callback and as the pager's page listener. Subclasses fill titles before calling
 * setUpTabs, because nothing here tells the adapter or the strip when the list changes later.
 */
package com.yixia.videoeditor.ui.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.yixia.videoeditor.discovery.view.DiscoveryPagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen of pages under a row of plain tabs named by {@link #titles}: one page per title, made by
 * {@link #getPage(int)}. Swipe back works only from the first page.
 */
public abstract class TabPagerActivity extends BaseActivity implements DiscoveryPagerSlidingTabStrip.TabStripCallback,
        ViewPager.OnPageChangeListener {

    /**
     * The field is final so the adapter and the strip keep reading the same list. Change its
     * contents, never the reference.
     */
    protected final List<String> titles = new ArrayList<String>();
    /**
     * This stays null until setUpTabs runs, and that call requires findViewById to return a
     * ViewPager for pagerId.
     */
    protected ViewPager pager;

    /** The page at position (asked once per page). */
    protected abstract Fragment getPage(int position);

    /** Shows the pages on the pager pagerId, with the tab strip tabsId over it. */
    protected void setUpTabs(int pagerId, int tabsId) {
        pager = (ViewPager) findViewById(pagerId);
        // getItem delegates to getPage, and the count is titles.size(), so an empty titles list
        // shows no pages at all.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return getPage(position);
            }

            @Override
            public int getCount() {
                return titles.size();
            }
        });
        // The activity listens to its own pager so that onPageSelected can switch swipe-back on
        // and off.
        pager.addOnPageChangeListener(this);
        // tabsId must name a DiscoveryPagerSlidingTabStrip in the layout, otherwise the cast
        // throws ClassCastException.
        DiscoveryPagerSlidingTabStrip tabs = (DiscoveryPagerSlidingTabStrip) findViewById(tabsId);
        // The strip reads the tab count, titles and icons back from this activity through
        // TabStripCallback.
        tabs.setPagerSlidingTabStripInterface(this);
        tabs.setViewPager(pager);
    }

    @Override
    public int getTabCount() {
        return titles.size();
    }

    @Override
    public String getTabTitle(int position) {
        return titles.get(position);
    }

    /**
     * With no icons the strip shows titles only. The 0 from getTabIcon is not a valid resource id.
     */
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
        // Swipe back only from the first tab, so a swipe on the others changes the tab.
        setFirstPageSelected(position == 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
