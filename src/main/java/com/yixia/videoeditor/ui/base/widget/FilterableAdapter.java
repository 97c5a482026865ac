/*
 * Adds Filterable search over the loaded list. The first filter pass snapshots items into
 * originalItems, and each pass builds a new list from that snapshot that replaces items, while
 * keyword records the active query. Once the snapshot exists, addItems and clearItems change the
 * snapshot and only expose it as items when no keyword is active. Subclasses define matching in
 * filterItems; highlightSpan is a red foreground span for marking matches.
 */
package com.yixia.videoeditor.ui.base.widget;

import android.graphics.Color;
import android.text.style.ForegroundColorSpan;
import android.widget.Filter;
import android.widget.Filterable;

import com.yixia.videoeditor.commom.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class FilterableAdapter<T> extends PagePullFragment<T>
		implements Filterable {

	/**
	 * Guards copies of, and changes to, originalItems.
	 */
	private Object lock = new Object();
	private List<T> originalItems;
	protected String keyword;
	private ItemFilter filter;
	protected final ForegroundColorSpan highlightSpan = new ForegroundColorSpan(Color.RED);

	protected void onFilterResultsChanged() {
	}

	/**
	 * 过滤
	 * @param items 源数据
	 * @param constraint 过滤条件
	 * @return 返回符合条件的数据
	 */
	public abstract List<T> filterItems(List<T> items, CharSequence constraint);

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new ItemFilter();
		}
		return filter;
	}
	
	/**
	 * Returns the active keyword: "" after an empty filter, and null until one is set.
	 */
	public String isNetworkReady() {
		return keyword;
	}

	private class ItemFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

			// The snapshot is taken once. Filter runs performFiltering on a worker thread, so the
			// copy is made under the lock.
			if (originalItems == null) {
				synchronized (lock) {
					originalItems = new ArrayList<T>(items);
				}
			}

			// An empty constraint yields a copy of the whole snapshot and clears keyword.
			if (constraint == null || constraint.length() == 0) {
				keyword = "";
				
				synchronized (lock) {
					List<T> list = new ArrayList<T>(originalItems);
					results.values = list;
					results.count = list.size();
				}

			} else {

				keyword = constraint.toString();
				// Receives the snapshot itself, outside the lock, so it must not modify it. It
				// must return non-null, because the count is read from its size.
				List<T> values = filterItems(originalItems,
						constraint);
				results.values = values;
				results.count = values.size();
			}
			return results;

		}

		@Override
		@SuppressWarnings("unchecked")
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Runs on the UI thread. The cast requires filterItems to return an ArrayList. Zero
			// results invalidate the data set; otherwise observers are told it changed.
			items = (ArrayList<T>) results.values;
			onFilterResultsChanged();
            if (results.count > 0) {
                notifyDataChanged();
            } else {
                notifyDataInvalidated();
            }
		}
		
		

	}
	
	@Override
	protected void addItems(Collection<? extends T> items) {
		// Worked example: with snapshot [a,b] and no keyword, adding [c] makes items the snapshot
		// object itself, now [a,b,c]. With a keyword the snapshot grows, but the shown list stays
		// filtered until the next filter pass.
		if (originalItems != null) {
			synchronized (lock) {
				originalItems.addAll(items);
				
				if (StringUtils.isNullOrEmpty(keyword)) {
					this.items = originalItems;
				}
			}
		} else {
			super.addItems(items);
		}
		
		
	}
	
	@Override
	protected void clearItems() {
		if (originalItems != null) {
			synchronized (lock) {
				originalItems.clear();
			}
			if (StringUtils.isNullOrEmpty(keyword)) {
				this.items = originalItems;
			}
		} else {
			super.clearItems();
		}
	}
}
