/*
 * Adds nothing to ViewPager; the two-argument constructor is the one the layout inflater calls, so
 * the class can be named in XML.
 */
package com.yixia.videoeditor.my.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the home screen's category tabs (feed_tabs layout): one page per feed category,
 * kept in step with the tab row above it.
 */
public class CategoryViewPager extends ViewPager {

    public CategoryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
