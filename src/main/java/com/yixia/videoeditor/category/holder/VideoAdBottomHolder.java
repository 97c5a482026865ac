/*
 * Caches seven views of one video ad item, looked up once by id in the constructor: two plain
 * Views, four TextViews and one SimpleDraweeView. Binding code uses them through the public
 * fields.
 */
package com.yixia.videoeditor.category.holder;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;

public class VideoAdBottomHolder {
    /**
     * A cast throws ClassCastException if the inflated layout declares another widget type under
     * one of these ids.
     */
    public VideoAdBottomHolder(View view){
        categoryVideoadBottom = view.findViewById(R.id.category_videoad_bottom);
        videoTitleBottomView = view.findViewById(R.id.video_title_bottom_view);
        videoTitle = (TextView) view.findViewById(R.id.video_title);
        videoDesc = (TextView) view.findViewById(R.id.video_desc);
        isadIcon = (TextView) view.findViewById(R.id.isad_icon);
        adTypeATv = (TextView) view.findViewById(R.id.ad_type_a_tv);
        userHeaderIconA= (SimpleDraweeView) view.findViewById(R.id.user_header_icon_a);
    }

    public View categoryVideoadBottom;
    public View videoTitleBottomView;
    public TextView videoTitle;
    public TextView videoDesc;
    public TextView isadIcon;
    public TextView adTypeATv;
    public SimpleDraweeView userHeaderIconA;
}
