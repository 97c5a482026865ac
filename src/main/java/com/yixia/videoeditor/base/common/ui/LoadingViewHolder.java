/*
 * Row holder for the load-more view type in both wrapper adapters; it sets up and binds nothing.
 */
package com.yixia.videoeditor.base.common.ui;

import android.view.View;

public class LoadingViewHolder extends ItemViewHolder {
    public LoadingViewHolder(View view) {
        super(view);
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onBindItem(Object data) {

    }
}
