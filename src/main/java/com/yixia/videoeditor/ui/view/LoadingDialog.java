/*
 * Wraps a plain Dialog so that late or repeated show and dismiss calls have no effect. It skips a
 * show when the activity is finishing or the dialog is already up, and a dismiss when the dialog
 * is not showing.
 */
package com.yixia.videoeditor.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.yixia.videoeditor.R;

/**
 * A small spinner shown over a screen while it loads (BaseFragment.showLoading / hideLoading).
 * It does not go away on an outside touch; the back key still closes it. Showing it over a
 * finishing activity, or dismissing it when it is not shown, does nothing.
 */
public class LoadingDialog extends Dialog {

    private final Context context;

    public LoadingDialog(Context context) {
        super(context, R.style.DimEnabledDialog);
        this.context = context;
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform requires requestWindowFeature before setContentView; swapping the two lines
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loading_dialog);
    }

    @Override
    public void show() {
        // Only an Activity context is checked; with any other context the dialog shows whenever it
        // is not already showing.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // A second show while showing does nothing, so one hide is enough after several shows.
        if (!isShowing()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            try {
                super.dismiss();
            } catch (IllegalArgumentException e) {
                // the window was already detached from a closed activity
            }
        }
    }
}
