/*
 * Offset-based paging on top of the list loader. loadItems passes offset and pageLimit to the
 * abstract loadPage, onPreLoad rewinds paging on refresh, and onLoadResult counts pages and
 * detects the end of the data. loadNextPage is the entry point for fetching more, and it refuses
 * while a load runs or after the end was detected. The fragment registers itself as the list's
 * scroll listener so subclasses can call loadNextPage from scroll events.
 */
package com.yixia.videoeditor.ui.base.widget;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.yixia.videoeditor.commom.utils.StringUtils;

import java.util.List;

public abstract class PagedListFragment<T> extends BaseListFragment<T> implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	protected int offset=0;
	protected int pageLimit=20;
	protected int pageIndex=1;//记录页数
	protected boolean canLoadMore=true;
	protected boolean loadEnded=false;//加载结束标示
	protected int selectedPosition=-1;
	
	
	@Override
	protected List<T> loadItems() throws Exception {
		return loadPage(offset, pageLimit);
	}
	
	protected abstract  List<T> loadPage(int offset,int pageLimit)throws Exception;
	
	@Override
	protected void onPreLoad(){
		if(isRefreshing){
			offset=0;
			pageIndex=1;
			loadEnded=false;
		}
	}
	
	/**
	 * Counts non-empty pages: starting at 1, the first non-empty page moves it to 2.
	 */
	protected void onPageLoaded(List<T>data,String message){
		if(data!=null&&data.size()>0){
			++pageIndex;
		}
	}
	
	@Override
	protected void onLoadResult(List<T> data,String message){	
		super.onLoadResult(data, message);
		onPageLoaded(data, message);
		
		// End detection applies only to non-refresh loads. An empty page with no message sets
		// loadEnded; an empty page carrying an error message leaves it false so the page can be
		// requested again.
		if((data==null)||(data!=null&&data.size()==0)){
			if (! isRefreshing){
				if(StringUtils.isNotEmpty(message)){
					loadEnded=false;	
				}else{
					loadEnded=true;
				}
			}
		}
		// Reopens loading here, ahead of LoadTask's own reset at completion.
		this.loadOver=true;
	}

	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Requires the layout to contain android.R.id.list, since listView is used without a null
		// check.
		listView.setOnScrollListener(this);
		
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		}
	}
	
	protected boolean isLoadEnded(){
		return this.loadEnded;
	}

	/**
	 * After the first completed load isRefreshing is false, so this load keeps the existing items
	 * instead of replacing them.
	 */
	protected void loadNextPage() {
		if(loadOver&&listView!=null){
			if(!isLoadEnded()){
				loadData();	
				this.loadOver = false;
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	
}
