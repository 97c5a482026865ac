/*
 * Lists cached videos in one of two modes chosen by the "iscachevideo" argument: the user's own
 * downloads, with live download progress per row, or automatically cached videos. After the view
 * is created, LoadCacheListTask reads the cached channels off the main thread and passes them to
 * setChannels, which rebuilds three index-aligned lists (channels, scids, downloadInfos) and
 * refreshes the list; loadPage then just returns channels. The CacheListener callbacks find a row
 * by looking up a download's flag in scids, record a status code on the channel (0 ready, 1
 * downloading, 2 complete, 3 paused, 4 failed) and redraw that row through CacheStatusView. Row
 * clicks pause, retry or play an entry, or delete it in edit mode; deleteVideo and deleteAll
 * remove the same index from every list, stop downloads, drop records and delete files. Edit mode
 * is a VIDEOMODEEDITE flag on each channel, and the callbacks treat a hidden delete-all button as
 * meaning the list is not being edited.
 */
package com.yixia.videoeditor.cachevideo.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.analytics.StatsTracker;
import com.yixia.videoeditor.cachevideo.api.ChannelAvailability;
import com.yixia.videoeditor.cachevideo.holder.CacheStatusHolder;
import com.yixia.videoeditor.cachevideo.downvideocontroller.VideoDownloadManager;
import com.yixia.videoeditor.cachevideo.presenter.CacheListener;
import com.yixia.videoeditor.cachevideo.presenter.CacheManager;
import com.yixia.videoeditor.cachevideo.presenter.CacheStatusView;
import com.yixia.videoeditor.category.ui.singlelist.callback.ChannelProvider;
import com.yixia.videoeditor.category.ui.singlelist.render.SingleListCacheRenderB;
import com.yixia.videoeditor.commom.db.DbHelper;
import com.yixia.videoeditor.commom.download.DownloadInfo;
import com.yixia.videoeditor.commom.network.NetworkListenerRegistry;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.CollectionUtils;
import com.yixia.videoeditor.commom.utils.ConvertUtils;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.setting.ui.SettingActivity;
import com.yixia.videoeditor.ui.view.dialog.base.DialogBuilder;
import com.yixia.videoeditor.videoplay.MoreMenuClickListener;
import com.yixia.videoeditor.videoplay.callback.PlayerEventListener;
import com.yixia.videoeditor.videoplay.holder.PlayItemViewHolder;
import com.yixia.videoeditor.videoplay.list.VideoListFragment;
import com.yixia.videoeditor.videoplay.videoplayer.VideoPlayerBase;
import com.yixia.widget.toast.ToastUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 下载页面
 */
