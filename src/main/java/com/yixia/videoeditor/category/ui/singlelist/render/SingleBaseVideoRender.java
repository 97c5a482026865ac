/*
 * Binds one single-column video row of a list. It builds the view holders from the row view, hooks
 * up click and player listeners in fitEvents, and fills text, counts, tags and the player in
 * fitDatas. The list manager, reached as a RenderDataProvider, supplies the shared click listener,
 * the player event listener and the play callback; without one, no listeners are set. fitDatas
 * binds only the bottom-bar listeners that fitEvents created, and both read the holders that
 * initPlayViewHolder makes.
 */
package com.yixia.videoeditor.category.ui.singlelist.render;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.category.ui.CategoryFeedUtils;
import com.yixia.videoeditor.category.ui.singlelist.ListTypeRender;
import com.yixia.videoeditor.category.ui.singlelist.SingleListCallBack;
import com.yixia.videoeditor.category.ui.singlelist.callback.ItemMarker;
import com.yixia.videoeditor.category.ui.singlelist.callback.ListItemProvider;
import com.yixia.videoeditor.category.ui.singlelist.callback.RenderDataProvider;
import com.yixia.videoeditor.category.ui.singlelist.holder.ChannelPlayHolder;
import com.yixia.videoeditor.commom.utils.DateUtils;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.POFeed;
import com.yixia.videoeditor.ui.home.ads.SdkADUtil;
import com.yixia.videoeditor.videoplay.ChannelClickListener;
import com.yixia.videoeditor.videoplay.LikeClickListener;
import com.yixia.videoeditor.videoplay.MoreMenuClickListener;
import com.yixia.videoeditor.videoplay.callback.PlayerEventListener;
import com.yixia.videoeditor.videoplay.controller.MPVideoPlayerControllerStandard;
import com.yixia.videoeditor.videoplay.holder.BottomBarHolder;
import com.yixia.videoeditor.videoplay.holder.HeaderHolder;
import com.yixia.videoeditor.videoplay.utils.FeedViewHelper;
import com.yixia.videoeditor.videoplay.videoplayer.MPVideoPlayer;

/**
 * Base of the single-column video rows: a header (avatar, nickname, time), the player with its
 * label, the title and description, and an optional bottom bar (like, comment, more, cache).
 * A subclass inflates its layout in getConvertView, calls initPlayViewHolder, then returns
 * super.getConvertView(). Clicks go to the list manager's click listener, which tells rows apart
 * by the position tags set in fitDatas.
 */
public class SingleBaseVideoRender extends ListTypeRender {

    /** Whether the row has the like/comment/more bar; subclasses clear it in their constructor. */
    protected boolean hasBottomBar = true;

    /** The list manager when it supplies the row callbacks, else null. */
    protected RenderDataProvider dataProvider;

    /** Player, title and description; also the row view's tag. */
    protected ChannelPlayHolder holder;
    /** Player container and the label shown over the video. */
    protected PlayerHolder playerHolder;
    /** Header with avatar, nickname, time and relation button. */
    protected HeaderHolder infoHolder;
    /** Like, comment, more and cache bar; null when hasBottomBar is false. */
    protected BottomBarHolder bottomHolder;

    protected LikeClickListener likeListener;
    protected MoreMenuClickListener moreListener;
    protected ChannelClickListener cacheListener;

    public SingleBaseVideoRender(Context context, int viewType, int position, ListAdapter adapter,
            SingleListCallBack listCallBack) {
        super(context, viewType, position, adapter, listCallBack);
        // getListManager comes from ListTypeRender; a manager that is not a RenderDataProvider
        // leaves dataProvider null, and the row then gets no click handling.
        ItemMarker manager = getListManager();
        if (manager instanceof RenderDataProvider) {
            dataProvider = (RenderDataProvider) manager;
        }
    }

    /**
     * Builds the holders from the inflated convertView and gives the player its controller.
     */
    public void initPlayViewHolder() {
        // convertView must already be inflated by the subclass; hasBottomBar is read here, so a
        // subclass has to clear it before this call.
        holder = new ChannelPlayHolder(convertView);
        // videoPlayer is assigned after the holder's constructor, so initVideoPlayer and
        // setController run only when the view is found; a layout without R.id.videoplayer keeps a
        // holder with no player.
        holder.videoPlayer = (MPVideoPlayer) convertView.findViewById(R.id.videoplayer);
        if (holder.videoPlayer != null) {
            holder.initVideoPlayer();
            holder.setController(new MPVideoPlayerControllerStandard(context));
        }
        playerHolder = new PlayerHolder(convertView);
        infoHolder = new HeaderHolder(convertView);
        if (hasBottomBar) {
            bottomHolder = new BottomBarHolder(convertView);
        }
        // This tag is how the list finds the row's player; the other holders cannot be reached
        // from the view.
        convertView.setTag(holder);
    }

