/*
 * Adds a secondary click listener, a draggable flag and a drag touch listener to the render data
 * contract.
 */
package com.yixia.videoeditor.category.ui.singlelist.callback;

import android.view.View;

public interface TouchProvider extends RenderDataProvider {

    View.OnClickListener getSecondaryClickListener();

    boolean isDraggable();

    View.OnTouchListener getDragTouchListener();
}
