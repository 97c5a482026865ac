package com.yixia.videoeditor.detail.model;

import com.yixia.videoeditor.base.common.misc.Placeholder;

/**
 * Tag row of the detail list (view type 1 of DetailAdapter).
 */
public class TagItemData extends Placeholder {
    /** Topic names of the video, without the # marks. */
    public java.util.List<String> tags = new java.util.ArrayList<String>();

}
