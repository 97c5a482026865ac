/*
 * Extends the item-state contract with a listener for options picked in a NotLikeDialog.
 */
package com.yixia.videoeditor.category.ui.singlelist.callback;

import com.yixia.videoeditor.ui.view.NotLikeDialog;

public interface ListItemProvider extends ItemStateProvider {

    NotLikeDialog.OnNotLikeSelectedListener getOptionsDialog();
}
