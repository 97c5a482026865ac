package com.yixia.videoeditor.detail.model;

import com.yixia.videoeditor.base.common.misc.Placeholder;

/**
 * Video title row of the detail list (view type 10 of DetailAdapter).
 */
public class VideoTitleItem extends Placeholder {
    /** The video's title text. */
    public String title;

}
