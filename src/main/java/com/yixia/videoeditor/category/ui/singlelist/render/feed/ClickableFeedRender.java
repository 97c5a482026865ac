/*
 * Feed render that also acts as a click listener, reusing the base binding so the feed field
 * tracks the bound position.
 */
package com.yixia.videoeditor.category.ui.singlelist.render.feed;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;

public class ClickableFeedRender extends BaseFeedRender implements View.OnClickListener {
    public ClickableFeedRender(Context context, int viewType, ListAdapter adapter) {
        super(context, viewType, adapter);
    }

    @Override
    public void bindData(int position) {
        // Must run so feed holds this position's item.
        super.bindData(position);
    }

    @Override
    public void onClick(View v) {

    }
}
