/*
 * Makes the fragment act as its own ListAdapter over items, with getView left to subclasses.
 * LoadTask runs the abstract loadItems() off the UI thread, merges the result into items and
 * attaches or refreshes the AbsListView with id android.R.id.list. loadOver keeps loads from
 * overlapping, isRefreshing decides whether existing items are replaced or kept, and appendMode
 * puts new data in front instead of at the end. Loading, empty and no-network states go through a
 * LoadStateLayout when loaderEnabled is set before onViewCreated, or otherwise through the plain
 * loading and nodata views.
 */
package com.yixia.videoeditor.ui.base.widget;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.base.common.helper.ToastUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.os.ThreadTask;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.widget.load.LoadStateLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Observable;

/**
 * @param <T> 返回的数据对象类型
 */
public abstract class BaseListFragment<T> extends BaseFragment implements ListAdapter {


	/**
	 * 监听数据集的变化和并处理数据
	 */
	private final DataSetObservable dataSetObservable=new DataSetObservable();

	/**
	 * 标示是否已注册监听
	 */
	private boolean observerRegistered;

	/**
	 * Reset to "" before each load and set to the exception message when loadItems throws.
	 */
	protected String errorMessage;

	protected boolean firstLoad;

	/**
	 * Mutators lock on dataLock, but getCount and getItem read without it.
	 */
	protected List<T> items=new ArrayList<>();

	private final Object dataLock=new Object();
	protected AbsListView listView;
	/**
	 * Starts true so the first load replaces items and shows the loading state; it is cleared when
	 * each load completes.
	 */
	protected boolean isRefreshing=true;
	public boolean hasMore=false;
	protected boolean loadingMore=false;

	protected List<T> pendingItems=new ArrayList<>();

	protected TextView noDataView;

	protected View loadingView;

	protected int pageSize=200;

	protected boolean endReached=false;
	protected boolean showEmptyView=true;
	protected boolean appendMode=false;
	protected boolean loaderEnabled=false;
	protected LoadStateLayout loader;
	protected boolean loaderFlag = true;
	protected boolean loaderDisabled=false;
	protected boolean loaderErrorMode = false;
	protected boolean hideListOnEmpty=true;
	protected boolean reloading;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView=(AbsListView) view.findViewById(android.R.id.list);
		loadingView=view.findViewById(R.id.loading);
		noDataView=(TextView) view.findViewById(R.id.nodata);

