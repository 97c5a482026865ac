/*
 * Adds an isEnabled2 flag to the render data contract; NewsTopListRender holds its manager as this
 * type.
 */
package com.yixia.videoeditor.category.ui.singlelist.callback;

public interface ItemStateProvider extends RenderDataProvider {

    boolean isEnabled2();

}
