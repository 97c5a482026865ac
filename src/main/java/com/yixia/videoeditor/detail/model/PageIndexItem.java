/*
 * Holds one reply count behind a getter and setter; a new item starts at 0, so it shows only the
 * prefix until setPage is called.
 */
package com.yixia.videoeditor.detail.model;

import com.yixia.videoeditor.base.common.misc.Placeholder;

/**
 * Reply count header of the comment section list (view type 5 of DetailSectionAdapter).
 * page holds the number of replies; 0 shows only the fixed prefix.
 */
public class PageIndexItem extends Placeholder {

    private int page;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
