/*
 * Renders one search-history entry: its text, plus a delete icon whose click listener is shared
 * across rows.
 */
package com.yixia.videoeditor.ui.find.search.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.base.common.ui.ItemViewHolder;
import com.yixia.videoeditor.ui.find.search.model.SearchHistoryItem;

public class HistoryHolder extends ItemViewHolder<SearchHistoryItem>{
	private ImageView icon;
	private TextView titleText;
	private ImageView deleteIcon;
	
	public HistoryHolder(View itemView) {
		super((ViewGroup) itemView, R.layout.search_item_history);
	}
	
	/**
	 * Returns this so it can be chained with setOnItemClickListener; if the delete icon was not
	 * found, the listener is dropped without error.
	 */
	public HistoryHolder setDeleteClickListener(View.OnClickListener listener){
		if(deleteIcon != null){
			deleteIcon.setOnClickListener(listener);
		}
		return this;
	}
	
	@Override
	protected void initViews() {
		icon = (ImageView)findViewById(R.id.iv_history);
		deleteIcon = (ImageView)findViewById(R.id.iv_history_delete);
		titleText = (TextView)findViewById(R.id.tv_history);
	}

	@Override
	public void onBindItem(SearchHistoryItem data){
		 bindItem((SearchHistoryItem) data);
	}
	
	public void bindItem(SearchHistoryItem data) {
        titleText.setText(data.text);
        // Tagging the icon with the item lets the one shared delete listener tell which entry was
        // tapped, through view.getTag().
        deleteIcon.setTag(data);
    }

}
