/*
 * Adds a second public list beside the inherited hotList; both are assigned directly and stay null
 * until set.
 */
package com.yixia.videoeditor.ui.find.search.model;

import com.yixia.videoeditor.po.POHotSearch2;

import java.util.List;

/**
 * Hot search result of SearchHotFragment: list holds the entries returned by the hot search
 * request; it is bound to the HotSearchViewHolder header, which takes a HotSearchGroup.
 */
public class HotSearchData extends HotSearchGroup {

    public List<POHotSearch2.ListBean> list;
}
