/*
 * Shares a reward detail to several targets and reports each share. create validates its inputs,
 * then precomputes the share URL, image URLs, shortened description, nickname and whether the
 * current user raised the reward; the share methods read these fields. Each share method first
 * checks the network and shows a toast when it is unavailable. showShareDialog creates one
 * VideoMenuDialog lazily. Its click listener dispatches on the view id to a share method and
 * reports a stats event carrying sourceId and sourceType plus the two network codes in AppGlobals.
 * setSource should be called before a dialog click, or the reports carry null and 0.
 */
package com.yixia.videoeditor.base.common.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.base.common.AppGlobals;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.ResourceUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.Reward.PORewardDetail;
import com.yixia.videoeditor.share.ui.ShareSinaDialog;
import com.yixia.videoeditor.share.utils.FeedUtils;
import com.yixia.videoeditor.ui.helper.EventReporter;
import com.yixia.videoeditor.ui.helper.StatsReporter;
import com.yixia.videoeditor.ui.view.VideoMenuDialog;
import com.yixia.widget.toast.ToastUtil;

/**
 * 打赏分享帮助类
 */
public class RewardShareHelper {

    /**
     * Set only through setSource and sent with every stats event from the dialog; they stay null
     * and 0 until then.
     */
    String sourceId;
    int sourceType;

    public void setSource(String sourceId, int sourceType) {
        this.sourceId = sourceId;
        this.sourceType = sourceType;
    }

    private Context context;
    private PORewardDetail reward;
    private FeedUtils mFeedUtils;
    private VideoMenuDialog shareDialog;
    private boolean isSelf;
    private String shareUrl, iconUrl, weiboPicUrl, shareDesc, nickName;


    /**
     * Private, so instances come only from create, which guarantees the fields are initialised.
     */
    private RewardShareHelper() {

    }

    public static RewardShareHelper create(Context context, PORewardDetail rewardDetail) {
        RewardShareHelper helper = new RewardShareHelper();
        helper.context = context;
        helper.reward = rewardDetail;
        // Checked after the fields are assigned but before initFields runs. The message names the
        // first missing item, in the order context, reward, raiser.
        if (context == null || rewardDetail == null || rewardDetail.raiserInfo == null) {
            final String msg = context == null ? "context is null" :
                               (rewardDetail == null ? "reward is null" :
                                (rewardDetail.raiserInfo == null ? "reward user is null" : ""));
            throw new IllegalArgumentException(msg);
        }
        helper.initFields();
        return helper;
    }

    private void initFields() {
        mFeedUtils = new FeedUtils(context);
        // True only when the raiser's suid is non-empty and equals the current user's suid; it
        // selects the wording in shareToWeibo.
        isSelf = reward != null && reward.raiserInfo != null
                 && StringUtils.isNotEmpty(reward.raiserInfo.suid)
                 && reward.raiserInfo.suid.equals(VideoApplication.getCurrentUserSuid());
        // The reward's srwid is appended to the URL, so each reward shares its own page.
        shareUrl = "http://m.videoshare.example/v2_index/reward_info?srwid=" + reward.srwid;
        iconUrl = "http://wscdn.videoshare.example/share_reward_ico.png";
        weiboPicUrl = "http://wsacdn1.videoshare.example/static20131031/app20140729/wap/v6wap/static/img/share_reward_img_weibo.png";
        // Example: a 50-character desc becomes its first 37 characters plus "...", 40 in all.
        // Descriptions of 40 characters or fewer are kept whole, and a desc that fails isNotEmpty
        // gives "".
        shareDesc = StringUtils.isNotEmpty(reward.desc) ? (reward.desc.length() > 40
                    ? reward.desc
                        .substring(0, 40 - 3) + "..."
                    : reward.desc) : "";
        // "@" plus the raiser's nick, or "" when there is no nick.
        nickName = reward.raiserInfo != null && StringUtils.isNotEmpty(reward.raiserInfo.nick)
                   ? "@"
                     + reward
                         .raiserInfo.nick
                   : "";
    }

