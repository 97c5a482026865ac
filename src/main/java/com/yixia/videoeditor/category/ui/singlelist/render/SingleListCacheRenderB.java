/*
 * Shows a cached video with its download state on top of the B video row. getConvertView inflates
 * the cache layout and builds the status holder. fitEvents fetches the cache callback from the
 * list's ChannelProvider, points it at this row's status holder and sets it on the state icon.
 * fitDatas stores the row position in that callback and maps the channel's state onto the holder.
 * fitEvents must run before fitDatas, since only fitEvents sets cacheCallback.
 */
package com.yixia.videoeditor.category.ui.singlelist.render;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.cachevideo.holder.CacheStatusHolder;
import com.yixia.videoeditor.cachevideo.ui.CacheVideoFragment;
import com.yixia.videoeditor.category.ui.singlelist.SingleListCallBack;
import com.yixia.videoeditor.category.ui.singlelist.callback.ChannelProvider;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.widget.ripple.RippleUtils;

/**
 * Row of the cached-videos list: a B-layout video row with the cache state (ready, downloading,
 * paused, failed, done, or delete while editing) over it. A tap on the state icon goes to the
 * list's cache callback, which pauses, resumes or deletes the download of this row.
 */
public class SingleListCacheRenderB extends SingleBaseVideoRenderB {
    /**
     * Null when the list manager does not implement ChannelProvider; then the row gets no cache
     * callback and no touch listener.
     */
    private ChannelProvider channelProvider;
    private CacheStatusHolder statusHolder;
    private CacheVideoFragment.ItemClickListener cacheCallback;

    public SingleListCacheRenderB(Context context, int viewType, int position, ListAdapter adapter,
            SingleListCallBack listCallBack) {
        super(context, viewType, position, adapter, listCallBack);
        if (dataProvider instanceof ChannelProvider) {
            channelProvider = (ChannelProvider) dataProvider;
        }
    }

    @Override
    public View getConvertView() {
        convertView = View.inflate(context, R.layout.single_list_cache_render_b, null);
        // The B row's initPlayViewHolder also builds coverHolder, which fitEvents and fitDatas
        // use.
        initPlayViewHolder();
        statusHolder = new CacheStatusHolder(convertView);
        return super.getConvertView();
    }

    @Override
    public void fitEvents(int position) {
        super.fitEvents(position);
        if (channelProvider == null) {
            return;
        }
        // The provider's callback object is written to: it gets this row's status holder here and
        // the row position in fitDatas, which is how a tap on the icon reaches this row's
        // download.
        cacheCallback = channelProvider.getCacheCallback();
        if (cacheCallback != null) {
            cacheCallback.downloadListener = statusHolder;
            checkNotNullAndSetListener(statusHolder.getStatusFlagView(), cacheCallback);
        }
        // While the list is being edited the touch listener eats taps on the row.
        if (coverHolder.clickLayout != null) {
            coverHolder.clickLayout.setOnTouchListener(channelProvider.getTouchListener());
        }
    }

    @Override
    public void fitDatas(int position) {
        super.fitDatas(position);
        // Applied after the base bind has tagged the cover with the position.
        RippleUtils.apply(coverHolder.clickLayout);
        if (cacheCallback != null) {
            cacheCallback.position = position;
        }
        bindCacheState(getItemChannel(position));
    }

    /**
     * download_status: 0 created, 1 downloading, 2 done, 3 paused, 4 failed. The progress of a
     * running download is pushed to the row by the list while it runs, so a rebind starts at 0.
     */
    private void bindCacheState(POChannel channel) {
        if (statusHolder.getStatusFlagView() == null) {
            return;
        }
        // A null channel hides the state, and edit mode overrides any download state; for example,
        // a finished download shows the delete option while editing.
        if (channel == null) {
            statusHolder.hide();
        } else if (channel.VIDEOMODEEDITE) {
            statusHolder.showDeleteOption();
        } else {
            switch (channel.download_status) {
                case 0:
                    statusHolder.showReady();
                    break;
                case 1:
                    statusHolder.showDownloading(0);
                    break;
                case 2:
                    statusHolder.showCacheComplete();
                    break;
                case 3:
                    statusHolder.showPausedProgress(0);
                    break;
                case 4:
                    statusHolder.showError();
                    break;
                default:
                    // Unknown values hide the state, so a recycled row does not keep its previous
                    // one.
                    statusHolder.hide();
                    break;
            }
        }
    }
}
