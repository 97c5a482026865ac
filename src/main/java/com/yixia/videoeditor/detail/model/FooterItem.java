package com.yixia.videoeditor.detail.model;

import com.yixia.videoeditor.base.common.misc.Placeholder;

/**
 * Footer row at the end of the detail list (view type 9 of DetailAdapter).
 */
public class FooterItem extends Placeholder {

}
