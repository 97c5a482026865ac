/*
 * Renders the row that opens all hot searches, reusing the item_search_delete layout with a
 * different fixed string.
 */
package com.yixia.videoeditor.ui.find.search.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.base.common.ui.ItemViewHolder;
import com.yixia.videoeditor.ui.find.search.model.SearchHistoryItem;

public class HotSearchAllHolder extends ItemViewHolder<SearchHistoryItem>{

	private TextView clearText;
	
	public HotSearchAllHolder(View itemView) {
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
	 * The bound item is ignored, so every row of this kind shows the same resource string.
	 */
	public void bindItem(SearchHistoryItem data) {
		clearText.setText(getContext().getResources().getString(R.string.hot_search_all));
	}
}
