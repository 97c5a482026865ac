/*
 * Renders a top-of-list news row that shows one title and a delete icon. getConvertView inflates
 * the layout and attaches two holders: the NewTopHolder under a keyed tag and a BeanArrayHolder as
 * the plain tag. fitDatas fills the title from the feed's channel or from the feed itself, and
 * tags the clickable views with the row position. fitEvents then gives both views the list
 * manager's click listener.
 */
package com.yixia.videoeditor.category.ui.singlelist.render;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.category.holder.NewTopHolder;
import com.yixia.videoeditor.category.ui.singlelist.ListTypeRender;
import com.yixia.videoeditor.category.ui.singlelist.SingleListCallBack;
import com.yixia.videoeditor.category.ui.singlelist.callback.ItemMarker;
import com.yixia.videoeditor.category.ui.singlelist.callback.ItemStateProvider;
import com.yixia.videoeditor.category.ui.singlelist.callback.RenderDataProvider;
import com.yixia.videoeditor.category.ui.singlelist.helper.BeanArrayHolder;
import com.yixia.videoeditor.commom.cache.ListBean;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POFeed;
import com.yixia.videoeditor.po.POGlobal;
import com.yixia.videoeditor.videoplay.holder.PlayItemViewHolder;
import com.yixia.widget.ripple.RippleUtils;

public class NewsTopListRender extends ListTypeRender {
    private NewTopHolder holder;
    private PlayItemViewHolder beanHolder;
    private ItemStateProvider listManager;
    private int renderType;

    public NewsTopListRender(Context context, int position, int viewType, ListAdapter adapter,
            SingleListCallBack listCallBack) {
        super(context, position, viewType, adapter, listCallBack);
        ItemMarker manager = getListManager();
        if (manager != null && (manager instanceof RenderDataProvider)) {
            // listManager stays null when the host supplies no manager, and fitEvents then
            // attaches no listeners.
            this.listManager = (ItemStateProvider) manager;
        }
        this.renderType = POGlobal.getSingleRenderType();
    }

    @Override
    public View getConvertView() {
        this.convertView = View.inflate(this.context, R.layout.categorynew_top_list_item, null);
        this.holder = new NewTopHolder(this.convertView);
        this.convertView.setTag(R.id.category_single_myholder, this.holder);
        this.beanHolder = new BeanArrayHolder(this.convertView);
        // The plain tag is the BeanArrayHolder, while the NewTopHolder sits under the
        // category_single_myholder key, so code calling getTag() on the row gets this row's beans.
        this.convertView.setTag(this.beanHolder);
        return super.getConvertView();
    }

    @Override
    public void fitDatas(int position) {
        super.fitDatas(position);
        // The same item is cast to ListBean here and to POFeed below, so items at this position
        // must satisfy both casts.
        this.beanHolder.setTopics((ListBean) this.adapter.getItem(position));
        String topTitle = "";
        POFeed poFeed = (POFeed) this.adapter.getItem(position);
        // The channel title wins when the feed has a channel with a non-empty title. Otherwise the
        // feed's own title is used, and a null item leaves an empty string.
        if (poFeed != null && poFeed.channel != null && StringUtils.isNotEmpty(poFeed.channel.title)) {
            topTitle = poFeed.channel.title;
        } else if (poFeed != null) {
            topTitle = poFeed.title;
        }
        this.holder.topTitleTv.setText(topTitle);
        RippleUtils.apply(this.holder.newTopClickRl);
        // Both click targets carry the position as an Integer tag. fitEvents gives them one shared
        // listener, so the tag and the view itself are what tell the row and the action apart.
        this.holder.topTypeDeleteIv.setTag(Integer.valueOf(position));
        this.holder.newTopClickRl.setTag(Integer.valueOf(position));
    }

    @Override
    public void fitEvents(int position) {
        super.fitEvents(position);
        if (this.listManager != null) {
            View.OnClickListener onClickListener = this.listManager.getClickListener();
            this.holder.topTypeDeleteIv.setOnClickListener(onClickListener);
            this.holder.newTopClickRl.setOnClickListener(onClickListener);
        }
    }
}
