/*
 * Holds a ViewPager it creates itself and feeds it from a list of fragments through a
 * FragmentPagerAdapter built in setupPages. The adapter reads the pages list directly, so the list
 * and the adapter must change together. setupPages does this by refilling the list before it sets
 * a new adapter.
 */
package com.yixia.videoeditor.cachevideo.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.yixia.videoeditor.ui.base.widget.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the cache screen, side by side in a pager: the user's own downloads first, then
 * any further cache lists. The host hands the pages over once with
 * {@link #setupPages(List, FragmentManager, boolean)}.
 */
public class CaCheVideoTabPageView extends FrameLayout {

    private final ViewPager pager;
    private final List<BaseFragment> pages = new ArrayList<BaseFragment>();

    public CaCheVideoTabPageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CaCheVideoTabPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        pager = new ViewPager(context);
        // Fragment pages are found again by their container's id, so the pager needs one.
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the pages, owned by the given fragment manager (the host fragment's child manager).
     *
     * @param ownCacheEmpty true when the user has no downloads of their own: the pager then opens
     *                      on the next page, when there is one
     */
    public void setupPages(List<BaseFragment> fragments, FragmentManager manager, boolean ownCacheEmpty) {
        pages.clear();
        pages.addAll(fragments);
        // Keeps every page alive: with 3 pages the limit is 2, and with 1 page max keeps it at 1,
        // the ViewPager's smallest allowed value.
        pager.setOffscreenPageLimit(Math.max(1, pages.size() - 1));
        // The adapter hands out the very fragment instances held in pages; FragmentPagerAdapter
        // calls getItem only for a position that the manager holds no fragment for yet.
        pager.setAdapter(new FragmentPagerAdapter(manager) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        // Example: ownCacheEmpty with 2 pages opens page 1, while with a single page the pager
        // stays on 0. false jumps straight there without the scroll animation.
        pager.setCurrentItem(ownCacheEmpty && pages.size() > 1 ? 1 : 0, false);
    }

    /** The index of the page shown (0 for the user's own downloads). */
    public int getCurrentPosition() {
        return pager.getCurrentItem();
    }
}
