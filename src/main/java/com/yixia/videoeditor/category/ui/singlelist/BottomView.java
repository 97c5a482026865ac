/*
 * Lower part of a row: ListTypeRender calls bindEvents from fitEvents and bindData from fitDatas.
 */
package com.yixia.videoeditor.category.ui.singlelist;

public interface BottomView {
	void bindEvents();

	void bindData(int position);
}
