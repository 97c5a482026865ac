/*
 * Shows two tabs of message lists, the first built as type "like" and the second as "cmt_like",
 * paged by a ViewPager. A FragmentPagerAdapter asks createFragment for each page, and the activity
 * itself acts as the tab strip's callback, supplying titles from the titles list. Tab titles, tab
 * count and adapter count are all kept at two by position, so they must change together.
 */
package com.yixia.videoeditor.message.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.discovery.view.DiscoveryPagerSlidingTabStrip;
import com.yixia.videoeditor.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MarkMessageActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        DiscoveryPagerSlidingTabStrip.TabStripCallback {
    private ViewPager viewPager;
    private MessageListFragment cmtLikeFragment;
    private MessageListFragment likeFragment;
    private DiscoveryPagerSlidingTabStrip tabStrip;
    private MarkMessagePagerAdapter adapter;
    /**
     * Filled once in setupViews; index i is the title of tab i, so getTabTitle depends on
     * setupViews having run.
     */
    private List<String> titles = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_message);
        setupViews();
    }

    private void setupViews() {
        titleView.setText(R.string.message_good_text);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //设置顶部头部数据
        titles.add(getString(R.string.videos_noformat_text));
        titles.add(getString(R.string.message_comment_lable));
        //设置adapter并绑定到view pager
        tabStrip = (DiscoveryPagerSlidingTabStrip) this.findViewById(R.id.find_headview_tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(this);
        // ViewPager treats values below 1 as 1, so one neighbouring page is still kept alive.
        viewPager.setOffscreenPageLimit(0);
        // setupViews runs only from onCreate, so the adapter and tab strip are wired once per
        // activity instance.
        if (adapter == null) {
            adapter = new MarkMessagePagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(adapter);
            tabStrip.setPagerSlidingTabStripInterface(this);
            tabStrip.setViewPager(viewPager);
        }
    }

    @Override
    public boolean hasTabIcons() {
        return false;
    }

    @Override
    public String getTabTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getTabIcon(int position) {
        return 0;
    }

    @Override
    public void onTabClick(int position) {
        titles.get(position);
    }

    /**
     * Must equal the titles size and the adapter's getCount, or getTabTitle will index past the
     * list.
     */
    @Override
    public int getTabCount() {
        return 2;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }


    @Override
    public void onPageSelected(int position) {
        // Tells the base activity whether the first tab is the one showing.
        setFirstPageSelected(position == 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * FragmentPagerAdapter calls getItem only when it holds no fragment for that position;
     * destroyItem just defers to the superclass.
     */
    private class MarkMessagePagerAdapter extends FragmentPagerAdapter {
        public MarkMessagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

    /**
     * Each fragment is cached in its own field and reused, and gets a fresh Bundle on each call;
     * any position other than 0 or 1 returns null, which the count of 2 keeps from being
     * requested.
     */
    private MessageListFragment createFragment(int position) {
        MessageListFragment fragment = null;
        Bundle b = new Bundle();
        switch (position) {
            case 0://赞的消息
                if (likeFragment == null) {
                    likeFragment = new MessageListFragment();
                }
                b.putString("type", "like");
                b.putBoolean("isShowTitle", false);
                likeFragment.setArguments(b);
                fragment = likeFragment;
                break;
            case 1: //评论
                if (cmtLikeFragment == null) {
                    cmtLikeFragment = new MessageListFragment();
                }
                b.putString("type", "cmt_like");
                b.putBoolean("isShowTitle", false);
                cmtLikeFragment.setArguments(b);
                fragment = cmtLikeFragment;
                break;
            default:
                break;
        }
        return fragment;
    }
}
