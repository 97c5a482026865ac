package com.yixia.videoeditor.ui.find.search.model;

/**
 * History row built by SearchHotFragment.refreshHistory: text is the keyword or the action label,
 * viewType is 0 for a stored keyword, 1 for "clear history" and 2 for "show all".
 */
public class HistoryTag extends SearchHistoryItem {
}
