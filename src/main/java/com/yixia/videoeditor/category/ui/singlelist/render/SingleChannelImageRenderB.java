/*
 * Keeps the A row's layout and binding but reads its views from a TitleInfoAdHolder. The
 * title-info area therefore becomes infoLayout and gets the click listener, the position tag and
 * the ripple.
 */
package com.yixia.videoeditor.category.ui.singlelist.render;

import android.content.Context;
import android.widget.ListAdapter;

import com.yixia.videoeditor.category.holder.TitleInfoAdHolder;
import com.yixia.videoeditor.category.ui.singlelist.SingleListCallBack;

/**
 * Image row of render type B: the same views as the A row, looked up through the title-info
 * holder; its title area is the tappable part.
 */
public class SingleChannelImageRenderB extends SingleChannelImageRenderA {

    public SingleChannelImageRenderB(Context context, int viewType, int position, ListAdapter adapter,
            SingleListCallBack listCallBack) {
        super(context, viewType, position, adapter, listCallBack);
    }

    @Override
    protected void findViews() {
        // Called from the A row's getConvertView after inflation, so convertView is already set
        // here.
        TitleInfoAdHolder adHolder = new TitleInfoAdHolder(convertView);
        imageView = adHolder.topicBg;
        titleText = adHolder.topicStr;
        labelText = adHolder.adTypeTv;
        stampText = adHolder.topicVideoBgTv;
        nameText = adHolder.userNameAdTv;
        avatarView = adHolder.userHeaderIconAd;
        infoLayout = adHolder.titleInfoLl;
    }
}
