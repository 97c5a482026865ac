/*
 * Caches eight views of one video ad item, each found once by id in the constructor and exposed as
 * public fields. It shares five ids with VideoAdBottomHolder and adds the ImageView sinaV plus its
 * own avatar and ad type ids.
 */
package com.yixia.videoeditor.category.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;

public class VideoAdHolder {
    /**
     * If the passed view lacks one of these ids, that field is left null.
     */
    public VideoAdHolder(View view){
        videoTitle = (TextView) view.findViewById(R.id.video_title);
        videoTitleBottomView= view.findViewById(R.id.video_title_bottom_view);
        videoDesc = (TextView) view.findViewById(R.id.video_desc);
        sinaV = (ImageView) view.findViewById(R.id.sina_v);
        categoryVideoadBottom = view.findViewById(R.id.category_videoad_bottom);
        userHeaderIconAd= (SimpleDraweeView) view.findViewById(R.id.user_header_icon_ad);
        adTypeTv = (TextView) view.findViewById(R.id.ad_type_tv);
        isadIcon= (TextView) view.findViewById(R.id.isad_icon);
    }
    public SimpleDraweeView userHeaderIconAd;
    public TextView videoTitle;
    public  TextView videoDesc;
    public ImageView sinaV;
    public View categoryVideoadBottom;
    public TextView adTypeTv;
    public View videoTitleBottomView;

    public  TextView isadIcon;
}
