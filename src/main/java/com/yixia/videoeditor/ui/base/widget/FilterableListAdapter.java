/*
 * Adds text filtering to the loading list adapter by keeping two lists: after the first filter
 * run, originalItems holds the full data and items holds only the rows the list shows.
 * FilterWorker builds a result on the filter thread, either a copy of the whole list for an empty
 * key or whatever filterItems returns, and publishResults swaps it into items. showResult and
 * addItems keep originalItems in step with reloads and appended pages, guarded by filterLock.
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

public abstract class FilterableListAdapter<T> extends LoadingListAdapter<T> implements Filterable {

	/**
	 * Stays null until the first filter run; while it is null, loaded rows go straight into items
	 * through the superclass.
	 */
	private List<T> originalItems;
	private FilterWorker filter;
	private Object filterLock = new Object();

	protected final ForegroundColorSpan highlightSpan = new ForegroundColorSpan(Color.RED);
	/**
	 * Last key applied, or "" after an empty key; addItems shows new rows directly only while this
	 * is null or empty.
	 */
	protected String filterText;

	/**
	 * 过滤结果更新时调用
	 */
	protected void onFilterPublished() {
	}

	/**
	 * Called on the filter thread with the full list and a non-empty key; publishResults casts the
	 * returned list to ArrayList, so it must be one.
	 */
	public abstract List<T> filterItems(List<T> originalItems, CharSequence key);

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new FilterWorker();
		}
		return filter;
	}

	public String getFilterText() {
		return filterText;
	}

	@Override
	protected void showResult(List<T> newItems, String error) {
		// A reload clears the full list too, not only the filtered view that items holds.
		if (clearOnLoad && StringUtils.isEmpty(error) && null != originalItems) {
			synchronized (filterLock) {
				originalItems.clear();
			}
		}
		super.showResult(newItems, error);
	}

	@Override
	protected void addItems(Collection<? extends T> newItems) {
		if (null != originalItems) {
			synchronized (filterLock) {
				originalItems.addAll(newItems);
				// With no active filter, items becomes the same list object as originalItems, so
				// appended rows show at once; with a filter active they appear only after the next
				// filter run.
				if (StringUtils.isNullOrEmpty(filterText)) {
					items = originalItems;
				}
			}
		} else {
			super.addItems(newItems);
		}
	}

	private class FilterWorker extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence key) {
			FilterResults results = new FilterResults();
			if (null == originalItems) {
				synchronized (filterLock) {
					// The snapshot is taken once, before items is first replaced by filter output,
					// so it captures the full data.
					originalItems = new ArrayList<T>(items);
				}
			}
			if (null == key || key.length() == 0) {
				filterText = "";
				synchronized (filterLock) {
					// Copied so that items and originalItems stay separate lists even when nothing
					// is filtered out.
					List<T> list = new ArrayList<T>(originalItems);
					results.values = list;
					results.count = list.size();
				}
			} else {
				filterText = key.toString();
				List<T> filterResults = filterItems(originalItems, key);
				results.values = filterResults;
				results.count = filterResults.size();
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence key, FilterResults results) {
			items = (ArrayList<T>) results.values;
			onFilterPublished();
			if (results.count > 0)
				notifyDataSetChanged();
			else
				notifyDataSetInvalidated();
		}
	}
}
