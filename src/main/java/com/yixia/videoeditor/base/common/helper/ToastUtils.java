/*
 * Shows custom toasts in three ways: a two-line layout built in code, a fixed network-error
 * layout, or any layout resource passed in. The first two always use the application context, so
 * they can be called without an Activity. showLayoutToast just forwards to the duration variant
 * with 2000.
 */
package com.yixia.videoeditor.base.common.helper;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.commom.utils.ConvertUtils;

/**
 * 弹窗 类
 */
public class ToastUtils {


    /**
     * 显示一个2行toast
     *
     * @param msg1 第一行提示
     * @param msg2 第二行提示
     */
    public static void showTwoLineToast(String msg1, String msg2) {
        // Padding is given in dp and converted to pixels: 10dp on the left and right, 5dp on the
        // top and bottom.
        int px05f = ConvertUtils.toPixelsFromDp(VideoApplication.getContext(), 5f);
        int px10f = ConvertUtils.toPixelsFromDp(VideoApplication.getContext(), 10f);

        Toast toast = new Toast(VideoApplication.getContext());
        LinearLayout l = new LinearLayout(VideoApplication.getContext());
        l.setBackgroundResource(R.drawable.music_toast);
        l.setPadding(px10f, px05f, px10f, px05f);
        l.setOrientation(LinearLayout.VERTICAL);

        // Both lines share white text centred horizontally over the music_toast background; either
        // message can be shown on its own line.
        TextView text1 = new TextView(VideoApplication.getContext());
        text1.setTextColor(Color.WHITE);
        text1.setText(msg1);
        text1.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView text2 = new TextView(VideoApplication.getContext());
        text2.setTextColor(Color.WHITE);
        text2.setText(msg2);
        text2.setGravity(Gravity.CENTER_HORIZONTAL);

        l.addView(text1);
        l.addView(text2);

        toast.setView(l);
        toast.setDuration(2000);
        toast.show();
    }


    /***
     * 网络没有连接 Toast 提示框
     */
    public static void showNetworkErrorToast() {
        Toast toast = new Toast(VideoApplication.getContext());
        final LayoutInflater inflater = LayoutInflater.from(VideoApplication.getContext());
        View layout = inflater.inflate(R.layout.networkerror_layout, null);
        toast.setView(layout);
        toast.setDuration(2000);
        toast.show();
    }

    public static void showLayoutToast(Context context, int layout) {
        // Forwards with a fixed duration of 2000, so both entry points show toasts the same way.
        showLayoutToastWithDuration(context, layout, 2000);
    }

    public static void showLayoutToastWithDuration(Context context, int layout, int time) {
        Toast toast = new Toast(context);
        final LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated with no parent, so its root layout parameters are not applied
        // from a container.
        View layoutView = inflater.inflate(layout, null);
        toast.setView(layoutView);
        toast.setDuration(time);
        toast.show();
    }

}
