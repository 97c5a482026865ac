/*
 * Swaps both the layout and the holder of the A row: getLayoutId returns the C layout, and
 * findViews reads a NameInfoAdHolder. Its name bar goes into infoLayout, so that bar, not the
 * title area, gets the listener, the position tag and the ripple.
 */
package com.yixia.videoeditor.category.ui.singlelist.render;

import android.content.Context;
import android.widget.ListAdapter;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.category.holder.NameInfoAdHolder;
import com.yixia.videoeditor.category.ui.singlelist.SingleListCallBack;

/**
 * Image row of render types C and D: the poster's avatar and name sit in a name bar above the
 * image, and the name bar is the tappable info area.
 */
public class SingleChannelImageRenderC extends SingleChannelImageRenderA {

    public SingleChannelImageRenderC(Context context, int viewType, int position, ListAdapter adapter,
            SingleListCallBack listCallBack) {
        super(context, viewType, position, adapter, listCallBack);
    }

    @Override
    protected int getLayoutId() {
        // Also used by the D row, which inherits this method unchanged.
        return R.layout.single_channel_image_render_c;
    }

    @Override
    protected void findViews() {
        NameInfoAdHolder adHolder = new NameInfoAdHolder(convertView);
        imageView = adHolder.topicBg;
        titleText = adHolder.topicStr;
        labelText = adHolder.adTypeTv;
        stampText = adHolder.topicVideoBgTv;
        nameText = adHolder.userNameAdTv;
        avatarView = adHolder.userHeaderIconAd;
        // The only field taken from a different holder member than in the A and B rows; every
        // other field maps the same way.
        infoLayout = adHolder.nameInfoRl;
    }
}
