/*
 * Callbacks for a filter tap: the chosen filter and the old and new list positions.
 */
package com.yixia.mprecord.record.ui;

import com.yixia.mprecord.po.MpRecordNetFilter;

public interface FilterSelectListener {
    void onSelectionChanged(int oldPosition, int newPosition);

    void onFilterSelected(MpRecordNetFilter filter);
}
