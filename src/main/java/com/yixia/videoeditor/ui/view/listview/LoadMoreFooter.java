/*
 * Keeps a list's load-more footer in sync and triggers paging. The list forwards its scroll
 * callbacks here. onScroll runs checkEnd, which reacts to data rows appearing or vanishing and
 * starts a page request when the last data row is visible. Subclasses hold the loading flag
 * (isLoading, startLoading) and send the request in loadMore. update maps the state onto show,
 * which changes the row's views only when the shown state differs.
 */
package com.yixia.videoeditor.ui.view.listview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.commom.utils.DeviceUtils;

/**
 * The load-more footer and its paging, shared by {@link PullRefreshAndLoadMoreListView} and
 * {@link LoadMoreListView}. The footer is a fixed-height row with a small spinner and a line of
 * text, inside a wrapper that the list keeps as its footer view. Hiding the row leaves the wrapper
 * in place with no height, so the footer count of the list does not change.
 * <p>
 * The list sets this object as its own scroll listener: when the last data row comes into view (by
 * scrolling, or because the rows do not fill the list) or the idle footer is tapped, and a page may
 * be asked for, it marks the request as running and hands {@link #listener} to
 * {@link #loadMore(Object)} once. The list keeps the running flag ({@link #isLoading()}) and
 * answers by clearing it and calling {@link #update()}.
 *
 * @param <L> the listener type of the list
 */
abstract class LoadMoreFooter<L> implements AbsListView.OnScrollListener {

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
	private final ListView list;
	/**
	 * -1 matches no state, so the constructor's first show(HIDDEN) always takes effect.
	 */
	private int shown = -1;

	/** Paging has ended: the footer says "No more" and no page is asked for. */
	boolean ended;
	/** The row stays hidden; pages are still asked for. */
	boolean hidden;
	/** Asked for the next page; none is asked for while it is null. */
	L listener;
	/** The scroll listener set on the list by its owner; it receives every callback. */
	AbsListView.OnScrollListener userScrollListener;
	/** Whether the list had data rows when the footer was last shown. */
	private boolean lastHadRows;

	/**
	 * Posted from checkEnd so that the footer changes after the running layout or scroll pass.
	 */
	private final Runnable renderFooter = new Runnable() {
		@Override
		public void run() {
			update();
		}
	};

	/**
	 * Runs after startLoading has set the flag. If the list cleared the flag before this runs,
	 * nothing is shown or requested.
	 */
	private final Runnable requestNextPage = new Runnable() {
		@Override
		public void run() {
			// reset or answered in the meantime
			if (!isLoading()) {
				return;
			}
			update();
			if (listener != null) {
				loadMore(listener);
			}
		}
	};

	/**
	 * Builds the footer and adds it to the list; the list still has to set this object as its
	 * scroll listener.
	 */
	LoadMoreFooter(ListView list) {
		this.list = list;
		view = new LinearLayout(list.getContext());
		progress = new ProgressBar(list.getContext(), null, android.R.attr.progressBarStyleSmall);
		text = new TextView(list.getContext());
		row = addSpinnerRow(view, progress, text, ROW_HEIGHT_DP);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the "Load more" state responds to taps. The request runs at once, since a
				// click is not inside a layout pass.
				if (shown == IDLE && canLoadMore()) {
					startLoading();
					requestNextPage.run();
				}
			}
		});
		show(HIDDEN);
		// No data and not selectable, so the footer is not a clickable list item; only the row's
		// own listener reacts. Before Android 4.4 a footer must be added before the list's adapter
		// is set.
		list.addFooterView(view, null, false);
	}

	/**
	 * Makes {@code wrapper} a vertical layout holding one centred row of the given height with
	 * {@code progress} (small) and {@code text} (gray); the refresh header of
	 * {@link PullToRefreshListView} is built the same way.
	 *
	 * @return the row
	 */
	static LinearLayout addSpinnerRow(LinearLayout wrapper, ProgressBar progress, TextView text, int heightDp) {
		Context context = wrapper.getContext();
		wrapper.setOrientation(LinearLayout.VERTICAL);

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER);

		int size = DeviceUtils.dipToPX(context, 20);
		LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(size, size);
		progressParams.rightMargin = DeviceUtils.dipToPX(context, 8);
		row.addView(progress, progressParams);

		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		text.setTextColor(Color.GRAY);
		row.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// The row's fixed height gives the footer its size. Hiding the row collapses the wrapper
		// while it stays a footer.
		wrapper.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				DeviceUtils.dipToPX(context, heightDp)));
		return row;
	}

	/** A next page has been asked for and not answered yet. */
	abstract boolean isLoading();

	/** Marks a next page as asked for. */
	abstract void startLoading();

	/** Whether the list shows the footer and asks for pages at all. */
	boolean isLoadMoreEnabled() {
		return true;
	}

	/** Whether the list may ask for a page now, beside what this class checks itself. */
	boolean mayLoad() {
		return true;
	}

	/** Asks the owner of the list for the next page. */
	abstract void loadMore(L listener);

	/**
	 * Shows the footer for the current state (enabled, hidden, data rows present, loading, ended).
	 */
	void update() {
		lastHadRows = hasDataRows();
		// Priority order: no row, disabled or hidden first, then loading, then ended, then idle.
		if (hidden || !isLoadMoreEnabled() || !lastHadRows) {
			show(HIDDEN);
		} else if (isLoading()) {
			show(LOADING);
		} else if (ended) {
			show(ENDED);
		} else {
			show(IDLE);
		}
	}

	/**
	 * Shows one of the states; a repeated state changes nothing.
	 */
	private void show(int newState) {
		// update runs on every answer and post, so repeated calls with an unchanged state cost
		// nothing.
		if (newState == shown) {
			return;
		}
		shown = newState;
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

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (userScrollListener != null) {
			userScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Paging is checked before the owner's listener sees the callback.
		checkEnd();
		if (userScrollListener != null) {
			userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * Runs after every layout and scroll: asks for the next page when the last data row is visible,
	 * and refreshes the footer when rows appeared or went away.
	 */
	private void checkEnd() {
		boolean hasRows = hasDataRows();
		if (hasRows != lastHadRows) {
			lastHadRows = hasRows;
			// a layout pass may be running: change the footer afterwards
			list.post(renderFooter);
		}
		// A list with no children has not been laid out yet, so getLastVisiblePosition means
		// nothing.
		if (!hasRows || !canLoadMore() || list.getChildCount() == 0) {
			return;
		}
		// Headers come before the data, so the last data row sits just before the footers.
		// Example: 20 data rows with one header and this footer give getCount 22 and lastDataRow
		// 22 - 1 - 1 = 20.
		int lastDataRow = list.getCount() - 1 - list.getFooterViewsCount();
		if (list.getLastVisiblePosition() >= lastDataRow) {
			// The flag is set right away so that further scroll callbacks before the post runs
			// fail canLoadMore; the request itself is posted.
			startLoading();
			list.post(requestNextPage);
		}
	}

	private boolean canLoadMore() {
		return isLoadMoreEnabled() && !isLoading() && !ended && listener != null && mayLoad();
	}

	private boolean hasDataRows() {
		ListAdapter adapter = list.getAdapter();
		// The header/footer wrapper is unwrapped so that header and footer views do not count as
		// data rows.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter != null && adapter.getCount() > 0;
	}
}
