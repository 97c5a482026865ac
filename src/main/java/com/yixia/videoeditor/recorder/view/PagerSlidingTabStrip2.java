/*
 * Adapts the parent tab strip to an owner interface with its own method names by wrapping the
 * owner in a TabStripCallback. It also overrides two parent hooks: tabLayoutParams chooses
 * shared-width or wrap-content tabs by comparing the tab count with expandSize, and createTab
 * gives every tab 16dp side padding.
 */
package com.yixia.videoeditor.recorder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.discovery.view.DiscoveryPagerSlidingTabStrip;

/**
 * A {@link DiscoveryPagerSlidingTabStrip} whose owner is a {@link PagerSlidingTabStripInterface}.
 * With at most {@link #setPstsShouldExpandSize(int) expand size} tabs they share the strip's width
 * equally; with more they keep their own width and the strip scrolls to keep the current one in view.
 */
public class PagerSlidingTabStrip2 extends DiscoveryPagerSlidingTabStrip {

    /** What the strip asks its owner for: the tabs, and where a tap goes. */
    public interface PagerSlidingTabStripInterface {
        /** true when the tabs show the icons of {@link #getTabIconRes(int)} above their titles. */
        boolean hasTabIcon();

        String getTabTitle(int index);

        /** A drawable resource, or 0 for none. */
        int getTabIconRes(int index);

        void onTabClick(int index);

        int getTabCount();
    }

    /**
     * The tab count up to which tabs share the width. At the default of 0, any nonempty strip uses
     * wrap-content tabs.
     */
    private int expandSize;

    public PagerSlidingTabStrip2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagerSlidingTabStripInterface(final PagerSlidingTabStripInterface owner) {
        // The wrapper only renames: each callback forwards to the owner's matching method
        // (hasTabIcons to hasTabIcon, getTabIcon to getTabIconRes), so the owner needn't implement
        // TabStripCallback.
        super.setPagerSlidingTabStripInterface(new TabStripCallback() {
            @Override
            public int getTabCount() {
                return owner.getTabCount();
            }

            @Override
            public String getTabTitle(int position) {
                return owner.getTabTitle(position);
            }

            @Override
            public boolean hasTabIcons() {
                return owner.hasTabIcon();
            }

            @Override
            public int getTabIcon(int position) {
                return owner.getTabIconRes(position);
            }

            @Override
            public void onTabClick(int position) {
                owner.onTabClick(position);
            }
        });
    }

    /** Up to this many tabs share the width equally (call before {@link #setViewPager}). */
    public void setPstsShouldExpandSize(int size) {
        this.expandSize = size;
        // With no pager there are no tabs yet. Once a pager is set, the tabs are rebuilt so the
        // new limit takes effect.
        if (pager != null) {
            notifyDataSetChanged();
        }
    }

    @Override
    protected LinearLayout.LayoutParams tabLayoutParams(int count) {
        // Example: with expandSize 4, three tabs get the parent's params; six tabs get
        // wrap-content width at full height.
        return count <= expandSize ? super.tabLayoutParams(count)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected View createTab(int position) {
        View tab = super.createTab(position);
        // The dp value is converted to pixels so the padding matches across screen densities. This
        // replaces the parent's horizontal padding and sets vertical padding to 0.
        int padding = DeviceUtils.dipToPX(getContext(), 16);
        tab.setPadding(padding, 0, padding, 0);
        return tab;
    }
}
