/*
 * Keeps the nine child views of one ad item, resolved once by id when the holder is built and
 * exposed as public fields for binding code. It looks up exactly the ids TopicAdHolder does.
 * topicBgBack, viewLine and titleInfoLl are kept as plain View, so only View methods apply to them
 * without a cast.
 */
package com.yixia.videoeditor.category.holder;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;

public class TitleInfoAdHolder {
    public  TitleInfoAdHolder(View view){
        topicStr = (TextView) view.findViewById(R.id.topic_str);
        topicVideoBgTv = (TextView) view.findViewById(R.id.topic_video_bg_tv);
        adTypeTv = (TextView) view.findViewById(R.id.ad_type_tv);
        topicBg = (SimpleDraweeView) view.findViewById(R.id.topic_bg);
        topicBgBack= view.findViewById(R.id.topic_bg_back);
        userNameAdTv= (TextView) view.findViewById(R.id.user_name_ad_tv);
        viewLine=  view.findViewById(R.id.view_line);
        titleInfoLl=  view.findViewById(R.id.title_info_ll);
        userHeaderIconAd= (SimpleDraweeView) view.findViewById(R.id.user_header_icon_ad);
    }
     public TextView topicStr;
     public TextView topicVideoBgTv;
     public TextView adTypeTv;
     public SimpleDraweeView topicBg;
     public TextView userNameAdTv;
     public SimpleDraweeView userHeaderIconAd;
    public View viewLine;
    public View titleInfoLl;
    public View topicBgBack;
}
