/*
 * Plain data filled by VideoItemFactory and read by the row's view holder; title and desc are the
 * two text lines beside the cover.
 */
package com.yixia.videoeditor.detail.model;

import com.yixia.videoeditor.base.common.misc.Placeholder;

/**
 * Related video row of the detail list (view type 5 of DetailAdapter, AboutVideoViewHolder).
 */
public class VideoInfoItem extends Placeholder {

    /** Cover image address. */
    public String imageUrl;
    /** Play time text shown over the cover. */
    public String duration;
    public String title;
    public String desc;
}
