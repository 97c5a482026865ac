/*
 * Renders a plain video row in the single list on top of SingleBaseVideoRender. getConvertView
 * inflates the row, sets up the play view holders and finds the ripple view. fitDatas tags that
 * view with the position, hands ListBean items to the holder, runs the base binding and then shows
 * the channel title. fitEvents strips click handling from the title, description and player area
 * and makes the ripple view the click target. onClick runs the base handling and then forwards to
 * the list manager's click listener.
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
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.videoplay.utils.FeedViewHelper;
import com.yixia.widget.ripple.RippleUtils;

public class SimpleVideoRender extends SingleBaseVideoRender {
    private View rippleHolder;
    private ItemMarker listManager;

    public SimpleVideoRender(Context context, int position, int viewType, ListAdapter adapter,
            SingleListCallBack listCallBack) {
        super(context, position, viewType, adapter, listCallBack);
        ItemMarker manager = getListManager();
        if (manager instanceof RenderDataProvider) {
            // listManager is kept only when the manager is a RenderDataProvider; otherwise it
            // stays null.
            this.listManager = manager;
        }
    }

    @Override
    public View getConvertView() {
        this.convertView = View.inflate(this.context, R.layout.categorynew_videolist_item, null);
        initPlayViewHolder();
        this.rippleHolder = this.convertView.findViewById(R.id.list_ripple_holder);

        return super.getConvertView();
    }

    @Override
    public void fitDatas(int position) {
        this.rippleHolder.setTag(Integer.valueOf(position));

        Object bean = this.adapter.getItem(position);

        // Only ListBean items reach setTopics; any other item leaves the holder's earlier beans in
        // place.
        if (holder != null && bean instanceof ListBean) {
            holder.setTopics((ListBean) bean);
        }

        super.fitDatas(position);

        // Runs after the base fitDatas, so the content visibility, hidden label and channel title
        // set here are applied last.
        fitChindData(position);
        RippleUtils.apply(this.rippleHolder);
    }

    public void fitChindData(int position) {
        POChannel feed = getItemChannel(position);

        holder.content.setVisibility(View.VISIBLE);
        playerHolder.labelView.setVisibility(View.GONE);

        FeedViewHelper.bindChannelTitle(context, holder.content, feed);
    }

    @Override
    public void fitEvents(int position) {
        super.fitEvents(position);

        // 矫正点击事件边界
        checkNotNullAndSetListener(holder.content, null);
        // Listeners are cleared and the views made non-clickable, so they no longer consume taps.
        // The ripple view is the only view here that gets this render as its listener.
        checkNotNullAndSetListener(holder.videoDes, null);
        checkNotNullAndSetListener(playerHolder.playerLayout, null);
        holder.content.setClickable(false);
        holder.videoDes.setClickable(false);
        playerHolder.playerLayout.setClickable(false);

        this.rippleHolder.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The instanceof test also covers a null listManager, which the constructor leaves when
        // the manager is not a RenderDataProvider.
        if (listManager instanceof RenderDataProvider) {
            ((RenderDataProvider) listManager).getClickListener().onClick(v);
        }
    }

}
