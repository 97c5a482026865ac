/*
 * Marker interface with no methods; SingleListAdapter implements it and passes itself to the
 * renders.
 */
package com.yixia.videoeditor.category.ui.singlelist;

public interface SingleListCallBack {
}
