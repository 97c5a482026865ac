package com.yixia.videoeditor.ui.widget.stickylistheader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.List;

/**
 * A list adapter that also supplies items, index titles and sticky header views.
 */
public interface StickyHeaderAdapter extends ListAdapter {
	
	/**
	 * return the list of StickyItem
	 */
	public List<?> getItems();

	/**
	 * return the section titles used by indexer in form of Array of String
	 */
	public String[] getSectionTitles();

	/**
	 * @return sticky list header view
	 */
	public View getHeaderView(int position, View convertView, ViewGroup parent);

	/**
	 * @return stick list header comparator id
	 */
	public long getHeaderId(int position);

	/**
	 * notify data DataSetChanged
	 */
	public void notifyDataSetChanged();

	/**
	 * notify data DataSetInvalidated
	 */
	public void notifyDataSetInvalidated();
}
