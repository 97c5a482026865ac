/*
 * Gates actions on login state and opens the login or account-binding screens with a shared bottom
 * slide-in/slide-out animation pair. checkLogin and checkLoginWithType return true when logged in;
 * otherwise they start the login activity at once and return false. checkLoginWithDialog instead
 * returns false and asks the user in a dialog first. Both login paths set AppGlobals.wxRegistered
 * before starting the login screen. The check methods cast their Context to Activity for the
 * transition, so callers must pass an Activity.
 */
package com.yixia.videoeditor.base.common.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.base.common.AppGlobals;
import com.yixia.videoeditor.commom.log.FileLogger;
import com.yixia.videoeditor.login.newui.BindWeiboActivity;
import com.yixia.videoeditor.login.newui.LoginActivity;
import com.yixia.videoeditor.ui.view.AlertDialog2.AlertDialogBuilder;

/**
 * Login helper
 */
public class LoginHelper {

    /**
     * 检测用户是否已经登录，未登录状态下跳转到 {@link com.yixia.videoeditor.login.newui.LoginActivity}
     * 。
     */
    public static boolean checkLogin(final Context context) {
        // -10101 is the loginFromType extra sent when the caller supplies no code of its own.
        return checkLoginWithType(context, -10101);
    }



    /**
     * 检测用户是否已经登录，未登录状态下跳转到 {@link com.yixia.videoeditor.login.newui.LoginActivity}
     * 。
     */
    public static boolean checkLoginWithType(final Context context, int requestCode) {
        // The login screen is started with startActivity, not for a result, so the code reaches it
        // only as the "loginFromType" extra.
        if (!VideoApplication.isLogin()) {
            new FileLogger(
                    "login...",
                    "Android_Event_Log");
            final Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("loginFromType", requestCode);
            AppGlobals.wxRegistered = true;
            // The cast on the next line throws ClassCastException unless context is an Activity.
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.activity_bottom_in_login,
                                                           R.anim.activity_bottom_out_login);
            return false;
        }
        return true;
    }

    /**
     * 检测用户是否已经登录，未登录状态下弹出提示对话框
     */
    public static boolean checkLoginWithDialog(final Context context) {
        if (VideoApplication.isLogin()) {
            return true;
        }
        // The dialog's cancel button only dismisses it; the sign-in button opens the login screen
        // with the "fullscreen" extra and then dismisses.
        new AlertDialogBuilder(context)
                .setTitle(R.string.hint)
                .setMessage(R.string.dialog_msg_request_signin)
                .setNegativeButton(R.string.lable_cancel,
                   new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(final DialogInterface dialog,
                                           final int which) {
                           dialog.dismiss();
                       }
                   })
                .setPositiveButton(R.string.button_title_sign_in,
                   new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(final DialogInterface dialog,
                                           final int which) {
                           final Intent intent = new Intent(context, LoginActivity.class);
                           intent.putExtra("fullscreen", true);
                           AppGlobals.wxRegistered = true;
                           context.startActivity(intent);
                           ((Activity) context).overridePendingTransition(
                                   R.anim.activity_bottom_in_login,
                                   R.anim.activity_bottom_out_login);
                           dialog.dismiss();
                       }
                   }).create().show();
        // Returns false as soon as the dialog is shown; the user's later choice never reaches the
        // caller.
        return false;
    }


    // 登录
    public static void startLogin(Activity activity, int requestCode) {
        if (activity != null) {
            Intent login = new Intent(activity, LoginActivity.class);
            // addFlags ORs the bit, so setting CLEAR_TOP again in startActivityForResultWithAnim
            // has no further effect.
            login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResultWithAnim(activity, login, requestCode);
        }
    }

    /**
     * 启动 {@link BindWeiboActivity}，type 为 0 时 isFromShareLogin 为 true
     */
    public static void startBindWeibo(Activity activity, int type) {
        if (activity != null) {
            Intent give = new Intent(activity, BindWeiboActivity.class);
            // A type of 0 sends true; any other value sends false.
            give.putExtra("isFromShareLogin",
                          type == 0);
            give.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(give);
        }
    }

    /**
     * Does nothing for a null activity. The transition is applied right after the start call, so
     * it animates this launch.
     */
    public static void startActivityForResultWithAnim(final Activity activity, Intent intent,
            int requestCode) {
        if (activity != null) {
            if (intent != null)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivityForResult(intent, requestCode);
            activity.overridePendingTransition(R.anim.activity_bottom_in_login,
                                               R.anim.activity_bottom_out_login);
        }
    }

    /**
     * 以 startActivityForResult 的形式启动 {@link BindWeiboActivity}，type 为 0 时 isFromShareLogin 为 true
     */
    public static void startBindWeiboForResult(Activity activity, int type, int requestCode) {
        if (activity != null) {
            Intent give = new Intent(activity, BindWeiboActivity.class);
            give.putExtra("isFromShareLogin",
                          type == 0);
            give.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The result comes back to the activity's onActivityResult under requestCode.
            activity.startActivityForResult(give, requestCode);
            activity.overridePendingTransition(R.anim.activity_bottom_in_login,
                                               R.anim.activity_bottom_out_login);
        }
    }
}
