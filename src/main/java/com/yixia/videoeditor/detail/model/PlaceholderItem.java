package com.yixia.videoeditor.detail.model;

import com.yixia.videoeditor.base.common.misc.Placeholder;

/**
 * Empty spacer row of the comment section list (view type 1 of DetailSectionAdapter).
 */
public class PlaceholderItem extends Placeholder {

}
