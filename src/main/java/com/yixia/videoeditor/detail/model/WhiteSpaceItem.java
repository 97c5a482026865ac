package com.yixia.videoeditor.detail.model;

import com.yixia.videoeditor.base.common.misc.Placeholder;

/**
 * Blank space row of the detail list (view type 12 of DetailAdapter).
 */
public class WhiteSpaceItem extends Placeholder {
    /** Height of the blank space in dp. */
    public int height;

}
