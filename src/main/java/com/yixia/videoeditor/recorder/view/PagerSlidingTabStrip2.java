package com.yixia.videoeditor.recorder.view;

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

/**
 * A row of tabs over a ViewPager, one per page, named (and optionally given an icon) by a
 * {@link PagerSlidingTabStripInterface}. Tapping a tab shows its page and tells the owner; the
 * current page's tab is highlighted and underlined. With at most
 * {@link #setPstsShouldExpandSize(int) expand size} tabs they share the strip's width equally;
 * with more they keep their own width and the strip scrolls to keep the current one in view.
 */
public class PagerSlidingTabStrip2 extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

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

    private static final int COLOR_SELECTED = Color.parseColor("#23232B");
    private static final int COLOR_NORMAL = Color.parseColor("#919191");

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private final int tabPadding;

    private PagerSlidingTabStripInterface tabInterface;
    private ViewPager pager;
    private int expandSize;
    private int currentPosition;
    private float currentOffset;

    public PagerSlidingTabStrip2(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = dp(2);
        tabPadding = dp(16);
        indicatorPaint.setColor(COLOR_SELECTED);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setPagerSlidingTabStripInterface(PagerSlidingTabStripInterface tabInterface) {
        this.tabInterface = tabInterface;
        if (pager != null) {
            notifyDataSetChanged();
        }
    }

    /** Up to this many tabs share the width equally (call before {@link #setViewPager}). */
    public void setPstsShouldExpandSize(int size) {
        this.expandSize = size;
        if (pager != null) {
            notifyDataSetChanged();
        }
    }

    /** Binds the strip to the pager (whose adapter must be set) and builds the tabs. */
    public void setViewPager(ViewPager pager) {
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(this);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(this);
        currentPosition = pager.getCurrentItem();
        currentOffset = 0f;
        notifyDataSetChanged();
    }

    /** Builds the tabs again from the owner (after its titles changed). */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        int count = tabCount();
        boolean expand = count <= expandSize;
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams params = expand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tabsContainer.addView(createTab(i), params);
        }
        updateTabStyles();
        invalidate();
    }

    private int tabCount() {
        if (tabInterface != null) {
            return tabInterface.getTabCount();
        }
        return pager != null && pager.getAdapter() != null ? pager.getAdapter().getCount() : 0;
    }

    private View createTab(final int position) {
        TextView tab = new TextView(getContext());
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        if (tabInterface != null) {
            tab.setText(tabInterface.getTabTitle(position));
            if (tabInterface.hasTabIcon() && tabInterface.getTabIconRes(position) != 0) {
                tab.setCompoundDrawablesWithIntrinsicBounds(0, tabInterface.getTabIconRes(position), 0, 0);
            }
        } else if (pager != null && pager.getAdapter() != null) {
            tab.setText(pager.getAdapter().getPageTitle(position));
        }
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pager != null) {
                    pager.setCurrentItem(position);
                }
                if (tabInterface != null) {
                    tabInterface.onTabClick(position);
                }
            }
        });
        return tab;
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View child = tabsContainer.getChildAt(i);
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
        int x = tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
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
        if (currentOffset > 0f && next != null) {
            left += currentOffset * (next.getLeft() - left);
            right += currentOffset * (next.getRight() - right);
        }
        int height = getHeight();
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPosition = position;
        currentOffset = positionOffset;
        scrollToTab(position, positionOffset);
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        currentOffset = 0f;
        updateTabStyles();
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
            currentPosition = pager.getCurrentItem();
            currentOffset = 0f;
            scrollToTab(currentPosition, 0f);
            updateTabStyles();
            invalidate();
        }
    }
}
