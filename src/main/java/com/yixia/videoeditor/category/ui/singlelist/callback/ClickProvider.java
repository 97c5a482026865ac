/*
 * Adds a row click listener to the shared render data contract.
 */
package com.yixia.videoeditor.category.ui.singlelist.callback;

import android.view.View;

public interface ClickProvider extends RenderDataProvider {
    View.OnClickListener getRowClickListener();
}
