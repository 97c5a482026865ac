package com.yixia.videoeditor.category.ui.singlelist.render;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.category.holder.VideoAdBottomHolder;
import com.yixia.videoeditor.category.ui.CategoryFeedUtils;
import com.yixia.videoeditor.category.ui.singlelist.SingleListCallBack;
import com.yixia.videoeditor.category.ui.singlelist.callback.ItemStateProvider;
import com.yixia.videoeditor.category.ui.singlelist.holder.DebugInfoHolder;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.POFeed;
import com.yixia.videoeditor.ui.home.ads.SdkADUtil;
import com.yixia.widget.ripple.RippleUtils;

/**
 * Video row of render type A (the default): header, player, title and bottom bar. Own-SDK video
 * ads show the ad bar (avatar, label, name, title) instead of the header and bottom bar.
 */
public class SingleChannelVideoRenderA extends SingleBaseVideoRender {
    protected View rippleHolder;
    private VideoAdBottomHolder adHolder;
    private DebugInfoHolder debugHolder;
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
        initPlayViewHolder();
        rippleHolder = convertView.findViewById(R.id.list_ripple_holder);
        adHolder = new VideoAdBottomHolder(convertView);
        debugHolder = new DebugInfoHolder(convertView);
        return super.getConvertView();
    }

    @Override
    public void fitEvents(int position) {
        super.fitEvents(position);
        if (dataProvider == null) {
            return;
        }
        View.OnClickListener listener = dataProvider.getClickListener();
        checkNotNullAndSetListener(rippleHolder, listener);
        checkNotNullAndSetListener(adHolder.categoryVideoadBottom, listener);
        checkNotNullAndSetListener(adHolder.userHeaderIconA, listener);
        checkNotNullAndSetListener(adHolder.videoDesc, listener);
    }

    @Override
    public void fitDatas(int position) {
        super.fitDatas(position);
        setTagIfPresent(rippleHolder, position);
        setTagIfPresent(adHolder.categoryVideoadBottom, position);
        setTagIfPresent(adHolder.userHeaderIconA, position);
        setTagIfPresent(adHolder.videoDesc, position);
        RippleUtils.apply(rippleHolder);

        Object item = adapter.getItem(position);
        POFeed feed = item instanceof POFeed ? (POFeed) item : null;
        if (feed != null && feed.isOwnnerSdkAD() && feed.isVideo) {
            bindVideoAd(feed);
        } else {
            bindChannelRow(getItemChannel(position));
        }
    }

    private void bindChannelRow(POChannel channel) {
        showView(infoHolder.topLayout, true);
        if (bottomHolder != null) {
            showView(bottomHolder.bottomLayout, true);
        }
        showView(adHolder.categoryVideoadBottom, false);
        if (debugHolder.videoInfoLayout != null) {
            boolean debug = showDebugInfo && channel != null;
            showView(debugHolder.videoInfoLayout, debug);
            if (debug) {
                debugHolder.idText.setText("vid:" + channel.debugId);
                debugHolder.tagsText.setText("tag_id:" + channel.debugTags);
            }
        }
    }

    private void bindVideoAd(POFeed feed) {
        showView(infoHolder.topLayout, false);
        if (bottomHolder != null) {
            showView(bottomHolder.bottomLayout, false);
        }
        showView(debugHolder.videoInfoLayout, false);
        showView(adHolder.categoryVideoadBottom, true);
        if (adHolder.videoTitle != null) {
            adHolder.videoTitle.setText(StringUtils.isNotEmpty(feed.title) ? feed.title : "");
        }
        if (adHolder.userHeaderIconA != null) {
            if (feed.user != null && StringUtils.isNotEmpty(feed.user.icon)) {
                ImageLoader.displayImageFromPath(adHolder.userHeaderIconA, feed.user.icon);
            } else {
                Uri uri = ImageLoader.resourceUri(R.drawable.head_ad);
                ImageLoader.displayImage(adHolder.userHeaderIconA, uri);
            }
        }
        if (adHolder.isadIcon != null && adHolder.adTypeATv != null && adHolder.videoDesc != null) {
            CategoryFeedUtils.bindFeedInfo(feed, adHolder.isadIcon, adHolder.adTypeATv, adHolder.videoDesc, context);
        }
        if (feed.poIdea != null) {
            SdkADUtil.reportIdeaExposure(feed.poIdea);
        }
    }
}
