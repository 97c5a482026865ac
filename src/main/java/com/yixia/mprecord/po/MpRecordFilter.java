/*
 * Each constant pairs the renderer's filter name with the string resource shown to the user.
 * Declaration order is the pager order, so a constant's ordinal matches its page position, with
 * ORIGINAL at 0.
 */
package com.yixia.mprecord.po;

import com.yixia.mprecord.R;

/**
 * The recorder's built-in camera filters, in the order the full-screen filter pager shows them
 * (MpRecordFullFilterView): useName is the filter the renderer loads from the resource directory's
 * "Filter" folder, filterShowText the name shown while swiping.
 */
public enum MpRecordFilter {

    ORIGINAL("Original", R.string.mprecord_filter_original),
    FRESH("Fresh", R.string.mprecord_filter_fresh),
    SWEET("Sweet", R.string.mprecord_filter_sweet),
    VINTAGE("Vintage", R.string.mprecord_filter_vintage),
    MONO("Mono", R.string.mprecord_filter_mono);

    /** Name of the filter for the renderer. */
    public final String useName;
    /** String resource of the name shown to the user. */
    public final int filterShowText;

    /**
     * Both fields are final, so each constant's names are fixed for the whole run.
     */
    MpRecordFilter(String useName, int filterShowText) {
        this.useName = useName;
        this.filterShowText = filterShowText;
    }
}
