/*
 * Shows search results as two pages in a ViewPager, a video list and a user list, labelled by a
 * DiscoveryPagerSlidingTabStrip. onViewCreated builds both child fragments once and keeps them in
 * fragments; the pager adapter hands back those same instances. A caller sets keyword and then
 * calls refreshResults, which returns to the first tab, pushes the keyword into both children and
 * asks each to reload.
 */
package com.yixia.videoeditor.ui.find.search.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.discovery.view.DiscoveryPagerSlidingTabStrip;
import com.yixia.videoeditor.ui.base.widget.BaseFragment;

import java.util.ArrayList;
import java.util.List;


public class SearchResultFragment extends BaseFragment implements DiscoveryPagerSlidingTabStrip.TabStripCallback {

    private ViewPager viewPager;

    /**
     * fragments and titles are index-aligned: 0 is the video page titled "all", 1 is the user
     * page.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private SearchResultPagerAdapter pagerAdapter;
    private SearchUserFragment userFragment;
    private SearchVideoListFragment videoFragment;
    /**
     * Read only by refreshResults, so it must be set before that call.
     */
    public String keyword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        videoFragment = new SearchVideoListFragment();
        userFragment = new SearchUserFragment();
        // Only the video page receives the arguments; it reads its initial keyword from them.
        videoFragment.setArguments(getArguments());
        fragments.clear();
        fragments.add(videoFragment);
        fragments.add(userFragment);
        pagerAdapter = new SearchResultPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        titles.clear();
        titles.add(getString(R.string.search_result_all));
        titles.add(getString(R.string.search_result_user));
        DiscoveryPagerSlidingTabStrip strip = (DiscoveryPagerSlidingTabStrip) view.findViewById(R.id.search_tabs);
        strip.setPagerSlidingTabStripInterface(this);
        strip.setViewPager(viewPager);
    }

    /**
     * Requires onViewCreated to have run, since it uses the pager and both children. For the video
     * page, resetSort clears the list and sort, then isNetworkReady refreshes with the new keyword
     * when online or shows the no-network page.
     */
    public void refreshResults() {
        viewPager.setCurrentItem(0);
        videoFragment.resetSort();
        videoFragment.keyword = keyword;
        videoFragment.isNetworkReady();
        userFragment.reload();
        userFragment.keyword = keyword;
        userFragment.isNetworkReady();
    }

    /**
     * The tab strip gets its count and titles from the titles list, shows no icons, and tab clicks
     * need no extra handling here.
     */
    @Override
    public int getTabCount() {
        return titles.size();
    }

    @Override
    public void onTabClick(int position) {

    }

    @Override
    public boolean hasTabIcons() {
        return false;
    }

    @Override
    public String getTabTitle(int index) {
        return titles.get(index);
    }

    @Override
    public int getTabIcon(int index) {
        return 0;
    }

    /**
     * getItem returns the prebuilt instances. The empty destroyItem means the superclass never
     * removes or saves the state of a page that scrolls away.
     */
    public class SearchResultPagerAdapter extends FragmentStatePagerAdapter {

        public SearchResultPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
