package com.yixia.videoeditor.detail.model;

import com.yixia.videoeditor.base.common.misc.Placeholder;

import java.util.ArrayList;
import java.util.List;

/**
 * Tag row of the detail list (view type 1 of DetailAdapter).
 */
public class TagItemData extends Placeholder {
    /** Topic names of the video, without the # marks. */
    public List<String> tags = new ArrayList<String>();

}
