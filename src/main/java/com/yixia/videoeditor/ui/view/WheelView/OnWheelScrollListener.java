package com.yixia.videoeditor.ui.view.WheelView;

/**
 * Wheel scrolled listener interface.
 * <p>
 * Its methods are invoked when the wheel view starts and stops
 * scrolling
 * 
 * 
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed.
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Callback method to be invoked when scrolling ended.
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed.
	 */
	void onScrollingFinished(WheelView wheel);
}
