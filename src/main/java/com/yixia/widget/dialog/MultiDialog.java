/*
 * Builds a dialog anchored to the bottom of the screen that closes on a tap outside it and stacks
 * caller-supplied views in a root layout inflated at construction. Views passed to addContent go
 * into that root, which onCreate installs as the content view before stretching the window to full
 * width.
 */
package com.yixia.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yixia.miaouilibs.R;

public class MultiDialog extends Dialog {

    private ViewGroup rootView;

    public MultiDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);

        setupWindow();
    }

    private void setupWindow() {
        //可以点击空白区域取消对话框
        setCanceledOnTouchOutside(true);

        //让对话框出现在底部
        getWindow().setGravity(Gravity.BOTTOM);

        // Inflated with a null parent, so it carries no container layout params; addContent fills
        // it before or after the dialog is shown.
        rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.multi_dialog_root, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(rootView);

        setFullWidth();
    }

    public void setFullWidth() {
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public MultiDialog addContent(View contentView) {
        if (rootView != null) {
            rootView.addView(contentView);
        }
        return this;
    }
}
