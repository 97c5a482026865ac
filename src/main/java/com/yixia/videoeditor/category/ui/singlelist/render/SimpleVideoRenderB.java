/*
 * Renders a variant video row on top of SingleBaseVideoRenderB using the
 * categorynew_other_videolist_item_b layout. fitDatas binds through the base, applies the ripple
 * to the cover's click layout and stores ListBean items in the holder. fitEvents stops the content
 * text from taking clicks. onClick runs the base handling and then forwards the tap to the list
 * manager's click listener when the manager is a RenderDataProvider.
 */
package com.yixia.videoeditor.category.ui.singlelist.render;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.category.ui.singlelist.SingleListCallBack;
import com.yixia.videoeditor.category.ui.singlelist.callback.ItemMarker;
import com.yixia.videoeditor.category.ui.singlelist.callback.RenderDataProvider;
import com.yixia.videoeditor.commom.cache.ListBean;
import com.yixia.widget.ripple.RippleUtils;

public class SimpleVideoRenderB extends SingleBaseVideoRenderB {
    private ItemMarker listManager;

    public SimpleVideoRenderB(Context context, int position, int viewType, ListAdapter adapter,
            SingleListCallBack listCallBack) {
        super(context, position, viewType, adapter, listCallBack);
        ItemMarker manager = getListManager();
        if (manager instanceof RenderDataProvider) {
            this.listManager = manager;
        }
    }

    @Override
    public View getConvertView() {
        this.convertView = View.inflate(this.context, R.layout.categorynew_other_videolist_item_b, null);
        initPlayViewHolder();
        return super.getConvertView();
    }

    @Override
    public void fitDatas(int position) {

        super.fitDatas(position);
        RippleUtils.apply(this.coverHolder.clickLayout);
        Object bean = this.adapter.getItem(position);
        // Items that are not ListBean leave the holder's earlier beans unchanged.
        if (bean instanceof ListBean) {
            holder.setTopics((ListBean) bean);
        }
    }

    @Override
    public void fitEvents(int position) {
        super.fitEvents(position);

        // 矫正点击事件边界
        checkNotNullAndSetListener(holder.content, null);
        // Clearing the listener and clickability keeps the content text from consuming taps meant
        // for the rest of the row.
        holder.content.setClickable(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (listManager instanceof RenderDataProvider) {
            RenderDataProvider listProvider = (RenderDataProvider) listManager;
            listProvider.getClickListener().onClick(v);
        }
    }

}
