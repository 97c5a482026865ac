package com.yixia.videoeditor.detail.model;

import com.yixia.videoeditor.base.common.misc.Placeholder;

/**
 * Video description row of the detail list (view type 2 of DetailAdapter).
 */
public class VideoDescItem extends Placeholder {
    /** Play count of the video. */
    public int playCount;
    /** Publish time in milliseconds. */
    public long time;
    /** Location text; empty when the video has none. */
    public String location;

}
