package com.yixia.videoeditor.detail.model;

import com.yixia.videoeditor.base.common.misc.Placeholder;

/**
 * Video description row of the detail list (view type 2 of DetailAdapter).
 */
public class VideoDescItem extends Placeholder {

}
