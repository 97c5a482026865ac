package com.yixia.videoeditor.ui.view.listview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yixia.videoeditor.R;

/**
 * The footer row shared by {@link PullRefreshAndLoadMoreListView} and {@link LoadMoreListView}:
 * a fixed-height row with a small spinner and a line of text, inside a wrapper that the list keeps
 * as its footer view. Hiding the row leaves the wrapper in place with no height, so the footer
 * count of the list does not change.
 */
final class LoadMoreFooter {

	/** Nothing shown. */
	static final int HIDDEN = 0;
	/** "Load more": more pages may exist; a tap asks for the next one. */
	static final int IDLE = 1;
	/** Spinner and "Loading…" while the next page is requested. */
	static final int LOADING = 2;
	/** "No more": paging has ended. */
	static final int ENDED = 3;

	private static final int ROW_HEIGHT_DP = 48;

	/** The view added to the list with addFooterView. */
	final LinearLayout view;
	private final LinearLayout row;
	private final ProgressBar progress;
	private final TextView text;
	private int state = -1;

	LoadMoreFooter(Context context) {
		float density = context.getResources().getDisplayMetrics().density;

		view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);

		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER);

		progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		int size = (int) (20 * density + 0.5f);
		LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(size, size);
		progressParams.rightMargin = (int) (8 * density + 0.5f);
		row.addView(progress, progressParams);

		text = new TextView(context);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		text.setTextColor(Color.GRAY);
		row.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		view.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (ROW_HEIGHT_DP * density + 0.5f)));
		show(HIDDEN);
	}

	/**
	 * Shows one of the states; a repeated state changes nothing.
	 */
	void show(int newState) {
		if (newState == state) {
			return;
		}
		state = newState;
		switch (newState) {
		case IDLE:
			row.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			text.setText(R.string.pull_list_load_more);
			break;
		case LOADING:
			row.setVisibility(View.VISIBLE);
			progress.setVisibility(View.VISIBLE);
			text.setText(R.string.pull_list_loading_more);
			break;
		case ENDED:
			row.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			text.setText(R.string.pull_list_no_more);
			break;
		default:
			row.setVisibility(View.GONE);
			break;
		}
	}

	int getState() {
		return state;
	}

	void setBackgroundColor(int color) {
		view.setBackgroundColor(color);
	}

	void setOnClickListener(View.OnClickListener listener) {
		row.setOnClickListener(listener);
	}
}
