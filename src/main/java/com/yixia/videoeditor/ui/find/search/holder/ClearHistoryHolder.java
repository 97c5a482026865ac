/*
 * Renders the clear-history row by inflating the shared item_search_delete layout and showing a
 * fixed string, ignoring the bound item.
 */
package com.yixia.videoeditor.ui.find.search.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.base.common.ui.ItemViewHolder;
import com.yixia.videoeditor.ui.find.search.model.SearchHistoryItem;

public class ClearHistoryHolder extends ItemViewHolder<SearchHistoryItem>{

	private TextView clearText;
	
	public ClearHistoryHolder(View itemView) {
		super((ViewGroup) itemView, R.layout.item_search_delete);
	}

	@Override
	protected void initViews() {
		clearText = (TextView)findViewById(R.id.search_delete_tv);
	}

	@Override
	public void onBindItem(SearchHistoryItem data) {
		 bindItem(data);
	}

	/**
	 * Only the string resource is used, so the passed item changes nothing; HotSearchAllHolder
	 * uses the same layout and view id with another string.
	 */
	public void bindItem(SearchHistoryItem data) {
		clearText.setText(getContext().getResources().getString(R.string.square_search_history_clean));
	}
}
