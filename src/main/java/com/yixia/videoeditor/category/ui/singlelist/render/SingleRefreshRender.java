/*
 * Shows a single refresh tip row. getConvertView inflates the layout, finds the tip view and tags
 * the row with a BeanArrayHolder. fitEvents makes this render the tip's click listener. onClick
 * first runs the base handling, then asks the list manager to refresh when the manager implements
 * ItemLifecycle.
 */
package com.yixia.videoeditor.category.ui.singlelist.render;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.category.ui.singlelist.ListTypeRender;
import com.yixia.videoeditor.category.ui.singlelist.SingleListCallBack;
import com.yixia.videoeditor.category.ui.singlelist.callback.ItemLifecycle;
import com.yixia.videoeditor.category.ui.singlelist.callback.ItemMarker;
import com.yixia.videoeditor.category.ui.singlelist.helper.BeanArrayHolder;
import com.yixia.widget.ripple.RippleUtils;

/**
 * The "seen up to here, tap to refresh" row that the category feeds put after the feeds of the
 * previous load. A tap refreshes the list from the top.
 */
public class SingleRefreshRender extends ListTypeRender {
    private View refreshView;
    private BeanArrayHolder beanHolder;

    public SingleRefreshRender(Context context, int viewType, int position, ListAdapter adapter,
            SingleListCallBack listCallBack) {
        super(context, viewType, position, adapter, listCallBack);
    }

    @Override
    public View getConvertView() {
        convertView = View.inflate(context, R.layout.single_refresh_render, null);
        refreshView = convertView.findViewById(R.id.last_refresh_info_tv);
        beanHolder = new BeanArrayHolder(convertView);
        convertView.setTag(beanHolder);
        return super.getConvertView();
    }

    @Override
    public void fitEvents(int position) {
        super.fitEvents(position);
        // The render itself is the listener, so taps go through onClick below and not through the
        // list manager's shared listener.
        refreshView.setOnClickListener(this);
    }

    @Override
    public void fitDatas(int position) {
        super.fitDatas(position);
        // The tip is no content, so the row reports nothing as shown.
        beanHolder.setTopics();
        RippleUtils.apply(refreshView);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        ItemMarker manager = getListManager();
        // A manager without ItemLifecycle gets only the base click handling, and the list is not
        // refreshed.
        if (manager instanceof ItemLifecycle) {
            ((ItemLifecycle) manager).refresh2();
        }
    }
}