    private boolean checkNetwork() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showNetworkErrorToast();
            return false;
        }
        return true;
    }

    /**
     * 分享到新浪微博
     */
    public void shareToWeibo() {
        if (!checkNetwork()) {
            return;
        }
        // A user without a linked weibo account is sent to the binding screen with type 0 instead
        // of sharing; context must then be an Activity for the cast.
        if (!VideoApplication.getCurrentUser().isWeibo) {
            LoginHelper.startBindWeibo((Activity) context, 0);
        } else {
            // The self wording takes the bonus total and shortened description; the other-user
            // wording also puts the nickname first.
            final String weiboContent = isSelf ? context.getString(R.string.share_my_reward_toweibo, reward.totalBonus, shareDesc)
                    : context.getString(R.string.share_other_reward_toweibo, nickName, reward.totalBonus, shareDesc);
            Intent intent = new Intent(context, ShareSinaDialog.class);
            intent.putExtra("title", weiboContent);
            intent.putExtra("pic", weiboPicUrl);
            intent.putExtra("issharePic", true);
            // The share URL goes into the closing text rather than the main content.
            intent.putExtra("share_end_title", context.getString(R.string.share_reward_toweibo_end, shareUrl));
            context.startActivity(intent);
            EventReporter.reportPlanShare(context, "weibo");
        }
    }

    /**
     * 分享到微信
     */
    public void shareToWeixin() {
        if (!checkNetwork()) {
            return;
        }
        AppGlobals.weiboShareEnabled = false;
        final String shareTitle = context.getString(R.string.share_reward_common_title);
        // Uses the full reward.desc, not the 40-character shareDesc.
        final String sharecontent = context.getString(R.string.share_reward_common_desc, nickName, reward.desc);
        // The final false here and true in shareToWeixinFriends is the only switch between the two
        // targets apart from the text.
        mFeedUtils.sendWXPic(shareUrl,
                sharecontent,
                shareTitle,
                ResourceUtils.resourceUri(R.drawable.share_reward_img), false);
        EventReporter.reportPlanShare(context, "weixin");
    }

    /**
     * 分享到微信朋友圈
     */
    public void shareToWeixinFriends() {
        if (!checkNetwork()) {
            return;
        }
        AppGlobals.weiboShareEnabled = false;
        final String shareTitle = context.getString(R.string.share_reward_toWxFriends, nickName, reward.desc);
        mFeedUtils.sendWXPic(shareUrl,
                             "",
                             shareTitle,
                             ResourceUtils.resourceUri(R.drawable.share_reward_img), true);
        EventReporter.reportPlanShare(context, "weixin_friends");
    }

    /**
     * 分享到qq
     */
    public void shareToQq() {
        if (!checkNetwork()) {
            return;
        }
        final String shareTitle = context.getString(R.string.share_reward_common_title);
        final String sharecontent = context.getString(R.string.share_reward_common_desc, nickName, reward.desc);
        mFeedUtils.doShareToQQ(shareTitle,
                              sharecontent,
                              iconUrl, shareUrl);
        EventReporter.reportPlanShare(context, "qq");
    }

    /**
     * 分享到空间
     */
    public void shareToQzone() {
        if (!checkNetwork()) {
            return;
        }
        final String shareTitle = context.getString(R.string.share_reward_common_title);
        final String sharecontent = context.getString(R.string.share_reward_common_desc, nickName, reward.desc);
        mFeedUtils.doShareToQzone(shareTitle, sharecontent, shareUrl, iconUrl);
        EventReporter.reportPlanShare(context, "qq_zone");
    }

    public void copyUrl() {
        // Uses the older android.text.ClipboardManager, which stores plain text through setText.
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(shareUrl);
        ToastUtil.showShort(R.string.common_copy_success);

        EventReporter.reportPlanShare(context, "copy_url");
    }

    /**
     * 使用分享对话框
     *
     * @param listener dismiss listener
     */
    public void showShareDialog(DialogInterface.OnDismissListener listener) {
        // Any exception while building or showing the dialog is ignored, and nothing is shown.
        try {
            if (checkNetwork()) {
                // The dialog is created once and reused; each call sets the dismiss and click
                // listeners again, replacing earlier ones.
                if (shareDialog == null)
                    shareDialog = new VideoMenuDialog(context, false);
                shareDialog.showAt(Gravity.BOTTOM, false);
                if (listener != null) {
                    shareDialog.setOnDismissListener(listener);
                }
                shareDialog.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Every click dismisses the dialog first, including ids with no case
                        // below.
                        shareDialog.dismiss();
                        switch (v.getId()) {
                        case R.id.cancel_button:
                            shareDialog.dismiss();
                            break;
                        case R.id.sina_weibo:
                            // Each branch passes its own fixed channel number (1 to 5, then 7 for
                            // copy) as the fourth argument. The event is reported even when the
                            // share method returned early or opened the binding screen.
                            shareToWeibo();
                            StatsReporter.getInstance(context).reportEvent(
                                    DeepLinkHandler.generateToken(),
                                    sourceId,
                                    sourceType,
                                    1,
                                    AppGlobals.requestCodeM, AppGlobals.requestCodeN);
                            break;
                        case R.id.weixin:
                            shareToWeixin();
                            StatsReporter.getInstance(context).reportEvent(
                                    DeepLinkHandler.generateToken(),
                                    sourceId,
                                    sourceType,
                                    2,
                                    AppGlobals.requestCodeM, AppGlobals.requestCodeN);
                            break;
                        case R.id.weixin_friends:
                            shareToWeixinFriends();
                            StatsReporter.getInstance(context).reportEvent(
                                    DeepLinkHandler.generateToken(),
                                    sourceId,
                                    sourceType,
                                    3,
                                    AppGlobals.requestCodeM, AppGlobals.requestCodeN);
                            break;
                        case R.id.qq:
                            shareToQq();
                            StatsReporter.getInstance(context).reportEvent(
                                    DeepLinkHandler.generateToken(),
                                    sourceId,
                                    sourceType,
                                    4,
                                    AppGlobals.requestCodeM, AppGlobals.requestCodeN);
                            break;
                        case R.id.qq_zone:
                            shareToQzone();
                            StatsReporter.getInstance(context).reportEvent(
                                    DeepLinkHandler.generateToken(),
                                    sourceId,
                                    sourceType,
                                    5,
                                    AppGlobals.requestCodeM, AppGlobals.requestCodeN);
                            break;
                        case R.id.copy_url:
                            copyUrl();
                            StatsReporter.getInstance(context).reportEvent(
                                    DeepLinkHandler.generateToken(),
                                    sourceId,
                                    sourceType,
                                    7,
                                    AppGlobals.requestCodeM, AppGlobals.requestCodeN);
                            break;
                        default:
                            break;
                        }
                    }
                });
            }
        } catch (Exception e) {
            // ignore
        }

    }

}
