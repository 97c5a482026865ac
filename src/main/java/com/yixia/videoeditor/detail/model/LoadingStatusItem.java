package com.yixia.videoeditor.detail.model;

import com.yixia.videoeditor.base.common.misc.Placeholder;

/**
 * Row shown while comments are loading (DetailAdapter type 13, DetailSectionAdapter type 2).
 */
public class LoadingStatusItem extends Placeholder {
    /** True while the request runs; false once it failed (the row then offers a retry). */
    public boolean loading;

}
