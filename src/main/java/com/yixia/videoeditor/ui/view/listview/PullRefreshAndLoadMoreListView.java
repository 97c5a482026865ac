/*
 * Adds load-more paging to the pull-to-refresh list through a LoadMoreFooter that serves as the
 * ListView's scroll listener. The footer's hooks read the public isLoad and loadMoreEnabled fields
 * and the inherited refresh state, and mayLoad holds back requests while a refresh runs. Every
 * public method first changes isLoad or the footer's ended and hidden fields, then calls
 * updateLoadMoreState so the footer redraws from the result. footerAttached records whether
 * footer.view is in the list, so removal and re-adding each happen only once.
 */
package com.yixia.videoeditor.ui.view.listview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * {@link PullToRefreshListView} that also loads more at its end. When the last data row comes
 * into view (by scrolling, or because the rows do not fill the list) or the footer is tapped,
 * the list asks its {@link OnLoadMoreListener} for the next page once and shows "Loading…" in its
 * footer until the owner answers with {@link #setLoadEnded(boolean)}, {@link #completeLoadMore()}
 * or one of their synonyms. After {@code setLoadEnded(true)} the footer says "No more" and no
 * further page is asked for until the load-more state is reset. No page is asked for while a
 * refresh runs, while the list has no data rows, or while {@link #loadMoreEnabled} is false.
 * <p>
 * The list keeps its own scroll listener; one set with setOnScrollListener still receives every
 * callback.
 */
public class PullRefreshAndLoadMoreListView extends PullToRefreshListView {

	/**
	 * Called when the list wants the next page.
	 */
	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	/** Whether the list asks for more pages at all; callers refresh the footer after changing it. */
	public boolean loadMoreEnabled = true;
	/** A next page has been asked for and not answered yet. */
	public boolean isLoad;

	/**
	 * Starts true; only removeLoadMoreFooter clears it and only resetLoadMore sets it again, so
	 * removeFooterView and addFooterView are never repeated on the same view.
	 */
	private boolean footerAttached;
	private final LoadMoreFooter<OnLoadMoreListener> footer;

	public PullRefreshAndLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footer = new LoadMoreFooter<OnLoadMoreListener>(this) {
			@Override
			boolean isLoading() {
				return isLoad;
			}

			@Override
			void startLoading() {
				isLoad = true;
			}

			@Override
			boolean isLoadMoreEnabled() {
				return loadMoreEnabled;
			}

			@Override
			boolean mayLoad() {
				// Reads the package-visible state of PullToRefreshListView. That state is also
				// STATE_REFRESHING after prepareRefresh, so a first load started that way holds
				// back paging until onRefreshComplete.
				return state != STATE_REFRESHING;
			}

			@Override
			void loadMore(OnLoadMoreListener listener) {
				listener.onLoadMore();
			}
		};
		footerAttached = true;
		// This calls super because the overridden setOnScrollListener only stores a user listener
		// for the footer to forward to.
		super.setOnScrollListener(footer);
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		footer.userScrollListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		footer.listener = listener;
	}

	/**
	 * Answers a page request: with true paging has ended and the footer says so; with false the
	 * list is ready to ask for the next page.
	 */
	public void setLoadEnded(boolean ended) {
		// The flags change before updateLoadMoreState, so the footer reflects both the ended
		// request and the end of paging.
		isLoad = false;
		footer.ended = ended;
		updateLoadMoreState();
	}

	/**
	 * Marks whether paging has ended, without touching a running request.
	 */
	public void setNoMore(boolean noMore) {
		// isLoad is left as it is, so a request that is still running keeps its loading state.
		footer.ended = noMore;
		updateLoadMoreState();
	}

	/**
	 * Paging has ended: the running request (if any) is over and the footer says "No more".
	 */
	public void setNoMoreData() {
		setLoadEnded(true);
	}

	/**
	 * The running page request is over (loaded, failed or given up); the footer leaves its loading
	 * state.
	 */
	public void completeLoadMore() {
		isLoad = false;
		updateLoadMoreState();
	}

	/**
	 * Same as {@link #completeLoadMore()}.
	 */
	public void onLoadMoreComplete() {
		completeLoadMore();
	}

	/**
	 * Ends the running request and stops loading more: paging counts as ended and the footer is
	 * hidden, for screens that show their own end row. {@link #resetLoadMore()} undoes it.
	 */
	public void stopLoadMore() {
		// Clearing isLoad, setting ended and setting hidden together mean no further request and
		// no visible footer until resetLoadMore clears all three.
		isLoad = false;
		footer.ended = true;
		footer.hidden = true;
		updateLoadMoreState();
	}

	/**
	 * Same as {@link #onRefreshComplete()}.
	 */
	public void completeRefresh() {
		onRefreshComplete();
	}

	/**
	 * Back to the state of a fresh list before reloading from the top: the refresh header closes and
	 * the load-more state is reset.
	 */
	public void resetState() {
		// The header closes first, then the load-more fields are reset, so the list is ready both
		// for a pull and for a page request.
		onRefreshComplete();
		resetLoadMore();
	}

	/**
	 * Forgets a running request and the end of paging, shows the footer again (putting it back if it
	 * was removed), so that the next page can be asked for.
	 */
	public void resetLoadMore() {
		isLoad = false;
		footer.ended = false;
		footer.hidden = false;
		// The footer is added back only after removeLoadMoreFooter took it out; with null data and
		// selectable false it cannot be clicked as a list item.
		if (!footerAttached) {
			addFooterView(footer.view, null, false);
			footerAttached = true;
		}
		updateLoadMoreState();
	}

	/**
	 * Takes the load-more footer out of the list (for screens that end paging with their own footer
	 * or none); {@link #resetLoadMore()} puts it back.
	 */
	public void removeLoadMoreFooter() {
		// The guard skips removeFooterView when the footer is already out.
		if (footerAttached) {
			removeFooterView(footer.view);
			footerAttached = false;
		}
	}

	/**
	 * Hides the footer row; requests still happen at the end of the list unless load more is
	 * disabled. {@link #resetLoadMore()} shows it again.
	 */
	public void hideFooterView() {
		// Only hidden changes; ended and isLoad stay, so paging and requests continue as before.
		footer.hidden = true;
		updateLoadMoreState();
	}

	/**
	 * Same as {@link #hideFooterView()}.
	 */
	public void hideFootViewButton() {
		hideFooterView();
	}

	public void setFooterBackground(int color) {
		// The colour goes straight to the footer view and is not affected by later state updates.
		footer.view.setBackgroundColor(color);
	}

	/**
	 * Shows the footer for the current fields ({@link #loadMoreEnabled}, {@link #isLoad}, end of
	 * paging, hidden footer, data rows present).
	 */
	public void updateLoadMoreState() {
		footer.update();
	}

	/**
	 * Same as {@link #updateLoadMoreState()}.
	 */
	public void refreshLoadMoreState() {
		updateLoadMoreState();
	}
}
