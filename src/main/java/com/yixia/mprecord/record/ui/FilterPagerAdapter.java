/*
 * Gives ViewPager a fixed list of prebuilt views, one per page. Each page's key object is the view
 * itself, so isViewFromObject is an identity test, and pages are attached and detached rather than
 * built.
 */
package com.yixia.mprecord.record.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the full-screen filter pager: one (transparent) view per filter, swiped over the
 * camera preview.
 */
public class FilterPagerAdapter extends PagerAdapter {

    private final List<View> pages;

    public FilterPagerAdapter(List<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        // The list is kept, not copied, so the pager must be told of any change made to it.
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        // A page may still sit in another parent; addView throws for a view that already has one,
        // so it is detached first.
        if (page.getParent() != null) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
