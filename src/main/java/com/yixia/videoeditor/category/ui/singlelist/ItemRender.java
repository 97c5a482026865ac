/*
 * Row contract for BaseRenderAdapter.getView: views are created once, events are bound once, and
 * data is bound on each display.
 */
package com.yixia.videoeditor.category.ui.singlelist;

import android.view.View;

public interface ItemRender {
    View getConvertView();

    void fitEvents(int position);

    void fitDatas(int position);
}