		// A LoadStateLayout wraps a ViewGroup root, so setup stops here for any other root.
		if(!(view instanceof ViewGroup))return;
		// loaderEnabled must be set before this runs. The plain loading and nodata views are
		// hidden because the loader takes over their role.
		if(loaderEnabled){
			if(loadingView!=null)
				loadingView.setVisibility(View.GONE);

			if(noDataView!=null)
				noDataView.setVisibility(View.GONE);

			loader=new LoadStateLayout(getActivity(), (ViewGroup) view);
			loader.setRetryCallback(new LoadStateLayout.LoadRetryCallback(){

				@Override
				public void onRetry(){
					// Retry shows the no-network state instead of reloading while the network is
					// unavailable.
					if(!NetworkUtils.isNetworkAvailable(VideoApplication.getInstance())&&!loaderDisabled&&loaderEnabled){
						loader.showNoNetwork();
					}else{
						refresh();
					}
				}});
		}
	}
	/**
	 * Ignored while a load is running; the false flag means no minimum load time.
	 */
	protected void loadData(){
		if(!loadOver){
			return;
		}
		LoadTask lt = new LoadTask();
		lt.execute(new Boolean[] { false });
	}


	protected void onLoadFinished(){
	}

	/**
	 * Worked example of the merge: with items [a,b] and data [c], a non-append refresh gives [c],
	 * an append refresh gives [c,a,b], and a non-refresh, non-append load gives [a,b,c]. On error
	 * items are left untouched and errorMessage becomes the fixed marker "error".
	 */
	protected void onLoadResult(List<T> data, String errorMessage) {
		if (StringUtils.isNotEmpty(errorMessage)) {
			this.errorMessage = "error";
			if (this.getUserVisibleHint() && isAdded()) {
				Logger2.errorTagged("dev", "errmesage = " + errorMessage);
			}
		} else {
			if (this.appendMode || !isRefreshing) {
			} else {
				items.clear();
			}
			if (data != null && data.size() > 0) {
				if (this.appendMode) {
					insertItems(data);
				} else{
					addItems(data);
				}
			}
		}
		// The first result installs the adapter, and later results notify the observers the list
		// registered. Other AbsListView types are left alone.
		if ((listView instanceof ListView)) {
			if (((ListView) listView).getAdapter() == null) {
				((ListView) listView).setAdapter(asListAdapter());
			} else {
				notifyDataChanged();
			}
		} else if ((listView instanceof GridView)) {
			if (((GridView) listView).getAdapter() == null) {
				((GridView) listView).setAdapter(asListAdapter());
			} else {
				notifyDataChanged();
			}
		}
	}

	protected class LoadTask extends ThreadTask {

		@Override
		protected Object doInBackground(Object[] params) {
			return loadInBackground((Boolean[]) params);
		}

		@Override
		@SuppressWarnings("unchecked")
		protected void onPostExecute(Object result) {
			onLoadSuccess((List<T>) result);
		}

		protected List<T> loadInBackground(Boolean... params) {
			List<T> data = null;
			try {
				if (isRefreshing && params[0]) {
					long startTime = System.currentTimeMillis();
					data = loadItems();
					long endTime = System.currentTimeMillis();
					if (endTime - startTime <= 1000) {
						// 保证加载至少持续一秒
						SystemClock.sleep(1000 - (endTime - startTime));
					}
				} else {
					data = loadItems();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (e != null) {
					errorMessage = e.getMessage();
				}
			}
			return data;
		}

		@Override
		protected void onPreExecute() {
			// firstLoad is true when no adapter is set yet, meaning nothing has been displayed;
			// only then does a refresh show the full loading view.
			firstLoad=(listView!=null&&listView.getAdapter()==null);
			loadOver = false;
			if (isRefreshing&&listView!=null&&firstLoad) {
				if (loaderEnabled) {
					loader.showLoading(loaderFlag);
				}else{
					if(loadingView!=null) loadingView.setVisibility(View.VISIBLE);
					if(noDataView!=null) noDataView.setVisibility(View.GONE);

					if (loaderEnabled) {
						loader.showContent();
					}
				}
			} else {
				// On later loads with the loader enabled, loaderDisabled keeps the content visible
				// instead of showing the loader's loading state.
				if (loaderEnabled) {
					if (loaderDisabled) {
						loader.showContent();
					} else {
						loader.showLoading(loaderFlag);
					}
				}
			}
			// The hook runs before errorMessage is reset; PagedListFragment rewinds its paging
			// here.
			onPreLoad();

			errorMessage = "";
		}

		/**
		 * Runs after failed loads as well. It does nothing when the layout had no
		 * android.R.id.list view.
		 */
		protected void onLoadSuccess(List<T> data){
			if (listView != null) {
				onLoadResult(data, errorMessage);

				listView.setVisibility(View.VISIBLE);
				if(loaderEnabled){
					loader.showContent();	
				}else{
					if(loadingView!=null)
						loadingView.setVisibility(View.GONE);
					if(noDataView!=null)
						noDataView.setVisibility(View.GONE);
				}

				// The empty state appears only after a refresh that left no items. Whether error
				// or empty is shown depends on loaderErrorMode, not on errorMessage.
				if (isRefreshing && items.size() == 0 && showEmptyView) {
					if(hideListOnEmpty)
						listView.setVisibility(View.GONE);
					if (loaderEnabled) {
						if(loaderErrorMode){
							loader.showError();
						}else{
							loader.showEmpty();	
						}
					} else {
						if(noDataView!=null){
							noDataView.setVisibility(View.VISIBLE);
						}
						if(loadingView!=null){
							loadingView.setVisibility(View.GONE);
						}

					}
				} else {
					// Worked example: endReached becomes true only on a non-first load that left
					// items, and a refresh clears it again right below.
					if (!endReached) {
						if(!firstLoad)
							endReached = true;
					}

				}
				// Without network, the loader's no-network state is used only when the list is
				// empty; otherwise a toast is shown.
				if(!NetworkUtils.isNetworkAvailable(VideoApplication.getInstance())){
					if(items.size()==0&&loaderEnabled){
						loader.showNoNetwork();
					}else{
						ToastUtils.showNetworkErrorToast();	
					}
				}

				if(isRefreshing){
					isRefreshing = false;
					endReached = false;
				}

				// Resetting these flags is what lets the next refresh, loadData or loadNextPage
				// start.
				loadOver = true;
				loadingMore = false;
				reloading = false;

				onLoadFinished();
			}
		};
	
	}

	/**
	 * 数据加载操作
	 */
	protected abstract List<T> loadItems() throws Exception;




	//----------------------------------------事件监听---------------------------

	@Override
	public void update(Observable paramObservable, Object paramObject) {
	};

	/**
	 * Both refresh and reloadData force a replacing load. A call made while a load is in flight is
	 * dropped, not queued.
	 */
	public void refresh() {
		if (this.loadOver) {
			this.isRefreshing = true;
			new LoadTask().execute(new Boolean[] { false });
		}
	}
	/**
	 * 刷新数据
	 */
	public void reloadData(boolean isRefreshing) {
		if (this.loadOver) {
			this.isRefreshing = true;
			new LoadTask().execute(new Boolean[] { false });
		}
	}

	protected void onPreLoad(){

	}
	/**
	 * Positions at or past the end are ignored, but a negative position reaches List.remove and
	 * throws IndexOutOfBoundsException.
	 */
	protected void removeItemAt(int position){
		synchronized(dataLock){
			if (position<items.size()) {
				items.remove(position);
			}	
		}
	}
	protected void removeItem(T item){
		synchronized(dataLock){
			if (item!=null) {
				items.remove(item);
			}	
		}
	}

	protected void addItems(Collection<? extends T> items){
		synchronized(dataLock){
			this.items.addAll(items);	
		}
	}
	/**
	 * Keeps the batch's own order at the front: inserting [x,y] into [a,b] gives [x,y,a,b]. The
	 * argument must be a List, or the cast throws ClassCastException.
	 */
	protected void insertItems(Collection<? extends T> items){
		synchronized(dataLock){
			List<? extends T> data=(List<? extends T>) items;
			for (int i = 0; i < data.size(); i++) {
				this.items.add(i, data.get(i));
			}	
		}
	}

	protected void clearItems(){
		synchronized(dataLock){
			this.items.clear();
		}
	}

	public void notifyDataChanged() {
		if (dataSetObservable != null) {
			dataSetObservable.notifyChanged();
		}
	}

	public void notifyDataInvalidated() {
		if (dataSetObservable != null) {
			dataSetObservable.notifyInvalidated();
		}
	}

	/**
	 * A single flag records whether any registration happened, not which observer it was.
	 */
	public void registerDataSetObserver(DataSetObserver paramDataSetObserver) {
		if (this.dataSetObservable != null)
			this.dataSetObservable.registerObserver(paramDataSetObserver);
		this.observerRegistered = true;
	}
	
	public void unregisterDataSetObserver(DataSetObserver paramDataSetObserver) {
		if (this.observerRegistered) {
			this.observerRegistered = false;
			if (dataSetObservable != null)
				dataSetObservable.unregisterObserver(paramDataSetObserver);
		}
	}
	public int getCount() {
		return this.items != null ? this.items.size() : 0;
	}

	public T getItem(int paramInt) {
		if ((this.items != null) && (paramInt >= 0)
				&& (paramInt < this.items.size()))
			return this.items.get(paramInt);
		return null;
	}


	@Override	
	public long getItemId(int paramInt) {
		// Every id is 0 and ids are declared unstable, so positions alone identify rows.
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public int getItemViewType(int paramInt) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	/**
	 * Always false, so AdapterView never switches to its own empty view; the nodata view or the
	 * loader shows emptiness instead.
	 */
	@Override
	public boolean isEmpty() {
		return false;
	}
	
	

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}
	public ListAdapter asListAdapter() {
		return this;
	}
}