public class CacheVideoFragment extends
        VideoListFragment<POChannel> implements
        View.OnClickListener,
        CacheListener, ChannelProvider {
    /**
     * Empty-state panel; onViewCreated sets its text to the current mode's no-data message, and
     * showEmptyView and hideEmptyView toggle it.
     */
    private RelativeLayout bgLayout;
    /**
     * Row holding the completed-download count and the free-space text; it is shown only in
     * my-cache mode.
     */
    private RelativeLayout sizeDetailLayout;
    private RelativeLayout promptSettingLayout;
    /**
     * Spinner made visible in onViewCreated and hidden again by the first onLoadResult.
     */
    private RelativeLayout loadingLayout;
    private TextView cacheCountText;
    private TextView sdSizeText;
    /**
     * Visible only while a non-empty list is being edited. Every download callback reads its
     * visibility and redraws a row only when it is GONE, so this view doubles as the edit-mode
     * test.
     */
    private TextView deleteAllButton;
    private TextView bgText;
    private View headerView;

    /**
     * 缓存管理器
     */
    private CacheManager cachePresenter;

    /**
     * Draws download states into a row view. It is created in onCreateView, and each download
     * callback returns early while it is still null.
     */
    private CacheStatusView progressPresenter;
    /**
     * Set through setCallback. It is told when a delete leaves the list empty and, in auto-cache
     * mode, how many channels were loaded.
     */
    private CacheCallback callback;

    /**
     * True for the user's own downloads, false for auto-cached videos. It is overwritten from the
     * "iscachevideo" argument and selects the data source, the delete path, playability and the
     * network-dependent resume or pause.
     */
    private boolean isMyCache = true;//自己缓存
    private boolean isEditMode = false;
    private boolean hasLoaded = false;

    /**
     * Becomes true once the prompt has opened SettingActivity.
     */
    public boolean isSettingOpened = false;
    private boolean useCustomLayout;

    /**
     * Source list for loadPage and the model that holds every status code. It is kept
     * index-aligned with scids and downloadInfos, so entry i of each list describes the same
     * video.
     */
    private List<POChannel> channels = new ArrayList<POChannel>();
    /**
     * Holds each channel's scid at the same index. indexOf on it maps a download's flag, or a
     * scid, back to a row position and gives -1 when the value is absent.
     */
    private List<String> scids = new ArrayList<String>();

    /**
     * 下载数据信息集合
     */
    private List<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();

    /**
     * Ignores page and pageSize and hands the base class the whole in-memory list, so a reload
     * only shows what setChannels last stored.
     */
    @Override
    protected List<POChannel> loadPage(int page, int pageSize) throws Exception {
        return channels;
    }

    /**
     * After the base class has shown the result, my-cache mode registers this fragment with
     * CacheManager as the listener. The empty view then follows whether items has entries, the
     * auto-download prompt is checked and the loading spinner is hidden.
     */
    @Override
    protected void onLoadResult(final List<POChannel> result, String message) {
        super.onLoadResult(result, message);
        if (isMyCache) {
            refreshCacheList();
        }
        if (null != items && items.size() > 0) {
            hideEmptyView();
        } else {
            showEmptyView();
        }
        isNetworkReady();
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Stops the current player when a menu selection targets a row other than the one playing,
     * whose index is playPosition.
     */
    private MoreMenuClickListener.MenuItemListener visibilityListener = new MoreMenuClickListener.MenuItemListener() {

        @Override
        public void onItemSelected(int position) {
            if (position != playPosition) {
                releasePlayer();
            }
        }
    };

    @Override
    public MoreMenuClickListener.MenuItemListener getPlayCallback() {
        return visibilityListener;
    }

    /**
     * 缓存项点击处理
     */
    @Override
    public ItemClickListener getCacheCallback() {
        // Returns a fresh listener on each call. Its public position and downloadListener fields
        // must be filled in before a click reaches it.
        return new ItemClickListener();
    }

    @Override
    public OnClickListener getClickListener() {
        return itemClickListener;
    }

    @Override
    public PlayerEventListener getPlayInfo() {
        return this;
    }

    @Override
    public List<POChannel> getChannels() {
        return channels;
    }

    /**
     * Consumes the touch, by returning true, when the first row is in edit mode. enterEditMode and
     * exitEditMode flag all channels together, so the first row stands for the whole list. An
     * empty list gives false.
     */
    @Override
    public OnTouchListener getTouchListener() {
        return new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                POChannel post = getChannelAt(0);
                //编辑模式
                if (null != post) {
                    return post.VIDEOMODEEDITE;
                }
                return false;
            }
        };
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        useCustomLayout = true;
        progressPresenter = new CacheStatusView();
        Bundle data = getArguments();
        if (null != data) {
            // When getArguments returns null, the default of my-cache mode is kept.
            isMyCache = (boolean) data.get("iscachevideo");
        }
        // Views are only looked up later, in onViewCreated. The layout is inflated without a
        // parent, so no container supplies layout parameters for its root.
        return inflater.inflate(R.layout.cachevideo_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deleteAllButton = (TextView) view.findViewById(R.id.edited_deleteall);
        deleteAllButton.setOnClickListener(this);

        // Shared CacheManager instance; every pause, retry, delete and registration in this
        // fragment goes through it.
        cachePresenter = CacheManager.getInstance(getContext());

        bgLayout = (RelativeLayout) view.findViewById(R.id.bg_layout);
        bgText = (TextView) view.findViewById(R.id.bg_text);

        promptSettingLayout = (RelativeLayout) view.findViewById(R.id.promap_setting);
        // Tapping the prompt opens the settings screen and records that it was opened in
        // isSettingOpened.
        promptSettingLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                isSettingOpened = true;
                Intent intent = new Intent(getContext(), SettingActivity.class);
                startActivity(intent);
            }
        });

        // Closing the prompt hides it and also stores false under "autodowncachevideo".
        // checkAutoDownloadPrompt reads that key, so the prompt stays hidden on later loads.
        view.findViewById(R.id.cache_promap_close).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideAutoDownloadPrompt();
                PreferenceUtils.putBoolean("autodowncachevideo", false);
            }
        });

        sizeDetailLayout = (RelativeLayout) view.findViewById(R.id.size_detial);
        cacheCountText = (TextView) view.findViewById(R.id.cachevideo_num);
        sdSizeText = (TextView) view.findViewById(R.id.sd_size);

        loadingLayout = (RelativeLayout) view.findViewById(R.id.loading);
        loadingLayout.setVisibility(View.VISIBLE);
        // Both the empty-state text and the size row depend on the mode.
        if (isMyCache) {
            bgText.setText(getString(R.string.cachevideo_mycache_nodata));
            sizeDetailLayout.setVisibility(View.VISIBLE);
        } else {
            bgText.setText(getString(R.string.cachevideo_autocache_nodata));
            sizeDetailLayout.setVisibility(View.GONE);
        }
        // Each POChannel row is drawn by SingleListCacheRenderB.
        adapter.registerRender(POChannel.class, SingleListCacheRenderB.class);
        // The count and free space are filled in at once from the database and the file system,
        // while the list itself arrives later through LoadCacheListTask.
        updateCacheInfo();
        loadCacheList();
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    /**
     * 点击事件
     */
    private OnClickListener itemClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clickable views carry their row position as an Integer tag. Clicks without such a
            // tag, on a missing row, or on a row in edit mode do nothing.
            if (null == v || null == v.getTag() || !(v.getTag() instanceof Integer)) {
                return;
            }
            int position = (Integer) v.getTag();
            POChannel post = getChannelAt(position);
            if (post == null || post.VIDEOMODEEDITE) {
                return;
            }
            // Title clicks open the video in detail. Comment clicks open it with the comment
            // panel, and blank-area clicks open it normally, both after reporting a stats event. A
            // removed video only shows a toast. Name and avatar clicks open the uploader's page
            // even for removed videos.
            switch (v.getId()) {
                case R.id.forward_text:
                case R.id.topic_layout:
                    if (!post.isRemove()) {
                        playChannel(position, post, false);
                    } else {
                        ToastUtil.showShort(R.string.video_had_removed);
                    }
                    break;
                case R.id.comment_layout:
                    if (!post.isRemove()) {
                        StatsTracker.getInstance().trackCommentClick(post.scid, post.contentId,post.impressionId);
                        playChannel(position, post, true);
                    } else {
                        ToastUtil.showShort(R.string.video_had_removed);
                    }
                    break;
                case R.id.content:
                case R.id.video_des:
                case R.id.video_bottom_layout:
                case R.id.list_ripple_holder:
                    if (!post.isRemove()) {
                        StatsTracker.getInstance().trackBlankAreaClick(post.scid, post.contentId,post.impressionId);
                        playChannel(position, post, false);
                    } else {
                        ToastUtil.showShort(R.string.video_had_removed);
                    }
                    break;
                case R.id.nickname:
                case R.id.user_header_icon:
                    goMyPage(post.suid, post.nick);
                    break;
            }
        }
    };

    /**
     * 更新缓存信息
     */
    public void updateCacheInfo() {
        // Counts the rows stored with download_status 2 (complete) and cachevideotype 1. A null
        // query result shows 0.
        DbHelper<POChannel> dbHelper = new DbHelper<>();
        HashMap<String, Object> whereParams = new HashMap<String, Object>();
        whereParams.put("download_status", 2);
        whereParams.put("cachevideotype", 1);
        List<POChannel> cachevChannels = dbHelper.queryForAll(POChannel.class, whereParams);
        if (null != cachevChannels) {
            cacheCountText.setText(getResources().getString(R.string.cachevideo_num,
                    "" + cachevChannels.size()));
        } else {
            cacheCountText.setText(getResources().getString(R.string.cachevideo_num, "0"));
        }

        // The free space is treated as megabytes. Below 1024 it is shown with one decimal and
        // "MB"; otherwise it is divided by 1024 and shown with "G", so 2560 becomes "2.5G". The
        // "#.0" pattern has no required integer digit, so 0.5 shows as ".5MB".
        double sdavailableSizes = VideoApplication.getAvailableSpace();

        if (sdavailableSizes < 1024) {
            DecimalFormat df = new DecimalFormat("#.0");
            sdSizeText.setText(getResources().getString(R.string.cachevideo_sdsize,
                    df.format(sdavailableSizes) + "MB"));
        } else {
            DecimalFormat df = new DecimalFormat("#.0");
            sdavailableSizes = sdavailableSizes / 1024;
            sdSizeText.setText(getResources().getString(R.string.cachevideo_sdsize,
                    df.format(sdavailableSizes) + "G"));
        }
    }

    @Override
    public POChannel getChannelAt(int position) {
        // Reads from the base class's displayed items, not from channels, so a position refers to
        // what is on screen.
        return getItem(position);
    }

    /**
     * 开始全部缓存下载
     */
    public void refreshCacheList() {
        // Passes this fragment to CacheManager as the CacheListener, which is how the download
        // callbacks below reach it. It is called on every my-cache load result.
        cachePresenter.initialize(getContext(), this);
    }

    /**
     * 设置回调
     *
     * @param callback 回调接口
     */
    public void setCallback(CacheCallback callback) {
        this.callback = callback;
    }

    /**
     * 填充频道数据
     *
     * @param channels 频道数据
     */
    public void setChannels(List<POChannel> channels) {
        // Rebuilds all three parallel lists from scratch, so index i in channels, scids and
        // downloadInfos always names the same video. The callbacks, clicks and deletes all depend
        // on that alignment.
        if (this.channels.size() > 0) {
            this.channels.clear();
        }
        scids.clear();
        downloadInfos.clear();
        this.channels.addAll(channels);
        POChannel channel;
        for (int i = 0; i < channels.size(); i++) {
            channel = channels.get(i);
            scids.add(channel.scid);
            // Each download targets the app's cache-video directory with a file name of scid plus
            // ".mp4", so scid "abc" gives "abc.mp4". Its status starts from the channel's stored
            // download_status.
            DownloadInfo info = new DownloadInfo(channels.get(i).scid, channels.get(i).download_url, VideoApplication
                    .getInstance().getCacheVideoDir().getAbsolutePath(), channels.get(i).scid + ".mp4");
            info.setStatus(channels.get(i).download_status);
            info.setChannelId(channels.get(i).channelId);
            info.setVideoId(channels.get(i).scid);
            info.setSource(channels.get(i).source);
            info.setContentId(channels.get(i).contentId);
            info.setImpressionId(channels.get(i).impressionId);
            downloadInfos.add(info);
        }
        refresh();
    }

    /**
     * Only runs checkAutoDownloadPrompt; it tests no network state itself.
     */
    public void isNetworkReady() {
        checkAutoDownloadPrompt();
    }

    /**
     * In my-cache mode only a finished download (status 2) plays, while in auto-cache mode any row
     * plays. A row in edit mode never plays.
     */
    @Override
    public void playChannel(int position, POChannel post, boolean showCommentHandler) {
        if (post != null) {
            if (isMyCache && post.download_status == 2 && !post.VIDEOMODEEDITE) {
                playChannelInDetail(position, post, showCommentHandler);
            } else if (!isMyCache && !post.VIDEOMODEEDITE) { //非编辑模式下直接播放
                playChannelInDetail(position, post, showCommentHandler);
            }
        }
    }

    /**
     * Restarts a paused (type 3) or failed (type 4) download. With no connection only a toast is
     * shown. On mobile data a dialog asks first, and only its go button restarts the download; on
     * other networks it restarts at once.
     */
    private void retryDownload(final Context context, int type, final CacheStatusHolder downloadListener, final int position) {
        // 判断是不是网络是开还是关的
        if (NetworkListenerRegistry.getInstance(context).isConnected()) {
            // 判断是不是Moblie网络
            if (NetworkListenerRegistry.getInstance(context).getNetworkInfo() != null
                    && NetworkListenerRegistry.getInstance(
                    context).getNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE) {
                final DialogBuilder DialogBuilder = new DialogBuilder(context, R.style.DimEnabledDialog, R.layout.cachevideo_mobile_promp).build();
                View contentView = DialogBuilder.getContentView();

                if (null == contentView) {
                    return;
                }

                contentView.findViewById(R.id.cachevideo_pause).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DialogBuilder.dismiss();
                    }
                });
                contentView.findViewById(R.id.cachevideo_go).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Both types take the same path. With more than 200 free (megabytes, as
                        // updateCacheInfo reads this value), the row goes back to status 0 and
                        // shows its ready state, the manager gets markNotDownloaded for the entry,
                        // and a new download task starts. Otherwise a space-error toast appears.
                        switch (type) {
                            case 3:
                                if (VideoApplication.getAvailableSpace() > 200) {
                                    channels.get(position).download_status = 0;
                                    downloadListener.showReady();
                                    cachePresenter.markNotDownloaded(downloadInfos.get(position));
                                    cachePresenter.startDownloadTask(getContext(), channels.get(position));
                                } else {
                                    Toast.makeText(context, context.getString(R.string.cachevideo_cachesizeerror), Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 4:
                                //下载失败重试，重新发布下载请求
                                if (VideoApplication.getAvailableSpace() > 200) {
                                    channels.get(position).download_status = 0;
                                    downloadListener.showReady();
                                    cachePresenter.markNotDownloaded(downloadInfos.get(position));
                                    cachePresenter.startDownloadTask(getContext(), channels.get(position));
                                } else {
                                    Toast.makeText(context, context.getString(R.string.cachevideo_cachesizeerror), Toast.LENGTH_SHORT).show();
                                }
                                break;
                        }
                        // The dialog closes whichever branch ran, including the low-space toast.
                        DialogBuilder.dismiss();
                    }
                });
                DialogBuilder.show();
            } else {
                // Not on mobile data: the same restart happens without asking.
                switch (type) {
                    case 3:
                        if (VideoApplication.getAvailableSpace() > 200) {
                            channels.get(position).download_status = 0;
                            downloadListener.showReady();
                            cachePresenter.markNotDownloaded(downloadInfos.get(position));
                            cachePresenter.startDownloadTask(getContext(), channels.get(position));
                        } else {
                            Toast.makeText(context, context.getString(R.string.cachevideo_cachesizeerror), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 4:
                        //下载失败重试，重新发布下载请求
                        if (VideoApplication.getAvailableSpace() > 200) {
                            channels.get(position).download_status = 0;
                            downloadListener.showReady();
                            cachePresenter.markNotDownloaded(downloadInfos.get(position));
                            cachePresenter.startDownloadTask(getContext(), channels.get(position));
                        } else {
                            Toast.makeText(context, context.getString(R.string.cachevideo_cachesizeerror), Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        } else {
            Toast.makeText(context, context.getString(R.string.cachevideo_networkerror), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes one entry everywhere: the displayed items, the parallel lists, the running download,
     * its record and its files. Playback stops first, so a player is never left on a removed row.
     */
    public void deleteVideo(final int position, final POChannel post, final DownloadInfo downloadInfo) {
        releasePlayer();
        if (isMyCache) {
            // The same position is removed from items, scids, channels and downloadInfos, so later
            // indexOf results still line up with the other lists.
            items.remove(position);
            scids.remove(position);
            channels.remove(position);
            // The download is paused before its record is dropped by flag through
            // removeCacheChannel.
            cachePresenter.pauseDownload(downloadInfo);
            downloadInfos.remove(position);

            cachePresenter.removeCacheChannel(downloadInfo.getFalg());
            File file = new File(downloadInfo.getPath() + File.separator + downloadInfo.getName());
            if (null != file && file.exists()) {
                file.delete();
            }
            // A second path in the same directory, named by the hash code of the file name, is
            // also deleted when it exists.
            file = new File(downloadInfo.getPath() + File.separator + downloadInfo.getName().hashCode());
            if (null != file && file.exists()) {
                file.delete();
            }

            // An entry that is not finished (status other than 2) counts as a cancelled download
            // and is reported with code "2". onComplete sets status 2 on the DownloadInfo, so
            // finished entries are not reported.
            if (downloadInfo.getStatus() != 2) {
                Logger2.errorTagged("sundu", "取消下载");
                // 上报取消下载
                StatsTracker.getInstance().trackDownloadVideo(downloadInfo.source, downloadInfo.channelId, downloadInfo.videoId, downloadInfo.contentId, downloadInfo.impressionId, "2");
            }
        } else {
            items.remove(position);
            channels.remove(position);
            // Auto-cached entries are removed by scid, and their file is found through
            // video_localpath.
            cachePresenter.removeChannel(post.scid);
            File file = new File(post.video_localpath);
            if (null != file && file.exists()) {
                file.delete();
            }
        }

        notifyDataChanged();

        // The empty view appears, and the callback is told, only when the last row is gone.
        if (null != items && items.size() <= 0) {
            showEmptyView();
            callback.onCacheChanged();
        }
        // Refreshes the count and free space, since the delete has changed both.
        updateCacheInfo();
    }


    /**
     * Queries the cached list on a background thread and delivers it on the main thread to
     * setChannels.
     */
    class LoadCacheListTask extends AsyncTask<String, Void, List<POChannel>> {

        @Override
        protected List<POChannel> doInBackground(String... cachevideos) {
            return queryCache(cachevideos);
        }

        protected List<POChannel> queryCache(String... cachevideo) {
            Logger2.errorTagged("sundu", "开始查询");
            List<POChannel> videChannels;
            // In my-cache mode the query also adjusts downloads to the network. On Wi-Fi, saved
            // downloads resume; on mobile data or with no connection, all of them are paused.
            if (isMyCache) {
                if (NetworkListenerRegistry.getInstance(getContext()).isConnected() &&
                        NetworkListenerRegistry.getInstance(getContext()).getNetworkInfo() != null &&
                        NetworkListenerRegistry.getInstance(getContext()).getNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
                    //Wifi下继续下载缓存视频
                    CacheManager.resumeCachedDownloads(getContext());
                } else {
                    //3g/no wifi下暂停缓存视频下载
                    if (getContext() != null) {
                        CacheManager.pauseAllDownloads(getContext());
                    }
                }
                videChannels = cachePresenter.getCacheChannels();
                Logger2.errorTagged("sundu", "查询完成1");
            } else {
                // Auto-cache mode reads its list from VideoDownloadManager and leaves downloads
                // untouched.
                videChannels = VideoDownloadManager.getCachedChannels();
                Logger2.errorTagged("sundu", "查询完成2");
            }
            return videChannels;
        }

        @Override
        protected void onPostExecute(List<POChannel> channels) {
            onListLoaded(channels);
        }

        protected void onListLoaded(List<POChannel> channels) {
            Logger2.errorTagged("sundu", "隐藏加载状态");
            setChannels(channels);
            // Only auto-cache mode reports its count. It passes 1 as allCount and the loaded size
            // as newCount, with 0 for a null list.
            if (!isMyCache) {
                callback.onCountChanged(1, channels == null ? 0 : channels.size());
            }
        }
    }

    @Override
    protected void releasePlayer() {
        super.releasePlayer();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stops playback whenever the fragment becomes invisible to the user.
        if (!isVisibleToUser) {
            releasePlayer();
        }
    }

    /**
     * Stops playback, flags every channel for editing and redraws. With an empty list only
     * isEditMode changes, so the delete-all button stays hidden.
     */
    public void enterEditMode() {
        isEditMode = true;
        releasePlayer();
        if (null != channels && channels.size() > 0) {
            deleteAllButton.setVisibility(View.VISIBLE);
            //标志为编辑模式
            for (int i = 0; i < channels.size(); i++) {
                channels.get(i).VIDEOMODEEDITE = true;
            }
            notifyDataChanged();
        }
    }

    /**
     * Clears every channel's edit flag and hides the delete-all button. It then shows or hides the
     * empty view according to whether channels has entries.
     */
    public void exitEditMode() {
        isEditMode = false;
        deleteAllButton.setVisibility(View.GONE);
        //退出编辑模式
        for (int i = 0; i < channels.size(); i++) {
            channels.get(i).VIDEOMODEEDITE = false;
        }
        notifyDataChanged();
        if (null != items && channels.size() > 0) {
            hideEmptyView();
        } else {
            showEmptyView();
        }
    }

    public void checkAutoDownloadPrompt() {
        // Shows the prompt only in auto-cache mode, and only until the user has closed it. The
        // preference defaults to true.
        if (PreferenceUtils.getBoolean("autodowncachevideo", true)) {
            if (!isMyCache) {
                showAutoDownloadPrompt();
            }
        }
    }

    public void showAutoDownloadPrompt() {
        if (null == getContext()) {
            return;
        }
        promptSettingLayout.setVisibility(View.VISIBLE);
        // Chooses between the cachevideo_cacheclose and cachevideo_cachecopen texts by the
        // "wifi_auto_download" flag in the "setting" preferences.
        if (PreferenceUtils.getBooleanFromPrefs(getContext(), "setting", "wifi_auto_download")) {
            ((TextView) promptSettingLayout.findViewById(R.id.promap_setting_text)).setText(getString(R.string.cachevideo_cacheclose));
        } else {
            ((TextView) promptSettingLayout.findViewById(R.id.promap_setting_text)).setText(getString(R.string.cachevideo_cachecopen));
        }
        promptSettingLayout.clearAnimation();
        // Slides the prompt down by 29 dp over 500 ms. The view's tag records whether the prompt
        // is shown (true) or hidden (false).
        ObjectAnimator animator = ObjectAnimator.ofFloat(promptSettingLayout, "translationY",
                promptSettingLayout.getRotationY(), promptSettingLayout.getRotationY()
                        + ConvertUtils.toPixelsFromDp(getContext(), 29));
        animator.setDuration(500);
        animator.start();
        promptSettingLayout.setTag(true);
    }

    public void hideAutoDownloadPrompt() {
        promptSettingLayout.clearAnimation();
        // Slides the prompt back from 29 dp below the start offset to 10 px above it, over 500 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(promptSettingLayout, "translationY",
                promptSettingLayout.getRotationY() + ConvertUtils.toPixelsFromDp(getContext(), 29), promptSettingLayout.getRotationY()
                        - 10);
        animator.setDuration(500);
        animator.start();
        promptSettingLayout.setTag(false);
    }

    @Override
    public void onClick(View v) {
        // Only the delete-all button uses this fragment as its click listener, so any click here
        // asks for confirmation first.
        showDeleteAllDialog(getContext());
    }

    /**
     * The adapter items are cleared at once on the UI thread; records and files are cleared on a
     * background thread afterwards, and the index-aligned lists then on the UI thread.
     */
    public void deleteAll() {
        releasePlayer();
        //删除全部缓存，包括本地缓存视频文件
        items.clear();
        notifyDataChanged();

        new Thread(new Runnable() {

            @Override
            public void run() {
                // My-cache mode drops every database row with cachevideotype 1 in one call and
                // ignores any failure. It then pauses each download, removes its record, deletes
                // its files and reports unfinished ones as cancelled, just as deleteVideo does for
                // one entry.
                if (isMyCache) {
                    try {
                        DbHelper<POChannel> helper = new DbHelper<POChannel>();
                        HashMap<String, Object> conditions = new HashMap<String, Object>();
                        conditions.put("cachevideotype", 1);
                        helper.remove(POChannel.class, conditions);

                    } catch (Exception e) {

                    }
                    File file;
                    for (int i = 0; i < downloadInfos.size(); i++) {
                        cachePresenter.pauseDownload(downloadInfos.get(i));
                        cachePresenter.removeCacheChannel(downloadInfos.get(i).getFalg());
                        file = new File(downloadInfos.get(i).getPath() + File.separator + downloadInfos.get(i).getName());
                        if (null != file && file.exists()) {
                            file.delete();
                        }
                        file = new File(downloadInfos.get(i).getPath() + File.separator + downloadInfos.get(i).getName().hashCode());
                        if (null != file && file.exists()) {
                            file.delete();
                        }
                        if (downloadInfos.get(i).getStatus() != 2) {
                            Logger2.errorTagged("sundu", "取消下载");
                            // 上报取消下载
                            StatsTracker.getInstance().trackDownloadVideo(downloadInfos.get(i).source,
                                    downloadInfos.get(i).channelId, downloadInfos.get(i).videoId,
                                    downloadInfos.get(i).contentId, downloadInfos.get(i).impressionId,
                                    "2");
                        }
                    }
                } else {
                    // Auto-cache mode removes each channel by scid and deletes its local file.
                    for (int i = 0; i < channels.size(); i++) {
                        if (i < CollectionUtils.size(channels)) {
                            cachePresenter.removeChannel(channels.get(i).scid);
                        }
                        if (!CollectionUtils.isEmpty(channels)) {
                            File file = new File(channels.get(i).video_localpath);
                            if (null != file && file.exists()) {
                                file.delete();
                            }
                        }
                    }
                }
                // Posting to a view runs this clearing on the main thread after the file work, so
                // the parallel lists are emptied together and the refreshed counts reflect the
                // deletions.
                cacheCountText.post(new Runnable() {

                    @Override
                    public void run() {
                        channels.clear();
                        scids.clear();
                        downloadInfos.clear();
                        updateCacheInfo();
                    }
                });
            }
        }).start();
        // This runs right after the thread starts, not after it finishes. items is already empty
        // at this point, so the empty view and onCacheChanged follow at once.
        if (null != items && items.size() <= 0) {
            showEmptyView();
            callback.onCacheChanged();
        }
    }

    /**
     * cachevideo_pause only closes the dialog, while cachevideo_go deletes everything and then
     * closes it. Nothing is shown if the dialog has no content view.
     */
    public void showDeleteAllDialog(Context context) {
        final DialogBuilder DialogBuilder = new DialogBuilder(context, R.style.DimEnabledDialog, R.layout.cachevideo_deleteall_promp).build();
        View contentView = DialogBuilder.getContentView();

        if (null == contentView) {
            return;
        }

        contentView.findViewById(R.id.cachevideo_pause).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogBuilder.dismiss();
            }
        });
        contentView.findViewById(R.id.cachevideo_go).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteAll();
                DialogBuilder.dismiss();
            }
        });
        DialogBuilder.show();
    }

    public void showEmptyView() {
        // Also hides the delete-all button, so the callbacks' GONE check treats an empty list as
        // not being edited.
        if (null != deleteAllButton) {
            deleteAllButton.setVisibility(View.GONE);
        }
        if (null != bgLayout) {
            bgLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideEmptyView() {
        if (null != bgLayout) {
            bgLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Marks the row as downloading (status 1), which onProgress requires before it draws any
     * progress.
     */
    @Override
    public void onStart2(DownloadInfo downloadInfo) {
        Logger2.errorTagged("sundu", "开始下载");
        if (null == downloadInfo || null == scids || null == channels || progressPresenter == null) {
            return;
        }
        int postion = scids.indexOf(downloadInfo.getFalg());
        if (postion >= 0) {
            channels.get(postion).download_status = 1;
        }
        if (deleteAllButton.getVisibility() == View.GONE) {
            progressPresenter.showDownloading(getContext(), getChildViewAt(scids.indexOf(downloadInfo.getFalg())), downloadInfo);
        }
    }

    @Override
    public void onProgress(DownloadInfo downloadInfo, long finished, long max) {
        if (null == downloadInfo || null == scids || null == channels || progressPresenter == null) {
            return;
        }
        int postion = scids.indexOf(downloadInfo.getFalg());
        // Progress is drawn only for a row in status 1 and only while not editing, so late events
        // for a paused row are ignored. The percentage is finished / max * 100, so 512 of 2048
        // gives 25.0.
        if (postion >= 0 && channels.get(postion).download_status == 1) {
            if (deleteAllButton.getVisibility() == View.GONE) {
                progressPresenter.showDownloadingProgress(getContext(), getChildViewAt(postion), downloadInfo, (float) finished * 1.0f / (float) max * 100);
            }
        }
    }

    @Override
    public void onPause2(DownloadInfo downloadInfo) {
        if (null == downloadInfo || null == scids || null == channels || progressPresenter == null) {
            return;
        }
        Logger2.errorTagged("sundu", "暂停下载");
        int postion = scids.indexOf(downloadInfo.getFalg());
        // Status 3 makes the next row click go through retryDownload.
        if (postion >= 0) {
            channels.get(postion).download_status = 3;
        }
        if (deleteAllButton.getVisibility() == View.GONE) {
            progressPresenter.showPaused(getContext(), getChildViewAt(scids.indexOf(downloadInfo.getFalg())), downloadInfo);
        }
    }

    @Override
    public void onComplete(DownloadInfo downloadInfo) {
        if (null == downloadInfo || null == scids || null == channels || progressPresenter == null) {
            return;
        }
        Logger2.errorTagged("sundu", "下载完成");
        int postion = scids.indexOf(downloadInfo.getFalg());
        // Marks the row finished (status 2), which lets playChannel play it in my-cache mode.
        if (postion >= 0) {
            channels.get(postion).download_status = 2;
        }

        // The DownloadInfo also gets status 2, so a later delete does not report the entry as
        // cancelled.
        if (postion >= 0 && null != downloadInfos && downloadInfos.size() > postion) {
            downloadInfos.get(postion).setStatus(2);
        }
        if (deleteAllButton.getVisibility() == View.GONE) {
            progressPresenter.showCacheComplete(getContext(), getChildViewAt(scids.indexOf(downloadInfo.getFalg())), downloadInfo);
            if (null != getChildViewAt(scids.indexOf(downloadInfo.getFalg()))) {
                View holderView = getChildViewAt(scids.indexOf(downloadInfo.getFalg()));
                // The row's player is put into setCustomStateIDLE(true) only when the row view's
                // tag is a PlayItemViewHolder.
                if (null != holderView && null != holderView.getTag() && holderView.getTag() instanceof PlayItemViewHolder) {
                    PlayItemViewHolder holder = (PlayItemViewHolder) getChildViewAt(scids.indexOf(downloadInfo.getFalg())).getTag();
                    if (null != holder && null != holder.videoPlayer) {
                        holder.videoPlayer.setCustomStateIDLE(true);
                    }
                }
            }
        }
        // updateCacheInfo reads resources, so it is skipped once the activity is gone or
        // finishing.
        if(null!=getActivity()&&!getActivity().isFinishing()) {
            updateCacheInfo();
        }
    }

    @Override
    public void onResume2(DownloadInfo downloadInfo) {
        if (null == downloadInfo || null == scids || null == channels || progressPresenter == null) {
            return;
        }
        int postion = scids.indexOf(downloadInfo.getFalg());
        if (postion >= 0) {
            channels.get(postion).download_status = 3;
        }
        if (deleteAllButton.getVisibility() == View.GONE) {
            progressPresenter.showPaused(getContext(), getChildViewAt(scids.indexOf(downloadInfo.getFalg())), downloadInfo);
        }
    }

    @Override
    public void onError(DownloadInfo downloadInfo) {
        if (null == downloadInfo || null == scids || null == channels || progressPresenter == null) {
            return;
        }
        Logger2.errorTagged("sundu", "下载失败");
        int postion = scids.indexOf(downloadInfo.getFalg());
        // Status 4 makes the next row click offer a retry. The failed task is then cancelled
        // through the manager.
        if (postion >= 0) {
            channels.get(postion).download_status = 4;
        }
        if (deleteAllButton.getVisibility() == View.GONE) {
            progressPresenter.showError(getContext(), getChildViewAt(scids.indexOf(downloadInfo.getFalg())), downloadInfo);
        }
        cachePresenter.cancelDownload(downloadInfo);
    }

    /**
     * Only logs that the download was queued; the row is not redrawn.
     */
    @Override
    public void onWaiting(DownloadInfo cacheVideoDownloadInfo) {
        if (null == cacheVideoDownloadInfo || null == scids || null == channels || progressPresenter == null) {
            return;
        }
        Logger2.errorTagged("sundu", "下载任务已添加");
    }

    @Override
    public void onVideoRemoved(String scid) {
        Logger2.errorTagged("sundu", "视频被下架");
        // Maps the scid to its row and reuses handleVideoRemoved. A scid that is not in the list
        // is ignored.
        int postion = scids.indexOf(scid);
        if (postion >= 0 && downloadInfos.size() > postion) {
            handleVideoRemoved(downloadInfos.get(postion));
        }
    }

    /**
     * Marks the video as taken down. isvideoover 1 makes ItemClickListener ignore non-edit clicks,
     * and ext_status -10 is set on both the channel and the displayed item. The row's status view
     * is then hidden, the manager is told through markVideoOffline, and playback stops.
     */
    public void handleVideoRemoved(DownloadInfo downloadInfo) {
        if (null == downloadInfo || null == scids || null == channels || progressPresenter == null) {
            return;
        }
        int postion = scids.indexOf(downloadInfo.getFalg());
        if (postion >= 0) {
            channels.get(postion).isvideoover = 1;
            channels.get(postion).ext_status = -10;
            items.get(postion).ext_status = -10;
        }

        progressPresenter.hideStatus(getContext(), getChildViewAt(scids.indexOf(downloadInfo.getFalg())), downloadInfo);
        //标记视频下线
        CacheManager.markVideoOffline(downloadInfo);
        releasePlayer();
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPlayStart(VideoPlayerBase cacheVideoPlayer, int position) {
        super.onPlayStart(cacheVideoPlayer, position);
        // In my-cache mode, on mobile data or Wi-Fi, each play start triggers a background check
        // of whether the playing video has been taken down.
        if (isMyCache && null != NetworkListenerRegistry.getInstance(getContext()).getNetworkInfo() && (NetworkListenerRegistry.getInstance(getContext()).getNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE
                || NetworkListenerRegistry.getInstance(getContext()).getNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI)) {
            Logger2.errorTagged("sundu", "播放开始");
            if (position >= 0 && null != scids && scids.size() > position) {
                Logger2.errorTagged("sundu", "第" + (position + 1) + "个视频");
                new CheckRemovedTask().execute(scids.get(position));
            }
        }

    }

    /**
     * 加载缓存列表
     */
    public void loadCacheList() {
        // Each call starts a new task, whose result replaces the lists through setChannels.
        new LoadCacheListTask().execute();
    }


    /**
     * Asks ChannelAvailability about a scid in the background, and a true answer is handled as the
     * video having been removed. An exception during the check counts as false, and any exception
     * while handling the result is swallowed.
     */
    private class CheckRemovedTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Holds the scid being checked, so the result handler can find the row again.
         */
        private String videoUrl = "";

        @Override
        protected Boolean doInBackground(String... params) {
            return checkRemoved(params);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            handleResult(aBoolean);
        }

        protected Boolean checkRemoved(String... params) {
            Boolean isRemoved = false;
            try {
                videoUrl = params[0];
                isRemoved = ChannelAvailability.isChannelAvailable(params[0]);
            } catch (Exception e) {

            }
            return isRemoved;
        }

        protected void handleResult(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            try {
                if (null != aBoolean) {
                    if (aBoolean) {
                        Logger2.errorTagged("sundu", "视频被下架");
                        int postion = scids.indexOf(videoUrl);
                        if (downloadInfos.size() > postion) {
                            handleVideoRemoved(downloadInfos.get(postion));
                        }
                    } else {
                        Logger2.errorTagged("sundu", "视频没有下架");
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * 缓存项点击事件回调
     */
    public class ItemClickListener implements OnClickListener {

        /**
         * Row index into channels and downloadInfos; it must be set before a click arrives.
         */
        public int position;
        /**
         * The row's status view. It is updated directly when pausing and is passed to
         * retryDownload.
         */
        public CacheStatusHolder downloadListener;

        @Override
        public void onClick(View view) {
            try {
                // In edit mode a click deletes the row. Otherwise, for a video not taken down,
                // status 0 or 1 pauses the download, showing 0 progress and setting status 3,
                // while status 3 or 4 goes through retryDownload. Status 2 does nothing here.
                // Exceptions, such as a stale position, are printed instead of thrown.
                if (channels.get(position).VIDEOMODEEDITE) {
                    deleteVideo(position, channels.get(position), downloadInfos.get(position));
                } else if (channels.get(position).isvideoover == 0) {
                    switch (channels.get(position).download_status) {
                        case 0:
                            //第一次创建下载，点击后直接暂停即可
                            downloadListener.showPausedProgress(0);
                            cachePresenter.pauseDownload(downloadInfos.get(position));
                            channels.get(position).download_status = 3;
                            break;
                        case 1:
                            downloadListener.showPausedProgress(0);//显示0进度
                            cachePresenter.pauseDownload(downloadInfos.get(position));
                            channels.get(position).download_status = 3;
                            break;
                        case 4:
                            retryDownload(getContext(), 4, downloadListener, position);
                            break;
                        case 3:
                            retryDownload(getContext(), 3, downloadListener, position);
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 缓存列表回调接口
     */
    public interface CacheCallback {
        /**
         * Called when a delete leaves the list empty.
         */
        public void onCacheChanged();

        /**
         * In this fragment only auto-cache loads call it, with allCount 1 and newCount equal to
         * the number of channels loaded.
         */
        public void onCountChanged(int allCount, int newCount);
    }
}
