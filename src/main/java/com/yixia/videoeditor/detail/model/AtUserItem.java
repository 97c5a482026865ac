package com.yixia.videoeditor.detail.model;

import com.yixia.videoeditor.base.common.misc.Placeholder;

/**
 * Detail list row that shows a mentioned user (view type 15 of DetailAdapter).
 */
public class AtUserItem extends Placeholder {

}
