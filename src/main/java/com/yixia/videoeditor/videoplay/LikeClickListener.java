/*
 * Toggles the like state of a bound channel. When VideoApplication.J() is true, the work goes to
 * FeedUtils.goodAction, and a failure comes back through onVideoMarkResult. Otherwise the like is
 * kept locally in LikeMark, where selfmark 6 means liked and 0 not liked. The local path also
 * changes like_count, records statistics, and animates and re-renders the bottom-bar icon through
 * FeedViewHelper. bind or bindWithHot supply the channel, holder and source flags, and fromHot
 * takes priority over fromHome when a renderer is chosen.
 */
package com.yixia.videoeditor.videoplay;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.analytics.StatisticsCollection;
import com.yixia.videoeditor.base.common.helper.DeepLinkHandler;
import com.yixia.videoeditor.base.common.helper.LoginHelper;
import com.yixia.videoeditor.commom.utils.LikeMark;
import com.yixia.videoeditor.guide.GuideHelper;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.POGlobal;
import com.yixia.videoeditor.share.utils.FeedUtils;
import com.yixia.videoeditor.ui.view.AlertDialog2;
import com.yixia.videoeditor.videoplay.holder.BottomBarHolder;
import com.yixia.videoeditor.videoplay.holder.PlayItemViewHolder;
import com.yixia.videoeditor.videoplay.utils.FeedViewHelper;

/**
 * 点赞按钮响应
 */
public class LikeClickListener implements View.OnClickListener, FeedUtils.VideoMarkCallback {
    private Context context;
    protected POChannel channel;
    private BottomBarHolder detailView;
    private PlayItemViewHolder callback;

    /**
     * bind leaves fromHot unchanged, so a true value set earlier through bindWithHot stays in
     * force until bindWithHot is called again.
     */
    private boolean fromHome = false;
    private boolean fromHot = false;

    public LikeClickListener(Context context) {
        this.context = context;
    }

    public void bind(BottomBarHolder detailView, POChannel channel, PlayItemViewHolder callback, boolean fromHome) {
        this.detailView = detailView;
        this.channel = channel;
        this.callback = callback;
        this.fromHome = fromHome;
    }

    public void bindWithHot(BottomBarHolder detailView, POChannel channel, PlayItemViewHolder callback, boolean fromHome, boolean fromHot) {
        this.detailView = detailView;
        this.channel = channel;
        this.callback = callback;
        this.fromHome = fromHome;
        this.fromHot = fromHot;
    }

