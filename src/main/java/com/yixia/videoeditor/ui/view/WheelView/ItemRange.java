/*
 * Describes a contiguous run of wheel item numbers by its first number and count, and answers
 * membership tests against it. The default range is empty.
 */
package com.yixia.videoeditor.ui.view.WheelView;

/**
 * Range of items
 * 
 *
 */
public class ItemRange {
    /** First item number */
    private int first;
    
    /** Items count */
    private int count;

    /**
     * Default constructor. Creates an empty range
     */
    public ItemRange() {
    	this(0, 0);
    }

    /**
     * Constructor
     * @param first the number of first item
     * @param count the count of items
     */
    public ItemRange(int first, int count) {
    	this.first = first;
    	this.count = count;
    }
    
    /**
     * Gets number of first item
     * @return the number of first item
     */
	public int getFirst() {
		return first;
	}
	
	/**
	 * Gets number of last item
	 * @return the number of last item
	 */
	public int getLast() {
		// The last number is inclusive, so first 3 with count 4 gives 6. An empty range gives
		// first minus one, which makes contains false for every index.
		return getFirst() + getCount() - 1;
	}

	/**
	 * Gets items count
	 * @return the count of items
	 */
    public int getCount() { 
    	return count; 
    }
	
	/**
	 * Tests whether item is contained by range
	 * @param index the item number
	 * @return true if item is contained
	 */
	public boolean contains(int index) {
		return index >= getFirst() && index <= getLast();
	}
}
