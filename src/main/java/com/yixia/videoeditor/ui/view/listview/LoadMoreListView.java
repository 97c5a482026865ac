/*
 * Turns the list's scroll position into load-more requests through a LoadMoreFooter, which is also
 * the ListView's real scroll listener. The footer reads and sets the list's loading flag through
 * the hooks overridden below. The public methods change the footer's fields and then call
 * footer.update(), so the footer always shows the latest state.
 */
package com.yixia.videoeditor.ui.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that loads more at its end (no pull to refresh). When the last data row comes into
 * view or the footer is tapped, it calls {@link OnLoadMoreRequestListener#onLoadMoreRequested()}
 * once and shows "Loading…" until the owner calls {@link #completeLoading()} or
 * {@link #setLoadFinished(boolean)}; after {@code setLoadFinished(true)} the footer says "No more"
 * and nothing more is requested until {@code setLoadFinished(false)}.
 * <p>
 * The list keeps its own scroll listener; one set with setOnScrollListener still receives every
 * callback.
 */
public class LoadMoreListView extends ListView {

	/**
	 * Called when the list wants the next page.
	 */
	public interface OnLoadMoreRequestListener {
		void onLoadMoreRequested();
	}

	private boolean loading;
	private final LoadMoreFooter<OnLoadMoreRequestListener> footer;

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The anonymous subclass links the footer to this list: its hooks read and set the loading
		// flag that completeLoading and setLoadFinished clear, and it forwards the request to the
		// registered listener.
		footer = new LoadMoreFooter<OnLoadMoreRequestListener>(this) {
			@Override
			boolean isLoading() {
				return loading;
			}

			@Override
			void startLoading() {
				loading = true;
			}

			@Override
			void loadMore(OnLoadMoreRequestListener listener) {
				listener.onLoadMoreRequested();
			}
		};
		// This calls super because this class's own setOnScrollListener only stores the footer's
		// user listener; the footer would otherwise be handed to itself instead of to the
		// ListView.
		super.setOnScrollListener(footer);
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		// A later call replaces the earlier user listener, and null is stored as given; the
		// ListView keeps the footer as its scroll listener.
		footer.userScrollListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreRequestListener listener) {
		footer.listener = listener;
	}

	/**
	 * Answers a request: with true paging has ended ("No more"), with false the next page may be
	 * requested.
	 */
	public void setLoadFinished(boolean finished) {
		footer.ended = finished;
		// Both fields change before update(), so the footer redraws once from the final state.
		this.loading = false;
		footer.update();
	}

	/**
	 * The running request is over; the footer leaves its loading state.
	 */
	public void completeLoading() {
		loading = false;
		footer.update();
	}
}
