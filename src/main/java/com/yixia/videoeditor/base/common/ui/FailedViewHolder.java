/*
 * Row holder for the retry view type in HeaderFooterWrapperAdapter; it sets up and binds nothing
 * itself.
 */
package com.yixia.videoeditor.base.common.ui;

import android.view.View;

public class FailedViewHolder extends ItemViewHolder {
    /**
     * 请求失败的viewHolder
     */
    public FailedViewHolder(View view) {
        super(view);
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onBindItem(Object data) {

    }
}
