/*
 * Builds the default video row on top of SingleBaseVideoRender. getConvertView inflates the
 * layout, runs initPlayViewHolder, and then finds the ripple holder, the ad-bar holder and the
 * debug holder. fitEvents and fitDatas give those views the shared listener and the position tag.
 * When bindVideoAdBar reports true the debug block is hidden; otherwise it shows the channel's
 * debug id and tags if the flag is on.
 */
package com.yixia.videoeditor.category.ui.singlelist.render;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.category.holder.VideoAdBottomHolder;
import com.yixia.videoeditor.category.ui.singlelist.SingleListCallBack;
import com.yixia.videoeditor.category.ui.singlelist.callback.ItemStateProvider;
import com.yixia.videoeditor.category.ui.singlelist.holder.DebugInfoHolder;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.widget.ripple.RippleUtils;

/**
 * Video row of render type A (the default): header, player, title and bottom bar. Own-SDK video
 * ads show the ad bar (avatar, label, name, title) instead of the header and bottom bar.
 */
public class SingleChannelVideoRenderA extends SingleBaseVideoRender {
    protected View rippleHolder;
    private VideoAdBottomHolder adHolder;
    private DebugInfoHolder debugHolder;
    /**
     * Read once in the constructor from isEnabled2, and false when the provider is not an
     * ItemStateProvider.
     */
    private boolean showDebugInfo;

    public SingleChannelVideoRenderA(Context context, int viewType, int position, ListAdapter adapter,
            SingleListCallBack listCallBack) {
        super(context, viewType, position, adapter, listCallBack);
        if (dataProvider instanceof ItemStateProvider) {
            showDebugInfo = ((ItemStateProvider) dataProvider).isEnabled2();
        }
    }

    /** The row's layout; subclasses with another look return theirs. */
    protected int getLayoutId() {
        return R.layout.categorynew_videolist_item;
    }

    @Override
    public View getConvertView() {
        convertView = View.inflate(context, getLayoutId(), null);
        // Called once convertView exists; the holders found below also look up their views in it.
        initPlayViewHolder();
        rippleHolder = convertView.findViewById(R.id.list_ripple_holder);
        adHolder = new VideoAdBottomHolder(convertView);
        debugHolder = new DebugInfoHolder(convertView);
        return super.getConvertView();
    }

    @Override
    public void fitEvents(int position) {
        super.fitEvents(position);
        setClickListenerIfPresent(rippleHolder, adHolder.categoryVideoadBottom, adHolder.userHeaderIconA,
                adHolder.videoDesc);
    }

    @Override
    public void fitDatas(int position) {
        super.fitDatas(position);
        setTagsIfPresent(position, rippleHolder, adHolder.categoryVideoadBottom, adHolder.userHeaderIconA,
                adHolder.videoDesc);
        RippleUtils.apply(rippleHolder);

        // When this returns true the debug block is hidden, so a recycled row never shows debug
        // text next to the ad bar.
        if (bindVideoAdBar(adapter.getItem(position), adHolder.categoryVideoadBottom, adHolder.videoTitle,
                adHolder.userHeaderIconA, adHolder.isadIcon, adHolder.adTypeATv, adHolder.videoDesc)) {
            showView(debugHolder.videoInfoLayout, false);
        } else {
            bindDebugInfo(getItemChannel(position));
        }
    }

    private void bindDebugInfo(POChannel channel) {
        if (debugHolder.videoInfoLayout != null) {
            // Needs both the flag and a channel; for example, a null channel hides the block even
            // with the flag on.
            boolean debug = showDebugInfo && channel != null;
            showView(debugHolder.videoInfoLayout, debug);
            if (debug) {
                debugHolder.idText.setText("vid:" + channel.debugId);
                debugHolder.tagsText.setText("tag_id:" + channel.debugTags);
            }
        }
    }
}
