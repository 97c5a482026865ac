/*
 * Linear layout manager whose smoothScrollToPosition runs its own smooth scroller, using the
 * scrollSpeed field to set how long each pixel of travel takes.
 */
package com.yixia.videoeditor.base.common.ui;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

public class ScrollSpeedLinearLayoutManger extends WrapContentLinearLayoutManager {
    private Context context;

    /**
     * Divided by screen density; at density 2 this gives 0.015 ms per pixel, so a 1000-pixel
     * scroll takes about 15 ms.
     */
    private float scrollSpeed = 0.03f;

    public ScrollSpeedLinearLayoutManger(Context context) {
        super(context);
        this.context = this.context;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {

            /**
             * Lets the layout manager decide the scroll direction for the target position.
             */
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return ScrollSpeedLinearLayoutManger.this.computeScrollVectorForPosition(targetPosition);
            }

            /**
             * Time per pixel; a larger scrollSpeed scrolls more slowly.
             */
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return scrollSpeed / displayMetrics.density;
            }
        };

        // The target must be set before startSmoothScroll hands the scroller to the attached
        // RecyclerView to run.
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
