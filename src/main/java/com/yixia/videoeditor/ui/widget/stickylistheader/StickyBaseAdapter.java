/*
 * Builds each list row by asking the wrapped adapter for its row view and, at section starts, its
 * header view. The two views are put together in a reusable RowContainer. Every adapter query
 * other than getView goes straight to the wrapped adapter. A counted DataSetObserver forwards the
 * wrapped adapter's change and invalidate events to this adapter's own observers, and it stays
 * registered only while this adapter has observers.
 */
package com.yixia.videoeditor.ui.widget.stickylistheader;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * Wraps a {@link StickyHeaderAdapter} for {@link StickyListHeadersListView}. Positions, ids and
 * view types are the wrapped adapter's; each row is the wrapped row placed in a container that
 * also holds the section header above the first row of every section (a row whose header id differs
 * from the row before). Changes that the wrapped adapter announces are passed on.
 */
public class StickyBaseAdapter extends BaseAdapter {

	protected final Context context;
	protected final StickyHeaderAdapter adapter;

	/**
	 * Counts the observers registered here; the forwarder is registered on the first and removed
	 * after the last.
	 */
	private int observerCount;
	/**
	 * This observer re-announces the wrapped adapter's events as this adapter's own, so the list
	 * and StickyListHeadersListView see every change.
	 */
	private final DataSetObserver forwarder = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public StickyBaseAdapter(Context context, StickyHeaderAdapter adapter) {
		this.context = context;
		this.adapter = adapter;
	}

	/**
	 * True for the first row of a section, which shows the section header inline.
	 */
	boolean isSectionStart(int position) {
		// Header ids 1, 1, 2 at positions 0, 1, 2 make positions 0 and 2 section starts; position
		// 0 always starts a section.
		return position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
		// the wrapped adapter is listened to only while someone listens here
		if (observerCount++ == 0) {
			adapter.registerDataSetObserver(forwarder);
		}
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
		// The count never goes below zero, so an extra unregister call cannot unbalance later
		// registers.
		if (observerCount > 0 && --observerCount == 0) {
			adapter.unregisterDataSetObserver(forwarder);
		}
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return adapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return adapter.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		return adapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return adapter.getViewTypeCount();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return adapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return adapter.isEnabled(position);
	}

	@Override
	public boolean isEmpty() {
		return adapter.isEmpty();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a RowContainer is reused; any other convertView is ignored and a new container is
		// built.
		RowContainer row = convertView instanceof RowContainer ? (RowContainer) convertView
				: new RowContainer(context);

		View oldItem = row.item;
		// The wrapped adapter gets its own previous row as convertView and the container as
		// parent, so it can reuse that row's views.
		View item = adapter.getView(position, oldItem, row);
		// When the adapter returns the same view, the container is left untouched; otherwise the
		// old view is swapped for the new one.
		if (item != oldItem) {
			if (oldItem != null) {
				row.removeView(oldItem);
			}
			// addView fails if the child already has a parent, so a view the adapter took from
			// elsewhere is detached first.
			if (item.getParent() instanceof ViewGroup) {
				((ViewGroup) item.getParent()).removeView(item);
			}
			row.addView(item, itemParams(item));
			row.item = item;
		}

		// The header is fetched only for section starts, and it is inserted at index 0 so it sits
		// above the wrapped row.
		if (isSectionStart(position)) {
			View oldHeader = row.header;
			View header = adapter.getHeaderView(position, oldHeader, row);
			if (header != oldHeader) {
				if (oldHeader != null) {
					row.removeView(oldHeader);
				}
				if (header.getParent() instanceof ViewGroup) {
					((ViewGroup) header.getParent()).removeView(header);
				}
				row.addView(header, 0, itemParams(header));
				row.header = header;
			}
			header.setVisibility(View.VISIBLE);
		} else if (row.header != null) {
			// Other rows keep their header view but set to GONE, so a recycled container can show
			// it again without building a new one.
			row.header.setVisibility(View.GONE);
		}
		return row;
	}

	/**
	 * Width is always MATCH_PARENT and a MATCH_PARENT height becomes WRAP_CONTENT; margins are
	 * copied. For example, match/match with 8 px margins becomes match/wrap with 8 px margins.
	 */
	private static LinearLayout.LayoutParams itemParams(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		int height = params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT;
		if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
			height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		LinearLayout.LayoutParams result = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		if (params instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
			result.setMargins(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin);
		}
		return result;
	}

	/**
	 * A list row: the section header (when the row starts a section) above the wrapped row.
	 */
	static class RowContainer extends LinearLayout {
		/**
		 * These fields hold the views now in the container, so getView can tell whether the
		 * adapter returned a different view.
		 */
		View header;
		View item;

		RowContainer(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}
	}
}
