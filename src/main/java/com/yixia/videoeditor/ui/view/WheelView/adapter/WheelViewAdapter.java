package com.yixia.videoeditor.ui.view.WheelView.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * The adapter for WheelView
 * 
 * 
 */
public interface WheelViewAdapter {
	/**
	 * Gets items count
	 * 
	 * @return the count of wheel items
	 */
	public int getItemsCount();

	/**
	 * Get a View that displays the data at the specified position in the data
	 * set. You can either create a View manually or inflate it from an XML
	 * layout file. When the View is inflated, the parent View (GridView,
	 * ListView...) will apply layout parameters defined in the layout file. You
	 * can also pass convertView, the item View to recycle, if available.
	 * 
	 * @param index
	 *            the item number
	 * @param convertView
	 *            the the recycled view
	 * @param parent
	 *            the parent
	 * @return the wheel item view
	 */
	public View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * Get a View that displays an empty wheel item placed before the first or
	 * after the last wheel item.
	 * 
	 * @param convertView
	 *            the the recycled view
	 * @param parent
	 *            the parent
	 * @return the empty item view
	 */
	public View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * Register an observer that is called when changes happen to the data used
	 * by this adapter.
	 * 
	 * @param observer
	 *            the observer to be registered
	 */
	public void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer that has previously been registered with this
	 * adapter via {@link #registerDataSetObserver}.
	 * 
	 * @param observer
	 *            the observer to be unregistered
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
}
