/*
 * Draws a selection line under the radio-button tabs and moves it with a ViewPager. The group
 * installs its own page-change listener on the pager. That listener records the page and the swipe
 * offset and redraws. It also forwards every event to the owner's delegate listener. dispatchDraw
 * draws the line over the children, placing it between the current tab and the next one according
 * to the offset.
 */
package com.yixia.videoeditor.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.RadioGroup;

/**
 * The tab row over a {@link ViewPager}: a horizontal radio group whose buttons are the tabs, nested
 * in a {@link HorizontalScrollView} so that a long row scrolls. A short line (colour, height and
 * width set by the caller) is drawn under the selected tab, a given distance above the bottom edge,
 * and follows the pager while it is swiped.
 * <p>
 * {@link #setViewPager} makes the group the pager's page-change listener; a listener given to
 * {@link #setOnPageChangeListener} then receives the pager's events through the group.
 */
public class PagerTabNestRadioGroup extends RadioGroup {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int lineHeight;
    private int lineWidth;
    private int lineBottomPadding;

    /**
     * May point past the last child; dispatchDraw then draws no line.
     */
    private int selectedTab;
    /** How far the pager is swiped from the selected tab towards the next one, 0 to 1. */
    private float selectedOffset;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener delegateListener;

    private final ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // During a swipe, position is the left page of the pair and positionOffset runs from 0
            // to 1 towards position + 1.
            selectedTab = position;
            selectedOffset = positionOffset;
            invalidate();
            if (delegateListener != null) {
                delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            setSelectedTab(position);
            if (delegateListener != null) {
                delegateListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When scrolling settles, the line snaps to the pager's current item and any leftover
            // fractional offset is cleared.
            if (state == ViewPager.SCROLL_STATE_IDLE && viewPager != null) {
                setSelectedTab(viewPager.getCurrentItem());
            }
            if (delegateListener != null) {
                delegateListener.onPageScrollStateChanged(state);
            }
        }
    };

    public PagerTabNestRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        linePaint.setStyle(Paint.Style.FILL);
    }

    /** Follows the pager's pages; see the class comment for the listener. */
    @SuppressWarnings("deprecation")
    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;
        if (pager != null) {
            // This replaces whatever single listener the pager had. An owner that needs page
            // events must register through this group's setOnPageChangeListener.
            pager.setOnPageChangeListener(pagerListener);
            // The line starts under the page already shown, before any scroll event arrives.
            setSelectedTab(pager.getCurrentItem());
        }
    }

    /** Receives the page changes of the pager set with {@link #setViewPager}. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegateListener = listener;
    }

    /** Moves the line under the tab at position. */
    public void setSelectedTab(int position) {
        selectedTab = position;
        selectedOffset = 0f;
        invalidate();
    }

    /** Scrolls the enclosing horizontal scroll view so that the tab at position is centred. */
    public void scrollToTab(int position) {
        View tab = getChildAt(position);
        ViewParent parent = getParent();
        if (tab == null || !(parent instanceof HorizontalScrollView)) {
            return;
        }
        HorizontalScrollView scrollView = (HorizontalScrollView) parent;
        // Centres the tab in the scroll view. Example: group left 0, tab left 300, tab width 120,
        // scroll view width 360 gives 300 + 60 - 180 = 180. Tabs near the start produce negative
        // targets, which are clamped to 0.
        int target = getLeft() + tab.getLeft() + tab.getWidth() / 2 - scrollView.getWidth() / 2;
        scrollView.smoothScrollTo(Math.max(0, target), 0);
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    /** Height of the line in pixels. */
    public void setLineHeight(int height) {
        this.lineHeight = height;
        invalidate();
    }

    /** Width of the line in pixels; 0 draws it as wide as the tab. */
    public void setLineWidth(int width) {
        this.lineWidth = width;
        invalidate();
    }

    /** Distance in pixels between the line and the bottom edge. */
    public void setPaddingBottom(int padding) {
        this.lineBottomPadding = padding;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first, so the line is painted over the tab buttons.
        super.dispatchDraw(canvas);
        View tab = getChildAt(selectedTab);
        // lineHeight defaults to 0, so no line appears until setLineHeight is called with a
        // positive value.
        if (tab == null || lineHeight <= 0) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = getChildAt(selectedTab + 1);
        if (selectedOffset > 0f && next != null) {
            // Interpolates both edges towards the next tab. Example: a tab spanning 0..100 and the
            // next spanning 100..220 at offset 0.5 give an indicator spanning 50..160.
            left += (next.getLeft() - left) * selectedOffset;
            right += (next.getRight() - right) * selectedOffset;
        }
        float center = (left + right) / 2f;
        // Continuing the example, with lineWidth 40 the center is 105 and the rectangle runs from
        // 85 to 125. With lineWidth 0 it keeps the interpolated width of 110.
        float halfWidth = lineWidth > 0 ? lineWidth / 2f : (right - left) / 2f;
        float bottom = getHeight() - lineBottomPadding;
        canvas.drawRect(center - halfWidth, bottom - lineHeight, center + halfWidth, bottom, linePaint);
    }
}
