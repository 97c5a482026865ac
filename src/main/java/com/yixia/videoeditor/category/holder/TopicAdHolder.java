/*
 * Keeps nine views of one ad item, each found once by id in the constructor so binding code can
 * set text, images and visibility through public fields. The id set matches TitleInfoAdHolder
 * exactly. Only the lookup order differs, which has no effect because each lookup is independent
 * of the others.
 */
package com.yixia.videoeditor.category.holder;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;

public class TopicAdHolder {
    public  TopicAdHolder(View view){
         topicStr = (TextView) view.findViewById(R.id.topic_str);
         topicVideoBgTv = (TextView) view.findViewById(R.id.topic_video_bg_tv);
         adTypeTv = (TextView) view.findViewById(R.id.ad_type_tv);
         topicBg = (SimpleDraweeView) view.findViewById(R.id.topic_bg);
        topicBgBack= view.findViewById(R.id.topic_bg_back);
        userHeaderIconAd= (SimpleDraweeView) view.findViewById(R.id.user_header_icon_ad);
        userNameAdTv= (TextView) view.findViewById(R.id.user_name_ad_tv);
        viewLine=  view.findViewById(R.id.view_line);
        titleInfoLl=  view.findViewById(R.id.title_info_ll);
    }
     public TextView topicStr;
     public TextView topicVideoBgTv;
     public TextView adTypeTv;
     public SimpleDraweeView topicBg;
    public View topicBgBack;
    public  SimpleDraweeView userHeaderIconAd;
    public View titleInfoLl;
    public TextView userNameAdTv;
    public View viewLine;

}
