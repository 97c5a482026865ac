package com.yixia.videoeditor.category.ui.singlelist.render;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.category.holder.AdTypeBHolder;
import com.yixia.videoeditor.category.ui.CategoryFeedUtils;
import com.yixia.videoeditor.category.ui.singlelist.ListTypeRender;
import com.yixia.videoeditor.category.ui.singlelist.SingleListCallBack;
import com.yixia.videoeditor.category.ui.singlelist.holder.ChannelPlayHolder;
import com.yixia.videoeditor.category.ui.singlelist.holder.DebugInfoHolder;
import com.yixia.videoeditor.category.ui.singlelist.callback.ItemMarker;
import com.yixia.videoeditor.category.ui.singlelist.callback.ItemStateProvider;
import com.yixia.videoeditor.category.ui.singlelist.callback.ListItemProvider;
import com.yixia.videoeditor.category.ui.singlelist.callback.RenderDataProvider;
import com.yixia.videoeditor.commom.utils.ConvertUtils;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.POFeed;
import com.yixia.videoeditor.ui.home.ads.SdkADUtil;
import com.yixia.videoeditor.ui.view.NotLikeDialog.OnNotLikeSelectedListener;
import com.yixia.videoeditor.videoplay.ChannelClickListener;
import com.yixia.videoeditor.videoplay.LikeClickListener;
import com.yixia.videoeditor.videoplay.MoreMenuClickListener;
import com.yixia.videoeditor.videoplay.callback.PlayerEventListener;
import com.yixia.videoeditor.videoplay.controller.MPVideoPlayerControllerStandard;
import com.yixia.videoeditor.videoplay.controller.PlayerController;
import com.yixia.videoeditor.videoplay.holder.BottomBarHolder;
import com.yixia.videoeditor.videoplay.utils.FeedViewHelper;
import com.yixia.videoeditor.videoplay.videoplayer.MPVideoPlayer;
import com.yixia.videoeditor.videoplay.videoplayer.VideoPlayerBase;
import com.yixia.widget.ripple.RippleUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SingleChannelVideoRenderB extends ListTypeRender {
    private OnNotLikeSelectedListener playerOptions;
    protected ItemStateProvider singleListManager;
    /**
     * 播放器
     **/
    protected ChannelPlayHolder videoHolder;
    private BottomBarHolder itemHolder;
    /**
     * MP底部栏点赞
     */
    protected LikeClickListener channelBinder;
    protected MoreMenuClickListener channelClickListener;
    protected ChannelClickListener sdkAdBinder;
    private View rippleHolder;
    private ExecutorService threadPool;
    private WindowManager windowManager;
    private int screenWidth;
    private int videoHeight;
    private boolean showDebugInfo;
    private DebugInfoHolder debugHolder;

    public SingleChannelVideoRenderB(Context context, int layoutId,
                                     int position, ListAdapter adapter, SingleListCallBack callback) {
        super(context, layoutId, position, adapter, callback);
        ItemMarker itemMarker = getListManager();
        // Only a list manager that is a RenderDataProvider is kept. Otherwise singleListManager
        // stays null, and the item gets no player callback, more-menu binding or click listeners.
        if (itemMarker != null && itemMarker instanceof RenderDataProvider) {
            singleListManager = (ItemStateProvider) itemMarker;
        }
        if (singleListManager != null) {
            showDebugInfo = singleListManager.isEnabled2();
            // This cast assumes that an ItemStateProvider here is also a ListItemProvider. If it
            // is not, the constructor throws ClassCastException.
            playerOptions = ((ListItemProvider) singleListManager).getOptionsDialog();
        }
        // One cached pool is made per render instance. Each like-state lookup in fitDatas runs on
        // it, so rebinding quickly can start several lookups at once.
        threadPool = Executors.newCachedThreadPool();
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        // Height of a 16:9 video at full screen width, e.g. a width of 1080 gives 1080 * 9 / 16 =
        // 607. fitDatas uses it to place the avatar near the bottom of the video.
        videoHeight = screenWidth * 9 / 16;
    }

    @Override
    public View getConvertView() {
        // The layout ignores the layoutId passed to the constructor. All holders must be built
        // here before super.getConvertView(), because fitDatas and fitEvents read them with no
        // null checks.
        convertView = View.inflate(context, R.layout.categorynew_videolist_btest_item, null);
        initPlayViewHolder();
        itemHolder = new BottomBarHolder(convertView);
        adHolder = new AdTypeBHolder(convertView);
        debugHolder = new DebugInfoHolder(convertView);
        return super.getConvertView();
    }

    @Override
    public Context getContext() {
        return context;
    }

    public Resources getResources() {
        return context.getResources();
    }

    private View headerIconBg;
    private SimpleDraweeView headerIcon;
    private ImageView sinaVIcon;

    /**
     * 添加播放器组件
     */
    public void initPlayViewHolder() {
        // The holder is always set as the view tag, even when the layout has no videoplayer.
        // Still, fitDatas calls videoPlayer methods directly, so a layout without one fails when
        // data is bound.
        videoHolder = new ChannelPlayHolder(convertView);
        videoHolder.videoPlayer = (MPVideoPlayer) convertView
                .findViewById(R.id.videoplayer);
        if (videoHolder.videoPlayer != null) {
            videoHolder.initVideoPlayer();

            MPVideoPlayerControllerStandard controller = new MPVideoPlayerControllerStandard(context);

            videoHolder.setController((PlayerController) controller);
        }

        rippleHolder = convertView.findViewById(R.id.list_ripple_holder);
        headerIconBg = convertView.findViewById(R.id.user_header_icon_bg);
        headerIcon = (SimpleDraweeView) convertView.findViewById(R.id.user_header_icon);
        sinaVIcon = (ImageView) convertView.findViewById(R.id.sina_v);

        videoHolder.content.setEllipsize(TextUtils.TruncateAt.END);
        videoHolder.content.setMaxLines(2);
        convertView.setTag(videoHolder);
    }

    public void checkNotNullAndSetListener(View view, View.OnClickListener l) {
        if (view != null) {
            view.setOnClickListener(l);
        }
    }

    @Override
    public void fitDatas(int position) {
        // channelBinder, sdkAdBinder and channelClickListener are created only in fitEvents.
        // fitEvents must run first and must find a non-null singleListManager, or the bind calls
        // below throw NullPointerException.
        super.fitDatas(position);
        RippleUtils.addRipple(rippleHolder);
        RippleUtils.addRipple(adHolder.categoryVideoadBottom);
        final POFeed item = (POFeed) adapter.getItem(position);
        final POChannel channel = getItemChannel(position);
        videoHolder.bindChannel(channel, position);
        if (singleListManager != null) {
            // The avatar hides while the video plays and shows again when it stops, so it never
            // covers the playing video. Play start is also passed on to the list manager.
            videoHolder.videoPlayer.setVideoPlayerListActionCallBack(new PlayerEventListener() {
                @Override
                public void onPlayStart(VideoPlayerBase mediaPlayer, int position) {
                    headerIconBg.setVisibility(View.GONE);
                    singleListManager.getPlayInfo().onPlayStart(mediaPlayer, position);
                }

                @Override
                public void onPlayStop(VideoPlayerBase mediaPlayer, int position) {
                    headerIconBg.setVisibility(View.VISIBLE);
                }
            });
            channelClickListener
                    .bind(channel, videoHolder, position,
                            singleListManager.getPlayCallback());
        }
        // Each clickable view carries its list position as its tag. The shared item click listener
        // uses the tag to tell which row was tapped, so tags must be reset on every bind.
        itemHolder.commentLayout.setTag(position);

        headerIconBg.setTag(position);
        adHolder.videoDesc.setTag(position);
        adHolder.categoryVideoadBottom.setTag(position);
        rippleHolder.setTag(position);
        videoHolder.playItem.setTag(position);
        videoHolder.content.setTag(position);
        itemHolder.bottomLayout.setTag(position);
        headerIcon.setTag(position);
        itemHolder.nickname.setTag(position);
        videoHolder.videoDes.setTag(position);
        videoHolder.coverView.setTag(position);

        videoHolder.bindFeed(item);

        channelBinder.bind(itemHolder, channel, videoHolder, true);
        sdkAdBinder.bind(itemHolder, channel, videoHolder);
        // Sets the avatar's first state to match the current player, because a recycled row may be
        // bound while its player is still active.
        if (videoHolder.videoPlayer.isIdle()) {
            headerIconBg.setVisibility(View.VISIBLE);
        } else {
            headerIconBg.setVisibility(View.GONE);
        }
        RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) headerIconBg.getLayoutParams());
        // Puts the avatar 34dp above the bottom of the video and 10dp from the left. It depends on
        // videoHeight from the constructor, so it tracks the screen width, not the measured view.
        layoutParams.setMargins(
                ConvertUtils.dpIntToPx(10),
                videoHeight - ConvertUtils.dpIntToPx(34),
                0, 0);
        videoHolder.content.setTextSize(17);
        // item.type must not be null or this throws. Channel rows need a non-null channel. Other
        // types fall through to the ad branch or leave the visibility from the previous bind.
        if (item.type.equals("channel") && channel != null) {
            if (showDebugInfo) {
                debugHolder.videoInfoLayout.setVisibility(View.VISIBLE);
                debugHolder.idText.setText("vid:" + channel.debugId);
                debugHolder.tagsText.setText("tag_id:" + channel.debugTags);
            } else {
                debugHolder.videoInfoLayout.setVisibility(View.GONE);
            }
            videoHolder.playItem.setVisibility(View.VISIBLE);
            videoHolder.videoDes.setVisibility(View.VISIBLE);
            adHolder.categoryVideoadBottom.setVisibility(View.GONE);
            itemHolder.bottomLayout.setVisibility(View.VISIBLE);
            videoHolder.content.setVisibility(View.GONE);

            videoHolder.content.setTextColor(getResources().getColor(R.color.color_23232b));
            FeedViewHelper.bindCountText(getContext(),
                    itemHolder.commentCount, channel.comment_count);

            // 在后台查询点赞状态，结果交给主线程更新图标
            threadPool.execute(new Runnable() {

                @Override
                public void run() {
                    boolean liked = FeedViewHelper.isLiked(
                            getContext(), channel);
                    Message message = Message.obtain();
                    message.obj = liked;
                    likeHandler.sendMessage(message);
                }
            });


            // The verified badge is updated only while the player is idle. This reads
            // item.channel, not the channel returned by getItemChannel.
            if (videoHolder.videoPlayer.isIdle()) {
                FeedViewHelper.setVerifiedBadgeBigFlagged(sinaVIcon, item.channel.talentV, item.channel.user_v);
            }

            FeedViewHelper.bindChannelNick(getContext(),
                    itemHolder.nickname,
                    channel);
            FeedViewHelper.loadAvatarPlain(channel.icon, headerIcon);
        } else if (item.isOwnnerSdkAD() && item.isVideo) {
            // 视频广告
            videoHolder.playItem.setVisibility(View.VISIBLE);
            if (item.isVideo) {
                videoHolder.playItem.setVisibility(View.VISIBLE);
                videoHolder.videoDes.setVisibility(View.GONE);
                itemHolder.bottomLayout.setVisibility(View.GONE);
                adHolder.categoryVideoadBottom.setVisibility(View.VISIBLE);
                adHolder.isadIcon.setVisibility(View.VISIBLE);
                // 设置头像

                if (item != null && item.user != null
                        && StringUtils.isNotEmpty(item.user.icon)) {
                    ImageLoader.displayImageFromPath(
                            headerIcon, item.user.icon);
                } else {
                    Uri uri = ImageLoader.resourceUri(R.drawable.head_ad);
                    ImageLoader.displayImage(headerIcon, uri);

                }
                CategoryFeedUtils.bindFeedInfo(item,
                        adHolder.isadIcon,
                        adHolder.adTypeBTv,
                        adHolder.videoDesc,
                        VideoApplication.getInstance());
                // Ad exposure is reported each time this row is bound, including when a recycled
                // view scrolls back into sight.
                if (item.isOwnnerSdkAD() && item.poIdea != null) {
                    SdkADUtil.reportIdeaExposure(item.poIdea);
                }
            }
        }
        videoHolder.videoPlayer.setAbTestVisibleViews(0);
    }

    /**
     * Created at field init, so the Handler binds to the looper of the thread that builds the
     * render. It only updates the like icon. A result from an older bind can still arrive after
     * the row is rebound.
     */
    Handler likeHandler = new Handler() {
        @Override
        public void handleMessage(Message v) {
            super.handleMessage(v);
            // Ignores empty messages. obj holds a Boolean from the background lookup, which is
            // unboxed here.
            if (v == null || v.obj == null)
                return;
            if ((boolean) v.obj) {
                itemHolder.goodCountIcon.setImageResource(R.drawable.feed_like_checked);
            } else {
                itemHolder.goodCountIcon.setImageResource(R.drawable.feed_bottom_like_selector);
            }

        }

    ;
    };
    private AdTypeBHolder adHolder;

    @Override
    public void fitEvents(int position) {
        super.fitEvents(position);
        if (singleListManager != null) {
            // All listeners are built only when a list manager exists. Without one, these views
            // keep no click handling from this class.
            View.OnClickListener singleListenerListener = singleListManager.getClickListener();
            adHolder.categoryVideoadBottom.setOnClickListener(singleListenerListener);
            headerIconBg.setOnClickListener(singleListenerListener);
            itemHolder.nickname.setOnClickListener(singleListenerListener);
            itemHolder.commentLayout.setOnClickListener(singleListenerListener);
            channelClickListener = new MoreMenuClickListener(getContext(),
                    true);
            channelClickListener.setDismissListener(playerOptions);
            channelBinder = new LikeClickListener(getContext());
            sdkAdBinder = new ChannelClickListener(getContext());
            checkNotNullAndSetListener(itemHolder.cacheLayout, sdkAdBinder);
            itemHolder.moreLayout.setOnClickListener(channelClickListener);
            itemHolder.goodCountLayout.setOnClickListener(channelBinder);
            videoHolder.content.setOnClickListener(singleListenerListener);
            // The title, channel info and bottom bar lose their listeners and are set not
            // clickable, so touches on them reach the parent row. This undoes the title listener
            // set just above.
            checkNotNullAndSetListener(videoHolder.content,
                    null);
            checkNotNullAndSetListener(videoHolder.videoDes,
                    null);
            checkNotNullAndSetListener(itemHolder.bottomLayout,
                    null);
            videoHolder.content.setClickable(false);
            videoHolder.videoDes.setClickable(false);
            itemHolder.bottomLayout.setClickable(false);
            rippleHolder.setOnClickListener(singleListManager.getClickListener());
            if (adHolder != null) {
                adHolder.videoDesc.setOnClickListener(
                        singleListenerListener);
            }
            if (adHolder != null) {
                adHolder.videoDesc.setOnClickListener(
                        singleListenerListener);

            }

        }
    }

}
