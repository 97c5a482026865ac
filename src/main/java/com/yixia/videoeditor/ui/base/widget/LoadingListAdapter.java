/*
 * A fragment that also serves as the adapter for its own list. LoadTask runs loadData off the UI
 * thread, and handleResult passes the result to showResult. showResult clears or appends items,
 * attaches this fragment as the list's adapter on the first result and notifies observers on later
 * ones. getCount and getItem read items. The clearOnLoad, firstLoad, loadOver and loadOver2 flags
 * separate a full reload from a page append and are reset at the end of every load.
 */
package com.yixia.videoeditor.ui.base.widget;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.base.common.helper.ToastUtils;
import com.yixia.videoeditor.commom.os.ThreadTask;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.ui.widget.stickylistheader.StickyHeaderAdapter;
import com.yixia.videoeditor.ui.widget.stickylistheader.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Observable;

/**
 * 加载数据列表的Fragment，同时作为该列表的Adapter
 */
public abstract class LoadingListAdapter<T> extends BaseFragment implements StickyHeaderAdapter {
	protected StickyListHeadersListView listView;
	protected View loadingView;
	protected TextView emptyView;
	protected boolean refreshing;
	protected String errorMessage;

	/**
	 * 是否第一次加载
	 */
	protected boolean firstLoad;
	private boolean observerRegistered;
	private final DataSetObservable dataSetObservable = new DataSetObservable();

	/**
	 * The displayed rows; subclasses may replace this reference, not only its contents, so read it
	 * through the field each time.
	 */
	protected List<T> items = new ArrayList<T>();
	private final Object lock = new Object();
	/**
	 * True means the next result replaces the rows instead of appending; reload sets it, and
	 * handleResult clears it after each result, so later loads append.
	 */
	protected boolean clearOnLoad = true;

	/**
	 * 是否正在加载更多
	 */
	protected boolean loadingMore = false;

	/**
	 * 备份列表
	 */
	protected List<T> backupItems = new ArrayList<T>();

	/**
	 * 分页条数
	 */
	protected int pageSize = 200;

	/**
	 * 非首次加载完成后置为true，重新加载时重置
	 */
	protected boolean loadOver2 = false;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (StickyListHeadersListView) view.findViewById(android.R.id.list);
		loadingView = view.findViewById(R.id.loading);
		emptyView = (TextView) view.findViewById(R.id.nodata);
	}

	protected void onDataChanged() {

	}

	/**
	 * 更新数据时调用
	 * 
	 * @param observable
	 *            数据
	 * @param data
	 *            附加数据
	 */
	@Override
	public void update(Observable observable, Object data) {

	}

	protected void showResult(List<T> items, String error) {
		if (StringUtils.isNotEmpty(error)) {
			errorMessage = "error";
			if (getUserVisibleHint() && isAdded())
				ToastUtils.showNetworkErrorToast();
		} else {
			if (clearOnLoad) {
				this.items.clear();
			}
			// A null or empty result leaves the list as cleared, or unchanged when appending.
			if (items != null && items.size() > 0) {
				addItems(items);
			}
		}

		// The first result attaches this adapter to the list; every later result only notifies the
		// observers registered through that attachment.
		if (listView.getAdapter() == null) {
			listView.setAdapter(this);
		} else {
			notifyDataSetChanged();
		}
	}

	public void reload() {
		// Ignored while a load is running, because onPreExecute clears loadOver and handleResult
		// sets it again.
		if (loadOver) {
			clearOnLoad = true;
			new LoadTask().execute();
		}
	}

	protected void onLoadStart() {

	}

	protected void addItems(Collection<? extends T> items) {
		synchronized (lock) {
			this.items.addAll(items);
		}
	}

	public void notifyDataSetChanged() {
		if (null != dataSetObservable) {
			dataSetObservable.notifyChanged();
		}
	}

	public void notifyDataSetInvalidated() {
		if (null != dataSetObservable) {
			dataSetObservable.notifyInvalidated();
		}
	}

	public void registerDataSetObserver(DataSetObserver observer) {
		if (null != dataSetObservable) {
			dataSetObservable.registerObserver(observer);
		}
		// A single flag covers every observer, so after one unregister call later unregister calls
		// do nothing until the next register.
		observerRegistered = true;
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observerRegistered) {
			observerRegistered = false;
			if (null != dataSetObservable) {
				dataSetObservable.unregisterObserver(observer);
			}
		}
	}

	public int getCount() {
		return items != null ? items.size() : 0;
	}

	public T getItem(int position) {
		// Positions out of range give null instead of throwing.
		return (items != null && position >= 0 && position < items.size()) ? items.get(position) : null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public boolean hasStableIds() {
		return false;
	}

	public int getItemViewType(int position) {
		return 0;
	}

	public int getViewTypeCount() {
		return 1;
	}

	public boolean isEmpty() {
		return false;
	}

	public boolean areAllItemsEnabled() {
		return true;
	}

	public boolean isEnabled(int position) {
		return true;
	}

	protected abstract List<T> loadData() throws Exception;

	protected class LoadTask extends ThreadTask<Void, Object, List<T>> {

		@Override
		protected void onPreExecute() {
			// True when no adapter is attached yet, meaning nothing has been shown so far.
			firstLoad = null != listView && null == listView.getAdapter();
			loadOver = false;
			// The loading view replaces the list only for a clearing first load; later reloads
			// keep the current rows on screen.
			if (clearOnLoad && loadingView != null && listView != null && firstLoad) {
				listView.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
				if (emptyView != null)
					emptyView.setVisibility(View.GONE);
			}
			onLoadStart();
			// Cleared before the background step so an error from an earlier load does not carry
			// over.
			errorMessage = "";
		}

		@Override
		protected List<T> doInBackground(Void... params) {
			return loadInBackground(params);
		}

		@Override
		protected void onPostExecute(List<T> result) {
			handleResult(result);
		}

		protected List<T> loadInBackground(Void... params) {
			try {
				// An exception becomes a null result with errorMessage set to its message; an
				// exception without a message leaves errorMessage empty, so showResult treats it
				// as a success with no rows.
				return loadData();
			} catch (Exception e) {
				e.printStackTrace();
				if (e != null)
					errorMessage = e.getMessage();
				return null;
			}
		}

		protected void handleResult(List<T> resultList) {
			showResult(resultList, errorMessage);
			if (loadingView != null) {
				listView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
			}
			if (emptyView != null)
				emptyView.setVisibility(View.GONE);
			// The empty view is shown only after a clearing load that left no rows; an append that
			// adds nothing keeps the list visible.
			if (clearOnLoad && emptyView != null && items.size() == 0) {
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
			} else if (!loadOver2 && !firstLoad) {
				loadOver2 = true;
			}
			// Trace: reload sets clearOnLoad, this load replaces the rows, then clearOnLoad turns
			// false so the next page appends; loadOver2 ends true only after a load that is
			// neither clearing nor first.
			if (clearOnLoad) {
				clearOnLoad = false;
				loadOver2 = false;
			}
			// Set last so that reload accepts a new request only once all the view state above is
			// settled.
			loadOver = true;
			loadingMore = false;
			refreshing = false;
			onDataChanged();
		}
	}

}
