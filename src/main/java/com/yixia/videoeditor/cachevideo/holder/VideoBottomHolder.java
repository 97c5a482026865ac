/*
 * Holds the views of a video item's bottom bar: avatar, verification icon, nickname, a more area
 * and a like-count area.
 */
package com.yixia.videoeditor.cachevideo.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;

/**
 * view holder pattern
 *
 */
public class VideoBottomHolder{

    public LinearLayout bottomLayout;
    public SimpleDraweeView userHeaderIcon;
    public ImageView sinaVerIcon;
    public TextView nicknameView;
    public LinearLayout moreLayout;
    public LinearLayout goodCountLayout;

    public VideoBottomHolder(View view) {
        View localView = view.findViewById(R.id.video_bottom_layout);
        // When the layout has no video_bottom_layout, every field stays null, so callers must
        // check bottomLayout before touching the others.
        if(localView != null){
            bottomLayout = (LinearLayout)localView;
            userHeaderIcon = (SimpleDraweeView)view.findViewById(R.id.user_header_icon);
            sinaVerIcon = (ImageView)view.findViewById(R.id.sina_v);
            nicknameView = (TextView)view.findViewById(R.id.nickname);
            moreLayout = (LinearLayout)view.findViewById(R.id.more_layout);
            goodCountLayout = (LinearLayout)view.findViewById(R.id.video_good_count_layout);
        }
    }
}
