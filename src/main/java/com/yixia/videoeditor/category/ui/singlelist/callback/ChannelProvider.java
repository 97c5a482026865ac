/*
 * Extends the render data contract with a cache-item click callback, a list of POChannel items and
 * a touch listener for channel rows.
 */
package com.yixia.videoeditor.category.ui.singlelist.callback;

import android.view.View;

import com.yixia.videoeditor.cachevideo.ui.CacheVideoFragment.ItemClickListener;
import com.yixia.videoeditor.po.POChannel;

import java.util.List;

public interface ChannelProvider extends RenderDataProvider {

    ItemClickListener getCacheCallback();

    List<POChannel> getChannels();

    View.OnTouchListener getTouchListener();
}
