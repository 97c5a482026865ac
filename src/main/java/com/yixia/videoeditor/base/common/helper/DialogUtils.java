/*
 * Builds and immediately shows two kinds of dialog. One is a non-cancelable alert whose only
 * button dismisses it. The other is a progress dialog with a custom layout, optionally pinned to
 * the top of the screen; it is returned so the caller can dismiss it later.
 */
package com.yixia.videoeditor.base.common.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.commom.utils.StringUtils;

public class DialogUtils {

    public static void showAlertDialog(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null or empty title or message is simply left off the dialog rather than shown blank.
        if (!StringUtils.isNullOrEmpty(title)) {
            builder.setTitle(title);
        }
        if (!StringUtils.isNullOrEmpty(message)) {
            builder.setMessage(message);
        }
        builder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Not cancelable, so back and outside taps do not close it; only the positive button does.
        builder.setCancelable(false).show();
    }

    public static Dialog showProgressDialog(Context context, String msg, int top, boolean isCancel) {
        Dialog dialog = new ProgressDialog(context);
        // The title feature must be removed before the dialog is shown, which is why this comes
        // first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        // A top of 0 keeps the default centred position. Any other value pins the window to the
        // top and uses top as the Y offset in pixels.
        if (top != 0) {
            // 设置dialog的位置在顶部
            dialog.getWindow().setGravity(Gravity.TOP);
            // 获得window窗口的属性
            WindowManager.LayoutParams lp = dialog.getWindow()
                    .getAttributes();

            // Y偏移
            lp.y = top;
            // 设置窗口属性
            dialog.getWindow().setAttributes(lp);
        }

        View mProgress = LayoutInflater.from(context).inflate(
                R.layout.dialog_encoding_novalue, null);
        dialog.setContentView(mProgress);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(isCancel);
        // A transparent window background lets only the inflated layout's own look show.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        final TextView mText = (TextView) mProgress.findViewById(R.id.text);
        // An empty msg hides the text view entirely (GONE), so no blank line takes up space.
        if (StringUtils.isEmpty(msg)) {
            mText.setVisibility(View.GONE);
        } else {
            mText.setVisibility(View.VISIBLE);
            mText.setText(msg);
        }
        return dialog;
    }
}
