/*
 * Caches five views of one list item, each looked up once by id in the constructor. Binding code
 * then reaches the two RelativeLayout containers, the title text, the ImageView and the bottom
 * view directly.
 */
package com.yixia.videoeditor.category.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yixia.videoeditor.R;

public class NewTopHolder {
     public NewTopHolder(View view){
         newTopRl = (RelativeLayout) view.findViewById(R.id.new_top_rl);
         newTopClickRl= (RelativeLayout) view.findViewById(R.id.new_top_click_rl);
         topTitleTv= (TextView) view.findViewById(R.id.top_title_tv);
         topTypeDeleteIv= (ImageView) view.findViewById(R.id.top_type_delete_iv);
         newTopBottomView= view.findViewById(R.id.new_top_bottom_view);
     }
    public RelativeLayout newTopRl;
    public RelativeLayout newTopClickRl;
    public TextView topTitleTv;
    public ImageView topTypeDeleteIv;
    public View newTopBottomView;

}
