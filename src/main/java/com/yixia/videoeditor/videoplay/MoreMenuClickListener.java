/*
 * Opens the more menu for a bound channel and blocks repeat clicks with the clicking flag until
 * the dialog it opened is dismissed. A channel whose rewardUpload has status 0 gets the reward
 * share dialog. Any other channel gets the home list share menu, with an item listener for
 * not-like, follow and report. Both paths record a share click through StatsTracker. bind must
 * supply the channel first, since it is read on every click. When the share menu is dismissed,
 * shouldRefresh decides whether the playback flag, tiny-window orientation and rotation are
 * restored.
 */
package com.yixia.videoeditor.videoplay;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.analytics.StatsTracker;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.detail.helper.DetailHelper;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.share.utils.FeedUtils;
import com.yixia.videoeditor.ui.helper.RelationButtons;
import com.yixia.videoeditor.ui.view.NotLikeDialog;
import com.yixia.videoeditor.videoplay.holder.PlayItemViewHolder;
import com.yixia.videoeditor.videoplay.utils.PlaybackFlags;
import com.yixia.videoeditor.videoplay.utils.ScreenOrientationManager;
import com.yixia.videoeditor.videoplay.utils.VideoPlayerHolder;

/**
 * 更多按钮响应
 */
public class MoreMenuClickListener implements View.OnClickListener {
    private Context context;
    private boolean isHome;
    private POChannel channel;
    private int position;
    private PlayItemViewHolder callback;
    private MenuItemListener menuListener;
    private NotLikeDialog.OnNotLikeSelectedListener dismissListener;
    /**
     * Reset to true each time the share menu opens, and set to false by the not-like, follow and
     * report items.
     */
    private boolean shouldRefresh = true;

    public MoreMenuClickListener(Context context, boolean isHome) {
        this.context = context;
        this.isHome = isHome;
    }

    public void bind(POChannel channel, PlayItemViewHolder callback, int position, MenuItemListener mListener) {
        this.channel = channel;
        this.position = position;
        this.callback = callback;
        menuListener = mListener;
    }

    public void setDismissListener(NotLikeDialog.OnNotLikeSelectedListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Set on click and cleared only by the dialogs' dismiss listeners, so clicks made while a menu
     * is open are ignored.
     */
    private boolean clicking = false;

    @Override
    public void onClick(View v) {
        if (clicking) {
            return;
        }
        clicking = true;
        if (menuListener != null) {
            // The position is reported to the menu listener before any dialog is built.
            menuListener.onItemSelected(position);
        }

        FeedUtils feedUtils = new FeedUtils(context);
        // Rotation is turned off while the menu is shown. It is turned back on from the share
        // menu's dismiss when shouldRefresh is true, and from the reward dialog's dismiss.
        ScreenOrientationManager.getInstance(context).setRotationEnabled(false);

        // A non-null rewardUpload with status 0 selects the reward dialog; a null rewardUpload or
        // any other status falls through to the share menu.
        if (channel.rewardUpload != null && channel.rewardUpload.status == 0) {
            feedUtils.showShareRewardVideoDialog(VideoApplication.G(), channel, null, 0, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    clicking = false;
                    ScreenOrientationManager.getInstance(context).setRotationEnabled(true);
                }
            }, channel.rewardUpload, null);
            // The reward path records the click under rewardId, where the share-menu path uses the
            // scid.
            StatsTracker.getInstance().trackShareClick(channel.rewardUpload.rewardId, "4", "1", channel.contentId, channel.impressionId);
        } else {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each of the three known items opens its own dialog or action, so they mark
                    // that the menu's dismiss must not restore playback state.
                    switch(v.getId()) {
                        case R.id.not_like:
                            shouldRefresh = false;
                            NotLikeDialog mDialog = new NotLikeDialog(context);
                            mDialog.bindChannel(dismissListener, position, channel);
                            mDialog.showWithGravity(Gravity.BOTTOM);
                            break;
                        case R.id.relation_user:
                            shouldRefresh = false;
                            // 关注
                            RelationButtons.followChannelInternal(context, null, channel, false, true, 1);
                            break;
                        case R.id.report_video:
                            shouldRefresh = false;
                            DetailHelper.showReportDialog(context, channel.scid, 1);
                            break;
                        default:
                            // Any other item id keeps the restore on dismiss.
                            shouldRefresh = true;
                            break;
                    }
                }
            };
            // @记得开启刷新
            shouldRefresh = true;

            // Tells the share menu whether a not-like dismiss listener was supplied through
            // setDismissListener.
            boolean hasDismiss = dismissListener!=null;

            feedUtils.showHomeListShareMenuDialog(context, VideoApplication.G(), channel, null, position, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    clicking = false;
                    // Example: tapping report sets shouldRefresh to false, so this dismiss only
                    // clears clicking, and rotation stays off from the earlier
                    // setRotationEnabled(false).
                    if (shouldRefresh) {
                        PlaybackFlags.pending = true;
                        VideoPlayerHolder.restoreTinyWindowOrientation();
                        ScreenOrientationManager.getInstance(context).setRotationEnabled(true);
                    }
                }
            }, isHome, listener, hasDismiss);
            // A missing or empty scid is recorded as an empty string.
            StatsTracker.getInstance().trackShareClick(channel != null && StringUtils.isNotEmpty(channel.scid) ? channel.scid : "",
                    "1", "1", channel.contentId, channel.impressionId);
        }
    }

    /**
     * Lets the list know which position opened the menu; it is called at the start of each
     * accepted click.
     */
    public interface MenuItemListener {
        void onItemSelected(int position);
    }
}
