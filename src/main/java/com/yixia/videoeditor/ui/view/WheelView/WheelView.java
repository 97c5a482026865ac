/*
 * Picker wheel view that holds an adapter and a cyclic flag, both exposed through getters for
 * ViewRecycler.
 */
package com.yixia.videoeditor.ui.view.WheelView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.yixia.videoeditor.ui.view.WheelView.adapter.WheelViewAdapter;

/**
 * A picker wheel over a {@link WheelViewAdapter}; {@link ViewRecycler} asks it for its adapter and
 * whether it is cyclic (the last row followed by the first again).
 */
public class WheelView extends View {

	private WheelViewAdapter viewAdapter;
	private boolean cyclic;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public boolean isCyclic() {
		return cyclic;
	}
}
