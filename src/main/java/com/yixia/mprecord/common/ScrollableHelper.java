package com.yixia.mprecord.common;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

/**
 * Tells {@link ScrollableLayout} about the scrolling child shown below its header: whether that
 * child is scrolled to its top (so the layout may scroll itself down) and hands it the rest of a
 * fling once the header is fully collapsed.
 */
public class ScrollableHelper {

    private View scrollableView;

    /** The scrolling child shown below the header, set by the screen that shows it; null: none. */
    public void setScrollableView(View scrollableView) {
        this.scrollableView = scrollableView;
    }

    /** True when there is no scrolling child or it cannot scroll further up. */
    public boolean isTop() {
        View view = scrollableView;
        if (view == null) {
            return true;
        }
        if (view instanceof AbsListView) {
            AbsListView listView = (AbsListView) view;
            if (listView.getChildCount() == 0) {
                return true;
            }
            View first = listView.getChildAt(0);
            return listView.getFirstVisiblePosition() == 0 && first.getTop() >= listView.getPaddingTop();
        }
        if (view instanceof RecyclerView) {
            return !view.canScrollVertically(-1);
        }
        if (view instanceof ScrollView) {
            return view.getScrollY() <= 0;
        }
        if (view instanceof WebView) {
            return view.getScrollY() <= 0;
        }
        return !view.canScrollVertically(-1);
    }

    /**
     * Continues a fling in the scrolling child.
     *
     * @param velocityY fling speed in pixels per second
     * @param distance  remaining distance in pixels
     * @param duration  remaining time in milliseconds
     */
    @SuppressLint("NewApi")
    public void smoothScrollBy(int velocityY, int distance, int duration) {
        View view = scrollableView;
        if (view == null) {
            return;
        }
        if (view instanceof AbsListView) {
            AbsListView listView = (AbsListView) view;
            if (Build.VERSION.SDK_INT >= 21) {
                listView.fling(velocityY);
            } else {
                listView.smoothScrollBy(distance, duration);
            }
        } else if (view instanceof ScrollView) {
            ((ScrollView) view).fling(velocityY);
        } else if (view instanceof RecyclerView) {
            ((RecyclerView) view).fling(0, velocityY);
        } else if (view instanceof WebView) {
            ((WebView) view).flingScroll(0, velocityY);
        }
    }
}
