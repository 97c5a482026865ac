/*
 * Adds nothing to the C row: layout, views, taps and binding all come from
 * SingleChannelImageRenderC, so any change there changes this row as well.
 */
package com.yixia.videoeditor.category.ui.singlelist.render;

import android.content.Context;
import android.widget.ListAdapter;

import com.yixia.videoeditor.category.ui.singlelist.SingleListCallBack;

/**
 * Image row of render type D. It looks and behaves like the C row; RenderFactory picks it for
 * render type 4.
 */
public class SingleChannelImageRenderD extends SingleChannelImageRenderC {

    public SingleChannelImageRenderD(Context context, int viewType, int position, ListAdapter adapter,
            SingleListCallBack listCallBack) {
        super(context, viewType, position, adapter, listCallBack);
    }
}