    /**
     * Shown when the local like limit is reached; the login button dismisses the dialog before
     * calling LoginHelper.checkLogin.
     */
    private void showLoginDialog() {
        new AlertDialog2.AlertDialogBuilder(context).setTitle(context.getString(R.string.hint))
                .setMessage(context.getString(R.string.like_more_20))
                .setNegativeButton(context.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(context.getString(R.string.login), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LoginHelper.checkLogin(context);
            }
        }).create().show();
    }

    @Override
    public void onClick(View v) {
        FeedUtils feedUtils = new FeedUtils(context);
        // The callback is registered before goodAction so that the outcome of this action reaches
        // onVideoMarkResult.
        feedUtils.setCallbackVideoMarkResult(LikeClickListener.this);
        if (VideoApplication.J()) {
            // With no bound detailView, null is passed for both the count view and the icon.
            feedUtils.goodAction(context, detailView != null ? detailView.goodCount : null,
                    detailView != null ? detailView.goodCountIcon : null, channel, fromHome, fromHot);
            DeepLinkHandler.initialize(context);
        } else {
            // Local path: with no channel bound, the click does nothing.
            if (channel != null) {
                LikeMark likeMark = new LikeMark();
                // Re-syncs with the store: a channel LikeMark already records as liked gets
                // selfmark 6 here, so a click on it takes the unlike branch even if selfmark
                // arrived as 0.
                if (likeMark.isLiked("", channel.scid)) {
                    channel.selfmark = 6;
                }
                // Only 0 counts as not liked; any other value, 6 for example, goes to the unlike
                // branch.
                if (channel.selfmark == 0) {
                    if (!likeMark.isUnderLikeLimit("")) {
                        //超出点赞上限
                        showLoginDialog();
                    } else {
                        if (!likeMark.isLiked("", channel.scid)) {
                            //点赞统计，赞，传递1；
                            StatisticsCollection.getInstance().setFavorited(channel.scid, 1);
                            // The like is stored and selfmark set to 6 whether or not a view is
                            // bound, so the next click on this channel unlikes it.
                            likeMark.addLike("", channel.scid);
                            LikeAnimationListener likeAnimationListener = new LikeAnimationListener();
                            likeAnimationListener.setCallback(callback);
                            channel.selfmark = 6;
                            // detailView为null时跳过
                            if (detailView != null) {
                                detailView.goodCountIcon.setImageResource(R.drawable.feed_like_checked);
                                // Two-stage animation: the small-scale animation plays first, and
                                // its end listener starts the big-scale one on the same icon.
                                Animation animation = AnimationUtils.loadAnimation(context, R.anim.like_scale_smale);
                                detailView.goodCountIcon.startAnimation(animation);
                                animation.setAnimationListener(new Animation.AnimationListener() {

                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        detailView.goodCountIcon.startAnimation(AnimationUtils.loadAnimation(context, R.anim.like_scale_big));
                                    }

                                });
                                //赞+1
                                channel.like_count++;
                                // Renderer choice: fromHot uses the render variant, then fromHome
                                // the simple one, and otherwise the default binder; the same order
                                // is used when unliking.
                                if (fromHot) {
                                    FeedViewHelper.bindLikeStateRender(context, detailView.goodCount, detailView.goodCountIcon, channel);
                                } else if (fromHome) {
                                    FeedViewHelper.bindLikeStateSimple(context, detailView.goodCount, detailView.goodCountIcon, channel);
                                } else {
                                    FeedViewHelper.bindLikeState(context, detailView.goodCount, detailView.goodCountIcon, channel);
                                }
                            }
                            // Runs after every new local like, whether or not a detailView is
                            // bound.
                            GuideHelper.showDoubleGoodTip(context);
                        }
                    }
                } else {
                    // Unlike: the store entry is removed and selfmark reset to 0 before any view
                    // work, so the state changes even without a bound detailView.
                    likeMark.removeLike("", channel.scid);
                    channel.selfmark = 0;
                    if (detailView != null) {
                        // Render type 3 uses a separate unliked icon selector; any other value
                        // uses the standard one.
                        if (POGlobal.getSingleRenderType() == 3) {
                            detailView.goodCountIcon.setImageResource(R.drawable.feed_bottom_like_c_selector);
                        } else {
                            detailView.goodCountIcon.setImageResource(R.drawable.feed_bottom_like_selector);
                        }
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.like_scale_smale);
                        detailView.goodCountIcon.startAnimation(animation);
                        animation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                detailView.goodCountIcon.startAnimation(AnimationUtils.loadAnimation(context, R.anim.like_scale_big));
                            }

                        });
                        //赞-1
                        channel.like_count--;
                        // This decrement, the re-render and the statistics call below sit inside
                        // the detailView check, so they run only when a holder is bound.
                        if (fromHot) {
                            FeedViewHelper.bindLikeStateRender(context, detailView.goodCount, detailView.goodCountIcon, channel);
                        } else if (fromHome) {
                            FeedViewHelper.bindLikeStateSimple(context, detailView.goodCount, detailView.goodCountIcon, channel);
                        } else {
                            FeedViewHelper.bindLikeState(context, detailView.goodCount, detailView.goodCountIcon, channel);
                        }

                        //点赞统计，手动取消赞，传递2；
                        StatisticsCollection.getInstance().setFavorited(channel.scid, 2);
                    }
                }
            }
        }
    }

    /**
     * On failure, selfmark is forced to 6 and goodAction is run again with an extra false flag.
     * Without a bound detailView only the channel is turned back.
     */
    @Override
    public void onVideoMarkResult(boolean isSuccess) {
        if (!isSuccess) {
            channel.selfmark = 6;
            // This instance has no result callback registered, so the repeated goodAction does not
            // report back into this method.
            FeedUtils feedUtils = new FeedUtils(context);
            feedUtils.goodAction(context, detailView != null ? detailView.goodCount : null,
                    detailView != null ? detailView.goodCountIcon : null, channel, fromHome, fromHot, false);

        }
    }


    /**
     * Stores the PlayItemViewHolder passed to setCallback; all three animation hooks have empty
     * bodies.
     */
    class LikeAnimationListener implements Animation.AnimationListener {
        PlayItemViewHolder callback;

        public void setCallback(PlayItemViewHolder callback) {
            this.callback = callback;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

    }
}
