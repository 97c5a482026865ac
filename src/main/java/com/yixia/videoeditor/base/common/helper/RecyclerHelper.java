/*
 * Lets a caller decide item span sizes in a RecyclerView grid layout, and marks items as full
 * width in staggered grids.
 */
package com.yixia.videoeditor.base.common.helper;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

public class RecyclerHelper {
    /**
     * For a GridLayoutManager, the callback's lookup replaces the current one and receives it as
     * an argument, so it can defer to it for positions it does not handle. Other layout managers
     * get only the adapter notification.
     */
    public static void attachSpanLookup(RecyclerView.Adapter adapter, RecyclerView recycler, final SpanSizeCallback callback) {
        //通知adapter已关联到RecyclerView，再替换GridLayoutManager的SpanSizeLookup
        adapter.onAttachedToRecyclerView(recycler);
        final RecyclerView.LayoutManager layoutManager = recycler.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // Read after onAttachedToRecyclerView, so a lookup the adapter installs there is the
            // one handed to the callback.
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return callback.resolveSpanSize(gridLayoutManager, spanSizeLookup, position);
                }
            });
            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
    }

    public interface SpanSizeCallback {
        int resolveSpanSize(GridLayoutManager layoutManager, GridLayoutManager.SpanSizeLookup spanSizeLookup, int position);
    }


    /**
     * Sets full span only for staggered-grid layout params; with null or any other params it does
     * nothing.
     */
    public static void setFullSpan2(RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        if (params != null && params instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams p2 = (StaggeredGridLayoutManager.LayoutParams) params;
            p2.setFullSpan(true);
        }
    }
}
