/*
 * Abstract base for feed row renders: keeps the context, view type and adapter given at
 * construction, and bindData loads the row's item into the protected feed field that subclasses
 * read.
 */
package com.yixia.videoeditor.category.ui.singlelist.render.feed;

import android.content.Context;
import android.widget.ListAdapter;

import com.yixia.videoeditor.category.ui.singlelist.BottomView;
import com.yixia.videoeditor.po.POFeed;

public abstract class BaseFeedRender implements BottomView {
    protected Context context;
    protected int viewType;
    protected ListAdapter adapter;
    protected POFeed feed;

    public BaseFeedRender(Context context, int viewType, ListAdapter adapter) {
        this.context = context;
        this.viewType = viewType;
        this.adapter = adapter;
    }

    @Override
    public void bindEvents() {
    }

    @Override
    public void bindData(int position) {
        // Throws ClassCastException if the adapter's item at this position isn't a POFeed.
        feed = (POFeed) adapter.getItem(position);
    }
}
