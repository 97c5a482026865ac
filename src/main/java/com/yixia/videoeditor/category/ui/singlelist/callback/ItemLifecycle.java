/*
 * Adds the release and refresh2 calls to the base marker type.
 */
package com.yixia.videoeditor.category.ui.singlelist.callback;

public interface ItemLifecycle extends ItemMarker {

    void release();
    
    void refresh2();
}
