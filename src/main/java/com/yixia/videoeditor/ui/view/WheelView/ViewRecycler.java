/*
 * Keeps detached wheel item views in two lazily created FIFO pools for reuse. One pool holds views
 * for indexes inside the adapter's data, or any index when the wheel is cyclic. The other holds
 * views for positions outside the data on a non-cyclic wheel. recycleItems strips children outside
 * the current range from the layout and files each into a pool, and the two getters hand them back
 * oldest first, or null when a pool is empty.
 */
package com.yixia.videoeditor.ui.view.WheelView;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * Recycle stuff to reuse items
 * 
 */
public class ViewRecycler {
    
	private WheelView wheelView;
	private List<View> recycledViews;
	private List<View> outOfRangeViews;

	/**
	 * Constructor
	 * 
	 * @param wheelView
	 */
	public ViewRecycler(WheelView wheelView) {
		this.wheelView = wheelView;
	}

	/**
	 * Recycles items from specified layout. There are saved only items not
	 * included to specified range. All the cached items are removed from
	 * original layout.
	 * 
	 * @param layout
	 *            the layout containing items to be cached
	 * @param firstItem
	 *            the number of first item in layout
	 * @param range
	 *            the range of current wheel items
	 * @return the new value of first item number
	 */
	public int recycleItems(LinearLayout layout, int firstItem, ItemRange range) {
		int index = firstItem;
		// The child counter advances only when a child is kept, since a removal shifts the next
		// child into slot i, while index always advances. Example: with firstItem 3, children for
		// items 3 to 7 and range 5 to 7, items 3 and 4 are both removed from slot 0, raising
		// firstItem to 5, and 5 is returned.
		for (int i = 0; i < layout.getChildCount();) {
			if (!range.contains(index)) {
				recycleView(layout.getChildAt(i), index);
				layout.removeViewAt(i);
				if (i == 0) { // first item removed
					firstItem++;
				}
			} else {
				i++; // go to next item
			}
			index++;
		}
		return firstItem;
	}

	/**
	 * Gets cached view or <code>null</code> if there are no cached view
	 * available
	 * 
	 * @return the cached view
	 */
	public View getRecycledView() {
		return pollFirstView(recycledViews);
	}

	/**
	 * Gets cached out of range view or <code>null</code> if there are no cached
	 * out of range view available
	 * 
	 * @return the cached view
	 */
	public View getOutOfRangeView() {
		return pollFirstView(outOfRangeViews);
	}

	/**
	 * Clears all views
	 */
	public void clearAll() {
		// The pools are created on first append, so either may still be null here.
		if (recycledViews != null) {
			recycledViews.clear();
		}
		if (outOfRangeViews != null) {
			outOfRangeViews.clear();
		}
	}

	/**
	 * Adds view to specified cache. Creates a cache list if it is null.
	 * 
	 * @param view
	 *            the view to be cached
	 * @param cache
	 *            the cache list
	 * @return the cache list
	 */
	private List<View> appendView(View view, List<View> cache) {
		if (cache == null) {
			cache = new LinkedList<View>();
		}
		cache.add(view);
		return cache;
	}

	/**
	 * Adds view to one of caches
	 * 
	 * @param view
	 *            the view to be cached
	 * @param index
	 *            the index of view
	 */
	private void recycleView(View view, int index) {
		int count = wheelView.getViewAdapter().getItemsCount();

		if ((index < 0 || index >= count) && !wheelView.isCyclic()) {
			// cache the view out of range
			outOfRangeViews = appendView(view, outOfRangeViews);
		} else {
			// cache the view within range
			while (index < 0) {
				index = count + index;
			}
			int modelIndex = index % count;
			recycledViews = appendView(view, recycledViews);
		}
	}

	/**
	 * Gets first view from specified cache. Removes it from cache
	 * 
	 * @param cache
	 *            the cache
	 * @return the first view or <code>null</code> is cache is empty
	 */
	private View pollFirstView(List<View> cache) {
		View view = null;
		if (cache != null && cache.size() > 0) {
			view = cache.get(0);
			cache.remove(0);
		}
		return view;
	}
}
