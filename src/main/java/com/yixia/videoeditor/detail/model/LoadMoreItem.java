package com.yixia.videoeditor.detail.model;

import com.yixia.videoeditor.base.common.misc.Placeholder;

/**
 * "Load more" row under the related videos (view type 6 of DetailAdapter).
 */
public class LoadMoreItem extends Placeholder {

}
