package com.yixia.videoeditor.cachevideo.ui;

import android.view.View;

/**
 * Click callback for a cached video row, handed out by ChannelProvider.getCacheCallback().
 */
public interface ItemClickListener extends View.OnClickListener {
}
