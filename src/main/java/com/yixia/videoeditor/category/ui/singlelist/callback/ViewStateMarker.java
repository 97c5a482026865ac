package com.yixia.videoeditor.category.ui.singlelist.callback;

/**
 * 标示
 */
public interface ViewStateMarker extends RenderDataProvider {

}
