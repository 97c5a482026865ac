/*
 * Wraps LinearLayoutManager's layout pass so that an adapter/RecyclerView count mismatch ends the
 * pass with a warning rather than an exception.
 */
package com.yixia.videoeditor.base.common.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * LinearLayoutManager for lists whose data may change while a layout pass is pending: when the
 * adapter's item count no longer matches what RecyclerView last heard (an inconsistency that
 * RecyclerView reports by throwing IndexOutOfBoundsException from onLayoutChildren), the pass is
 * dropped and logged instead of crashing the app; the next notify lays the list out again.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

	private static final String TAG = "WrapContentLLM";

	public WrapContentLinearLayoutManager(Context context) {
		super(context);
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		// Only IndexOutOfBoundsException is caught; any other failure from the layout pass still
		// propagates, and the rows skipped here stay unlaid until the next layout.
		try {
			super.onLayoutChildren(recycler, state);
		} catch (IndexOutOfBoundsException e) {
			Log.w(TAG, "layout skipped: adapter changed without notify", e);
		}
	}
}
