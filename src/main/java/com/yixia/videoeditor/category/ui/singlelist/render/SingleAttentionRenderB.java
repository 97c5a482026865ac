/*
 * Renders the attention feed's b-layout video row on SingleBaseVideoRenderB, with the footer
 * turned off. fitDatas binds through the base, applies the ripple to the cover's click layout,
 * stores ListBean items in the holder, shows the header and hides the content text. fitEvents
 * keeps the content text from taking clicks.
 */
package com.yixia.videoeditor.category.ui.singlelist.render;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.category.ui.singlelist.SingleListCallBack;
import com.yixia.videoeditor.commom.cache.ListBean;
import com.yixia.widget.ripple.RippleUtils;

public class SingleAttentionRenderB extends SingleBaseVideoRenderB {

    public SingleAttentionRenderB(Context context, int position, int viewType, ListAdapter adapter,
            SingleListCallBack listCallBack) {
        super(context, position, viewType, adapter, listCallBack);

        // Set right after the base constructor, so every later call on this render sees no footer.
        this.hasFooter = false;
    }

    @Override
    public View getConvertView() {
        this.convertView = LayoutInflater.from(getContext()).inflate(R.layout.categorynew_other_videolist_item_b,
                null);
        initPlayViewHolder();
        return super.getConvertView();
    }

    @Override
    public void fitDatas(int position) {

        super.fitDatas(position);
        RippleUtils.apply(this.coverHolder.clickLayout);

        Object bean = this.adapter.getItem(position);
        if (bean instanceof ListBean) {
            holder.setTopics((ListBean) bean);
        }

        holder.headerLayout.setVisibility(View.VISIBLE);

        if (holder != null) {
            // The content text is hidden on every bind, so the text size set in fitEvents has no
            // visible effect unless other code shows it again.
            holder.content.setVisibility(View.GONE);
            holder.location.setTextColor(getResources().getColor(R.color.color_666666));
        }
    }

    @Override
    public void fitEvents(int position) {
        super.fitEvents(position);

        // Uses scaled pixels, as TextView.setTextSize(float) does.
        holder.content.setTextSize(17);

        // 矫正点击事件边界
        checkNotNullAndSetListener(holder.content, null);
        holder.content.setClickable(false);
    }

}
