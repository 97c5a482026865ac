/*
 * A Placeholder row carrying a public, directly assigned list of hot entries, null until a caller
 * sets it.
 */
package com.yixia.videoeditor.ui.find.search.model;

import com.yixia.videoeditor.base.common.misc.Placeholder;
import com.yixia.videoeditor.po.POHotSearch2;

import java.util.List;

/**
 * Hot search entries bound to HotSearchViewHolder (up to ten are shown).
 */
public class HotSearchGroup extends Placeholder {

    public List<POHotSearch2.ListBean> hotList;
}