    public Resources getResources() {
        return context.getResources();
    }

    public void checkNotNullAndSetListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /** Shows or hides a view the layout may lack. */
    protected static void showView(View view, boolean show) {
        if (view != null) {
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    protected static void setTagIfPresent(View view, int position) {
        if (view != null) {
            view.setTag(Integer.valueOf(position));
        }
    }

    /** Tags each view the layout has with the position, as fitDatas does with the row's own. */
    protected static void setTagsIfPresent(int position, View... views) {
        for (View view : views) {
            setTagIfPresent(view, position);
        }
    }

    /** Gives the list manager's click listener (if there is a list manager) to each view present. */
    protected void setClickListenerIfPresent(View... views) {
        // Without a list manager, the views keep whatever listeners they already had.
        if (dataProvider == null) {
            return;
        }
        View.OnClickListener listener = dataProvider.getClickListener();
        for (View view : views) {
            checkNotNullAndSetListener(view, listener);
        }
    }

    /**
     * Own-SDK video ads show the ad bar instead of the header and bottom bar: its title, the
     * poster's avatar (the ad head when there is none), the feed's label, stamp and description;
     * the ad's exposure is reported. Other items hide the bar. Returns whether item is such an ad.
     */
    protected boolean bindVideoAdBar(Object item, View adBar, TextView title, SimpleDraweeView avatar,
            TextView adIcon, TextView label, TextView desc) {
        POFeed feed = item instanceof POFeed ? (POFeed) item : null;
        // Only a feed that is both an own-SDK ad and a video counts; an own-SDK non-video ad, a
        // plain feed or a non-feed item hides the ad bar.
        boolean videoAd = feed != null && feed.isOwnnerSdkAD() && feed.isVideo;
        // infoHolder is read here, so this must run after initPlayViewHolder; every non-ad row
        // shows the header and bottom bar again, undoing an earlier ad binding of the recycled
        // view.
        showView(infoHolder.topLayout, !videoAd);
        if (bottomHolder != null) {
            showView(bottomHolder.bottomLayout, !videoAd);
        }
        showView(adBar, videoAd);
        if (!videoAd) {
            return false;
        }
        if (title != null) {
            title.setText(StringUtils.isNotEmpty(feed.title) ? feed.title : "");
        }
        if (avatar != null) {
            if (feed.user != null && StringUtils.isNotEmpty(feed.user.icon)) {
                ImageLoader.displayImageFromPath(avatar, feed.user.icon);
            } else {
                ImageLoader.displayImage(avatar, ImageLoader.resourceUri(R.drawable.head_ad));
            }
        }
        // The feed info is filled only when all three views are given; missing any one of them
        // skips it.
        if (adIcon != null && label != null && desc != null) {
            CategoryFeedUtils.bindFeedInfo(feed, adIcon, label, desc, context);
        }
        if (feed.poIdea != null) {
            // Runs on every binding of the row, so a row bound again, for instance after scrolling
            // back, reports its exposure again.
            SdkADUtil.reportIdeaExposure(feed.poIdea);
        }
        return true;
    }

    @Override
    public void fitEvents(int position) {
        super.fitEvents(position);
        if (dataProvider == null) {
            return;
        }
        // One listener serves all these views; the position tags that fitDatas sets tell the rows
        // apart.
        View.OnClickListener clickListener = dataProvider.getClickListener();
        checkNotNullAndSetListener(holder.content, clickListener);
        checkNotNullAndSetListener(holder.videoDes, clickListener);
        checkNotNullAndSetListener(infoHolder.topLayout, clickListener);
        checkNotNullAndSetListener(infoHolder.userHeaderIcon, clickListener);
        checkNotNullAndSetListener(infoHolder.nickname, clickListener);
        if (holder.videoPlayer != null) {
            // dataProvider cannot be null here because of the early return above, which
            // getPlayerEventListener relies on.
            holder.videoPlayer.setVideoPlayerListActionCallBack(getPlayerEventListener());
        }
        if (bottomHolder != null) {
            checkNotNullAndSetListener(bottomHolder.bottomLayout, clickListener);
            checkNotNullAndSetListener(bottomHolder.commentLayout, clickListener);
            checkNotNullAndSetListener(bottomHolder.nickname, clickListener);
            // New listeners are made on every call and bound to the row's channel later in
            // fitDatas; if this part never ran, they stay null.
            likeListener = new LikeClickListener(context);
            checkNotNullAndSetListener(bottomHolder.goodCountLayout, likeListener);
            moreListener = new MoreMenuClickListener(context, false);
            if (dataProvider instanceof ListItemProvider) {
                // The options dialog of a ListItemProvider becomes the more menu's dismiss
                // listener; other providers set none.
                moreListener.setDismissListener(((ListItemProvider) dataProvider).getOptionsDialog());
            }
            checkNotNullAndSetListener(bottomHolder.moreLayout, moreListener);
            cacheListener = new ChannelClickListener(context);
            checkNotNullAndSetListener(bottomHolder.cacheLayout, cacheListener);
        }
    }

    @Override
    public void fitDatas(int position) {
        super.fitDatas(position);
        // item is the raw adapter entry, which may or may not be a POFeed; channel is what
        // getItemChannel derives for the same position, and it may be null.
        Object item = adapter.getItem(position);
        POChannel channel = getItemChannel(position);

        // Tags are set before the null check below, so every row's clickable views carry their
        // current position even when there is no channel.
        setTagIfPresent(holder.content, position);
        setTagIfPresent(holder.videoDes, position);
        setTagIfPresent(infoHolder.topLayout, position);
        setTagIfPresent(infoHolder.userHeaderIcon, position);
        setTagIfPresent(infoHolder.nickname, position);

        if (item instanceof POFeed) {
            holder.bindFeed((POFeed) item);
        }
        // The label is updated before the channel check, so a row without a channel still shows or
        // hides its label correctly.
        bindLabel(item);
        if (channel == null) {
            // Without a channel, the player, counts, time and bottom bar keep what the recycled
            // view last showed.
            return;
        }
        holder.bindChannel(channel, position);

        FeedViewHelper.bindChannelMeta(context, holder, channel);
        if (holder.time != null) {
            holder.time.setText(DateUtils.formatTimeAgo(channel.ext_finish_time, context));
        }
        if (infoHolder.topLayout != null) {
            // Header fields are filled only when the layout has a header.
            FeedViewHelper.bindPlayerChannelInfo(context, infoHolder, channel, false);
        }
        if (bottomHolder != null) {
            bindBottomBar(channel, position);
        }
    }

    /**
     * The label over the video shows the feed's corner icon (collection, activity, reward,
     * topic); rows that are not feeds have none.
     */
    private void bindLabel(Object item) {
        if (playerHolder.labelView == null) {
            return;
        }
        // A sign of 0 or below hides the label; a positive sign picks the corner icon through
        // FeedViewHelper.
        if (item instanceof POFeed && ((POFeed) item).sign > 0) {
            playerHolder.labelView.setVisibility(View.VISIBLE);
            FeedViewHelper.setCornerIcon(playerHolder.labelView, ((POFeed) item).sign);
        } else {
            playerHolder.labelView.setVisibility(View.GONE);
        }
    }

    private void bindBottomBar(POChannel channel, int position) {
        setTagIfPresent(bottomHolder.bottomLayout, position);
        setTagIfPresent(bottomHolder.commentLayout, position);
        setTagIfPresent(bottomHolder.nickname, position);
        FeedViewHelper.bindCountText(context, bottomHolder.commentCount, channel.comment_count);
        FeedViewHelper.bindCountText(context, bottomHolder.goodCount, channel.like_count);
        // The like state needs both the count and its icon; a layout lacking either one skips it.
        if (bottomHolder.goodCount != null && bottomHolder.goodCountIcon != null) {
            bindLikeIcon(channel);
        }
        FeedViewHelper.bindChannelNick(context, bottomHolder.nickname, channel);
        // These three listeners stay null until fitEvents has run with a list manager; until then,
        // this method only fills counts and tags.
        if (likeListener != null) {
            likeListener.bind(bottomHolder, channel, holder, true);
        }
        if (moreListener != null) {
            // moreListener exists only when dataProvider was non-null in fitEvents, so
            // dataProvider cannot be null at this call.
            moreListener.bind(channel, holder, position, dataProvider.getPlayCallback());
        }
        if (cacheListener != null) {
            cacheListener.bind(bottomHolder, channel, holder);
        }
    }

    /**
     * What the row's player reports its start and stop to: the list manager's listener.
     */
    protected PlayerEventListener getPlayerEventListener() {
        // dataProvider is not checked here; in this class the method is called only from
        // fitEvents, after its null check.
        return dataProvider.getPlayInfo();
    }

    /**
     * Shows whether the signed-in user (or, signed out, this device) likes the channel.
     */
    protected void bindLikeIcon(POChannel channel) {
        FeedViewHelper.bindLikeStateSimple(context, bottomHolder.goodCount, bottomHolder.goodCountIcon, channel);
    }

    /**
     * The player's container and the corner label drawn over the video.
     */
    public static class PlayerHolder {
        public View playerLayout;
        public ImageView labelView;

        public PlayerHolder(View view) {
            // Both stay null when the layout lacks the ids; bindLabel checks labelView for that
            // case.
            playerLayout = view.findViewById(R.id.play_item);
            labelView = (ImageView) view.findViewById(R.id.ico_video_recommend);
        }
    }
}
