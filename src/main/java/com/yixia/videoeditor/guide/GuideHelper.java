/*
 * Static helpers that decide whether to show one-off guide dialogs and keep that decision in
 * preferences. Each tip first checks a stored flag, timestamp or version code and then updates
 * that value, so repeat calls stay quiet. Dialog display is delegated to `DialogHelper`.
 */
package com.yixia.videoeditor.guide;

import android.content.Context;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.utils.AppVersionUtils;
import com.yixia.videoeditor.commom.utils.ChannelUtils;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.Version;
import com.yixia.videoeditor.ui.view.dialog.DialogHelper;
import com.yixia.widget.toast.ToastUtil;

public class GuideHelper {

    public static void showDoubleGoodTip(Context context) {
        // Only users flagged "isnewuser" see this tip. The flag is stored before the dialog opens,
        // so each user sees it at most once.
        if (PreferenceUtils.getBoolean("isnewuser")) {
            if (!PreferenceUtils.getBoolean("doublegood")) {
                PreferenceUtils.putBoolean("doublegood", true);
                DialogHelper.showDoubleClickGuide(context);
            }
        }
    }

    public static void showUpMovieTip(Context context){
        if (PreferenceUtils.getBoolean("isnewuser")) {
            if (!PreferenceUtils.getBoolean("upmovevideocontent")) {
                PreferenceUtils.putBoolean("upmovevideocontent", true);
                DialogHelper.showSlideUpGuide(context);
            }
        }
    }

    public static void showChannelDialog(Context context, POChannel channel, GuideListener listener) {
        DialogHelper.showFollowGuide(context, channel, listener);
    }

    public static void markHotTopShown() {
        PreferenceUtils.putBoolean("hottopshow", true);
    }


    // Asks at most once a week to turn notifications on
    public static void showGuideNotification(Context context) {
        // The first call only records the current time. No prompt can appear until a later call
        // finds more than 604,800,000 ms (7 × 24 × 3600 × 1000, which fits in an int) since then.
        if (PreferenceUtils.getLong("guidenotifiation", -1L) != -1L) {
            if (System.currentTimeMillis() - PreferenceUtils.getLong("guidenotifiation", -1L) > 7 * 24 * 3600 * 1000) {

                try {
                    if (!ChannelUtils.isNotificationEnabled(context)) {
                        DialogHelper.showNotificationGuide(context);
                    }
                    // The timestamp is reset whether or not the dialog showed, and again in the
                    // catch block, so the check waits a full week after a success or a failure.
                    PreferenceUtils.putLong("guidenotifiation", System.currentTimeMillis());
                } catch (Exception e) {
                    ToastUtil.showShortText(context.getResources().getString(R.string.guide_pramap_notification_faile));
                    PreferenceUtils.putLong("guidenotifiation", System.currentTimeMillis());
                }
            }
        } else {
            PreferenceUtils.putLong("guidenotifiation", System.currentTimeMillis());
        }
    }

    public static void showNewVersionDialog(Context context, Version version) {
        int oldVersionCode = PreferenceUtils.getInt("newversioncode", 0);
        // A stored value of 0 means no version has been recorded. In that case the else branch
        // only stores the app's own version code. For example, stored 120 and offered 125 shows
        // the dialog and stores 125, so 125 is not offered again.
        if (version != null && version.ver > oldVersionCode && oldVersionCode != 0) {
            DialogHelper.showUpdateDialog(context, version);
            PreferenceUtils.putInt("newversioncode", version.ver);
        } else {
            // Also runs when the offered version is null or not newer, resetting the stored code
            // to the installed version.
            PreferenceUtils.putInt("newversioncode", AppVersionUtils.getVersionCode(context));
        }
    }

    public static void showGuideTip(Context context) {
        DialogHelper.showCacheVideoGuide(context);
    }

}
