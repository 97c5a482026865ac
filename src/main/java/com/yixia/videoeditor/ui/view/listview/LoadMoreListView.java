package com.yixia.videoeditor.ui.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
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
	private boolean finished;
	private boolean lastHadRows;
	private OnLoadMoreRequestListener loadMoreListener;
	private OnScrollListener userScrollListener;
	private final LoadMoreFooter footer;

	private final Runnable renderFooter = new Runnable() {
		@Override
		public void run() {
			render();
		}
	};

	private final Runnable requestNextPage = new Runnable() {
		@Override
		public void run() {
			if (!loading) {
				return;
			}
			render();
			if (loadMoreListener != null) {
				loadMoreListener.onLoadMoreRequested();
			}
		}
	};

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footer = new LoadMoreFooter(context);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (footer.getState() == LoadMoreFooter.IDLE && canLoadMore()) {
					loading = true;
					requestNextPage.run();
				}
			}
		});
		addFooterView(footer.view, null, false);
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (userScrollListener != null) {
					userScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				checkEnd();
				if (userScrollListener != null) {
					userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
		render();
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		this.userScrollListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreRequestListener listener) {
		this.loadMoreListener = listener;
	}

	/**
	 * Answers a request: with true paging has ended ("No more"), with false the next page may be
	 * requested.
	 */
	public void setLoadFinished(boolean finished) {
		this.finished = finished;
		this.loading = false;
		render();
	}

	/**
	 * The running request is over; the footer leaves its loading state.
	 */
	public void completeLoading() {
		loading = false;
		render();
	}

	private void render() {
		lastHadRows = hasDataRows();
		if (!lastHadRows) {
			footer.show(LoadMoreFooter.HIDDEN);
		} else if (loading) {
			footer.show(LoadMoreFooter.LOADING);
		} else if (finished) {
			footer.show(LoadMoreFooter.ENDED);
		} else {
			footer.show(LoadMoreFooter.IDLE);
		}
	}

	private void checkEnd() {
		boolean hasRows = hasDataRows();
		if (hasRows != lastHadRows) {
			lastHadRows = hasRows;
			post(renderFooter);
		}
		if (!hasRows || !canLoadMore() || getChildCount() == 0) {
			return;
		}
		if (getLastVisiblePosition() >= getCount() - 1 - getFooterViewsCount()) {
			loading = true;
			post(requestNextPage);
		}
	}

	private boolean canLoadMore() {
		return !loading && !finished && loadMoreListener != null;
	}

	private boolean hasDataRows() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter != null && adapter.getCount() > 0;
	}
}
