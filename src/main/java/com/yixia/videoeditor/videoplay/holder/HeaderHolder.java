/*
 * Caches the header row views of an item: avatar, verification badge, nickname, update time, view
 * count and related labels. Lookups happen only when the item view contains the top layout.
 * Otherwise every field stays null, so callers must check before use.
 */
package com.yixia.videoeditor.videoplay.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;

public class HeaderHolder {
    public RelativeLayout topLayout;
    //头像
    public SimpleDraweeView userHeaderIcon;
    //新浪认证
    public ImageView sinaV;
    //昵称
    public TextView nickname;
    //日期
    public TextView updateTime;
    //播放量
    public TextView beLookCount;
    //观看数title
    public TextView beLookCountTitle;
    public TextView relation;

    public TextView topicVideoCount;

    public TextView beLookCountTitle2;

    public View belowNickname;

    public HeaderHolder(View itemView) {
        View view = itemView.findViewById(R.id.video_top_layout);
        // Item layouts without a header skip every lookup below.
        if (view != null) {
            // The cast requires the top layout to be a RelativeLayout; any other view type throws
            // ClassCastException.
            topLayout = (RelativeLayout) view;
            userHeaderIcon = (SimpleDraweeView) itemView.findViewById(R.id.user_header_icon);
            sinaV = (ImageView) itemView.findViewById(R.id.sina_v);
            nickname = (TextView) itemView.findViewById(R.id.nickname);
            updateTime = (TextView) itemView.findViewById(R.id.updatetime);
            beLookCount = (TextView) itemView.findViewById(R.id.be_look_count);
            beLookCountTitle = (TextView) itemView.findViewById(R.id.be_look_count_title);
            relation = (TextView) itemView.findViewById(R.id.relation);
            topicVideoCount = (TextView) itemView.findViewById(R.id.topic_video_count);
            // Uses the same id as beLookCountTitle, so both fields point to the same view.
            beLookCountTitle2 = (TextView) itemView.findViewById(R.id.be_look_count_title);
            belowNickname = itemView.findViewById(R.id.below_nickname);
        }
    }
}
