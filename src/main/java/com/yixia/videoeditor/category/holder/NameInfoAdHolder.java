/*
 * Holds the eleven child views of one ad item layout, each found once by id in the constructor and
 * then used by binding code through public fields. Eight of its ids are the ones TitleInfoAdHolder
 * and TopicAdHolder look up; it adds name_info_rl, user_header_icon_bg and root_view_rl.
 */
package com.yixia.videoeditor.category.holder;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;

public class NameInfoAdHolder {
    public View rootViewRl;

    /**
     * Each cast assumes the layout declares that widget type, and a different type throws
     * ClassCastException at construction. An id that is absent from the passed view leaves its
     * field null.
     */
    public NameInfoAdHolder(View view){
        topicStr = (TextView) view.findViewById(R.id.topic_str);
        topicVideoBgTv = (TextView) view.findViewById(R.id.topic_video_bg_tv);
        adTypeTv = (TextView) view.findViewById(R.id.ad_type_tv);
        topicBg = (SimpleDraweeView) view.findViewById(R.id.topic_bg);
        userNameAdTv= (TextView) view.findViewById(R.id.user_name_ad_tv);
        viewLine=  view.findViewById(R.id.view_line);
        nameInfoRl= view.findViewById(R.id.name_info_rl);
        userHeaderIconAd= (SimpleDraweeView) view.findViewById(R.id.user_header_icon_ad);
        userHeaderIconBg=(View) view.findViewById(R.id.user_header_icon_bg);
        topicBgBack= view.findViewById(R.id.topic_bg_back);
        rootViewRl=view.findViewById(R.id.root_view_rl);
    }
    public View nameInfoRl;
    public TextView topicStr;
    public TextView topicVideoBgTv;
    public TextView adTypeTv;
    public SimpleDraweeView topicBg;
    public TextView userNameAdTv;
    public SimpleDraweeView userHeaderIconAd;
    public View userHeaderIconBg;
    public View viewLine;
    public View topicBgBack;


}
