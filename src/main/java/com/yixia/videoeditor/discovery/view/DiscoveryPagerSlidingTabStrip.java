/*
 * Tab row kept in step with a ViewPager. setViewPager registers the strip as the pager's page
 * listener and builds one tab per page. Titles and icons come from the callback when one is set,
 * or else from the pager adapter. Page-scroll events update the shared position and offset fields,
 * which drive both the scroll of the strip and the underline drawn in onDraw; selection and idle
 * events restyle the tabs.
 */
package com.yixia.videoeditor.discovery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yixia.videoeditor.commom.utils.DeviceUtils;

/**
 * A row of tabs over a ViewPager: one tab per page, named (and optionally given an icon) by a
 * {@link TabStripCallback}. Tapping a tab shows its page and tells the callback; the tab of the
 * current page is highlighted and underlined, and the strip scrolls to keep it in view.
 */
public class DiscoveryPagerSlidingTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /** What the strip asks its owner for: the tabs, and where a tap goes. */
    public interface TabStripCallback {
        /**
         * When a callback is set, its count wins over the adapter's count, so the two must agree
         * or tabs and pages will not line up.
         */
        int getTabCount();

        String getTabTitle(int position);

        /** true when the tabs show the icons of {@link #getTabIcon(int)} above their titles. */
        boolean hasTabIcons();

        /** A drawable resource, or 0 for none. */
        int getTabIcon(int position);

        /**
         * Called after the pager has already been moved to the tapped page.
         */
        void onTabClick(int position);
    }

    /**
     * One color serves as both the selected tab's text and the underline; every other tab is drawn
     * in the normal color.
     */
    private static final int COLOR_SELECTED = Color.parseColor("#23232B");
    private static final int COLOR_NORMAL = Color.parseColor("#919191");

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Underline thickness, 2 dp converted to pixels once at construction.
     */
    private final int indicatorHeight;

    private TabStripCallback callback;
    protected ViewPager pager;
    /**
     * Index of the page the pager is scrolling away from; the underline and the highlighted tab
     * are taken from it.
     */
    private int currentPosition;
    /**
     * Fraction from 0 up to 1 of the way toward the next page, used to slide the underline between
     * two tabs.
     */
    private float currentOffset;

    public DiscoveryPagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public DiscoveryPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscoveryPagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Makes the tab row at least as wide as the strip, so the equal weights in tabLayoutParams
        // can spread a few tabs across the full width.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // A scroll view normally skips its own drawing; without this onDraw, and so the underline,
        // would never run.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = DeviceUtils.dipToPX(getContext(), 2);
        indicatorPaint.setColor(COLOR_SELECTED);
    }

    public void setPagerSlidingTabStripInterface(TabStripCallback callback) {
        this.callback = callback;
        // Without a pager the rebuild waits for setViewPager, which always rebuilds.
        if (pager != null) {
            notifyDataSetChanged();
        }
    }

    /** Binds the strip to the pager (whose adapter must be set) and builds the tabs. */
    public void setViewPager(ViewPager pager) {
        // Unregistering from the old pager stops two pagers from both moving the same strip.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(this);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(this);
        // Starts from the pager's current page so the right tab is highlighted before any scroll
        // event arrives.
        currentPosition = pager.getCurrentItem();
        currentOffset = 0f;
        notifyDataSetChanged();
    }

    /** Builds the tabs again from the callback (after its titles changed). */
    public void notifyDataSetChanged() {
        // Every tab is recreated, so styles and click handlers always match the current count and
        // titles.
        tabsContainer.removeAllViews();
        int count = tabCount();
        for (int i = 0; i < count; i++) {
            tabsContainer.addView(createTab(i), tabLayoutParams(count));
        }
        updateTabStyles();
        invalidate();
    }

    /** How each of count tabs is laid out: by default they share the strip's width equally. */
    protected LinearLayout.LayoutParams tabLayoutParams(int count) {
        // Zero width with weight 1 gives each tab an equal share; for example four tabs in a 400
        // px strip get 100 px each. Subclasses can override this to size tabs differently.
        return new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
    }

    private int tabCount() {
        if (callback != null) {
            return callback.getTabCount();
        }
        return pager != null && pager.getAdapter() != null ? pager.getAdapter().getCount() : 0;
    }

    protected View createTab(final int position) {
        TextView tab = new TextView(getContext());
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        if (callback != null) {
            tab.setText(callback.getTabTitle(position));
            // The icon is set only when the callback uses icons and returns a resource other than
            // 0, and it sits above the title.
            if (callback.hasTabIcons() && callback.getTabIcon(position) != 0) {
                tab.setCompoundDrawablesWithIntrinsicBounds(0, callback.getTabIcon(position), 0, 0);
            }
        } else if (pager != null && pager.getAdapter() != null) {
            tab.setText(pager.getAdapter().getPageTitle(position));
        }
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager moves first, so the callback sees the tapped page as already shown.
                if (pager != null) {
                    pager.setCurrentItem(position);
                }
                if (callback != null) {
                    callback.onTabClick(position);
                }
            }
        });
        return tab;
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View child = tabsContainer.getChildAt(i);
            // setSelected lets state-based backgrounds follow the current page; the text color is
            // set directly as well.
            child.setSelected(i == currentPosition);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == currentPosition ? COLOR_SELECTED : COLOR_NORMAL);
            }
        }
    }

    private void scrollToTab(int position, float offset) {
        View tab = tabsContainer.getChildAt(position);
        if (tab == null) {
            return;
        }
        // Centers the tab, shifted by the scroll fraction. For example, a tab at left 300 and 100
        // wide, at offset 0.5, in a 400 px strip gives 300 + 50 − 150 = 200.
        int x = tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
        // Clamped at 0 so the first tabs, which cannot be centered, leave the strip at its start
        // instead of asking for a negative scroll.
        scrollTo(Math.max(0, x), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // Blends the underline toward the next tab. For example, tabs at 0–100 and 100–200 at
        // offset 0.25 give an underline from 25 to 125.
        if (currentOffset > 0f && next != null) {
            left += currentOffset * (next.getLeft() - left);
            right += currentOffset * (next.getRight() - right);
        }
        int height = getHeight();
        // The bar is drawn along the strip's bottom edge, indicatorHeight pixels tall.
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Only the underline and scroll follow the drag here; the tab colors change just on
        // selection or when scrolling settles.
        currentPosition = position;
        currentOffset = positionOffset;
        scrollToTab(position, positionOffset);
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // The offset is cleared so the underline snaps fully under the new tab instead of staying
        // between two.
        currentPosition = position;
        currentOffset = 0f;
        updateTabStyles();
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // When scrolling settles, the state is resynced from the pager, fixing any leftover offset
        // from the last scroll event.
        if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
            currentPosition = pager.getCurrentItem();
            currentOffset = 0f;
            scrollToTab(currentPosition, 0f);
            updateTabStyles();
            invalidate();
        }
    }
}
