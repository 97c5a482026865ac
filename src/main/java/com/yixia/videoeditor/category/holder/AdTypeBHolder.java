/*
 * Holds the child views of one inflated ad item so binding code can set them through public
 * fields. The constructor resolves all five once by id and casts three of them to TextView.
 */
package com.yixia.videoeditor.category.holder;

import android.view.View;
import android.widget.TextView;

import com.yixia.videoeditor.R;

public class AdTypeBHolder  {
    /**
     * Each cast assumes the layout declares a TextView under that id; another widget type there
     * throws ClassCastException here.
     */
    public  AdTypeBHolder(View view){
        categoryVideoadBottom = view.findViewById(R.id.category_videoad_bottom);
        videoDesc= (TextView) view.findViewById(R.id.video_desc);
        adTypeBTv= (TextView) view.findViewById(R.id.ad_type_b_tv);
        isadIcon= (TextView) view.findViewById(R.id.isad_icon);
        videoTitleBottomView= view.findViewById(R.id.video_title_bottom_view);
    }
    public  View categoryVideoadBottom;

    public  TextView videoDesc;
    public TextView adTypeBTv;
    public  TextView isadIcon;

    public View videoTitleBottomView;

}
