/*
 * Adds nothing to the C video row: layout, side-view handling, like icon and binding are all
 * inherited from SingleChannelVideoRenderC, so edits there apply here too.
 */
package com.yixia.videoeditor.category.ui.singlelist.render;

import android.content.Context;
import android.widget.ListAdapter;

import com.yixia.videoeditor.category.ui.singlelist.SingleListCallBack;

/**
 * Video row of render type D. It looks and behaves like the C row (same layout, like icons and
 * animated side views); RenderFactory picks it for render type 4.
 */
public class SingleChannelVideoRenderD extends SingleChannelVideoRenderC {

    public SingleChannelVideoRenderD(Context context, int viewType, int position, ListAdapter adapter,
            SingleListCallBack listCallBack) {
        super(context, viewType, position, adapter, listCallBack);
    }
}
