package com.yixia.videoeditor.ui.find.search.model;

import com.yixia.videoeditor.base.common.misc.Placeholder;

/**
 * A row of the search history list. viewType picks the holder in SearchAdapter: 0 a history
 * keyword, 1 the "clear history" row, 2 the "all hot searches" row.
 */
public class SearchHistoryItem extends Placeholder {

    /** Keyword or label shown in the row. */
    public String text;
    /** Holder type used by SearchAdapter.getItemViewType. */
    public int viewType;
}
