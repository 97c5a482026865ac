/*
 * Builds the C video row on top of SingleBaseVideoRender. getConvertView inflates the C layout and
 * finds the ripple holder, the two side views and the ad holder. getPlayerEventListener wraps the
 * base listener so that the side views hide when playback starts and reappear when it stops.
 * fitDatas also resets their visibility from the player's idle state on every bind. bindLikeIcon
 * is overridden to use the render-style like state.
 */
package com.yixia.videoeditor.category.ui.singlelist.render;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.category.holder.VideoAdHolder;
import com.yixia.videoeditor.category.ui.singlelist.SingleListCallBack;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.videoplay.callback.PlayerEventListener;
import com.yixia.videoeditor.videoplay.utils.FeedViewHelper;
import com.yixia.videoeditor.videoplay.videoplayer.VideoPlayerBase;
import com.yixia.widget.ripple.RippleUtils;

/**
 * Video row of render type C. Two animated views flank the video; they hide while the row plays
 * and come back when it stops (the list also shows them again when another row starts). Own-SDK
 * video ads show the ad bar instead of the header and bottom bar.
 */
public class SingleChannelVideoRenderC extends SingleBaseVideoRender {
    protected View rippleHolder;
    private View leftAniView;
    private View rightAniView;
    private VideoAdHolder adHolder;

    public SingleChannelVideoRenderC(Context context, int viewType, int position, ListAdapter adapter,
            SingleListCallBack listCallBack) {
        super(context, viewType, position, adapter, listCallBack);
    }

    @Override
    public View getConvertView() {
        convertView = View.inflate(context, R.layout.single_channel_video_render_c, null);
        initPlayViewHolder();
        rippleHolder = convertView.findViewById(R.id.list_ripple_holder);
        leftAniView = convertView.findViewById(R.id.leftAniView);
        rightAniView = convertView.findViewById(R.id.rightAniView);
        adHolder = new VideoAdHolder(convertView);
        return super.getConvertView();
    }

    @Override
    protected PlayerEventListener getPlayerEventListener() {
        // The base listener is fetched once and kept, so the list still receives every start and
        // stop event after the side views change; it may be null.
        final PlayerEventListener listListener = super.getPlayerEventListener();
        return new PlayerEventListener() {
            @Override
            public void onPlayStart(VideoPlayerBase player, int index) {
                // The side views change first, and only then is the event passed on.
                showView(leftAniView, false);
                showView(rightAniView, false);
                if (listListener != null) {
                    listListener.onPlayStart(player, index);
                }
            }

            @Override
            public void onPlayStop(VideoPlayerBase player, int index) {
                showView(leftAniView, true);
                showView(rightAniView, true);
                if (listListener != null) {
                    listListener.onPlayStop(player, index);
                }
            }
        };
    }

    /** The like icon of render types C and D. */
    @Override
    protected void bindLikeIcon(POChannel channel) {
        // Uses bottomHolder from the base, so initPlayViewHolder must already have run.
        FeedViewHelper.bindLikeStateRender(context, bottomHolder.goodCount, bottomHolder.goodCountIcon, channel);
    }

    @Override
    public void fitEvents(int position) {
        super.fitEvents(position);
        setClickListenerIfPresent(rippleHolder, adHolder.categoryVideoadBottom, adHolder.userHeaderIconAd);
    }

    @Override
    public void fitDatas(int position) {
        super.fitDatas(position);
        setTagsIfPresent(position, rippleHolder, adHolder.categoryVideoadBottom, adHolder.userHeaderIconAd);
        RippleUtils.apply(rippleHolder);

        // Without a player the row counts as idle and the side views show; a row whose player is
        // not idle keeps them hidden after a rebind.
        boolean idle = holder.videoPlayer == null || holder.videoPlayer.isIdle();
        showView(leftAniView, idle);
        showView(rightAniView, idle);

        // The result is ignored here, unlike in the A row, because this layout has no debug block.
        bindVideoAdBar(adapter.getItem(position), adHolder.categoryVideoadBottom, adHolder.videoTitle,
                adHolder.userHeaderIconAd, adHolder.isadIcon, adHolder.adTypeTv, adHolder.videoDesc);
    }
}
