/*
 * Watches the window's visible area on every global layout of the activity's content view and
 * reports keyboard state to a listener. Each pass where the visible height changed produces two
 * callbacks. onKeyboardHeightChanged uses the root height minus the visible frame, with a 200 px
 * cut-off. onKeyboardVisibilityChanged uses screen height minus visible height minus a base offset
 * fixed on the first pass. The layout listener is added in the constructor and not removed in this
 * class.
 */
package com.yixia.mprecord.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * use to check keyboard status
 */
public class SoftKeyboardWatcher {
    /**
     * Starts at 0, so the first layout with a non-zero visible height always reports.
     */
    private int lastVisibleHeight;
    // 判断键盘是否弹出.
    private KeyboardListener listener;
    /**
     * -1 means not yet measured. The first pass sets 0 when the visible area fills the screen and
     * 75 otherwise, and the value never changes afterwards.
     */
    private int baseOffset = -1;
    private FrameLayout contentView;
    private View rootView;

    /**
     * Registers a layout listener on the activity's content view.
     * */
    public SoftKeyboardWatcher(final Activity activity,
                               final ViewGroup rootView,
                               KeyboardListener listener) {
        this.listener = listener;
        contentView = (FrameLayout) activity.findViewById(android.R.id.content);
        this.rootView = rootView;
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        checkKeyboard(activity);
                    }
                });
    }

    /**
     * 判断键盘是否是弹起状态.
     */
    private void checkKeyboard(Context context) {
        int visibleHeight = getVisibleHeight();
        if (visibleHeight != lastVisibleHeight) {
            int screenHeight = rootView.getRootView().getHeight();
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            int heightDiff = rootView.getRootView().getHeight() - (r.bottom - r.top);
            // Example: a root of 1920 px and a visible frame of 1100 px give 820, which is above
            // 200, so the result is true. The listener is called here directly, so it must be
            // non-null.
            if (heightDiff > 200) {
                listener.onKeyboardHeightChanged(true, heightDiff);
            } else {
                listener.onKeyboardHeightChanged(false, heightDiff);
            }
                if (baseOffset == -1) {
                    if(visibleHeight >= screenHeight) {
                        baseOffset = 0;
                    } else {
                        baseOffset = 75;
                    }
                }

                // Reuses heightDiff as screen height minus visible height minus baseOffset; any
                // positive remainder counts as visible.
                heightDiff = screenHeight - visibleHeight - baseOffset;

                // Example: a first pass with 1845 of 1920 px visible sets baseOffset to 75 and
                // gives 0, which is reported as hidden. A later visible height of 1100 gives 745,
                // which is reported as shown.
                if (heightDiff  > 0) {
                    // 键盘弹出 .
                    if (listener != null) {
                        listener.onKeyboardVisibilityChanged(true, heightDiff);
                    }
                } else {
                    // 键盘关闭.
                    if (listener != null) {
                        listener.onKeyboardVisibilityChanged(false, heightDiff);
                    }
                }
                lastVisibleHeight = visibleHeight;
        }
    }

    private int getVisibleHeight() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }

    public interface KeyboardListener {
        void onKeyboardVisibilityChanged(boolean keyboardVisible, final int keyboardHeightInPx);
        void onKeyboardHeightChanged(boolean change, final int keyboardHeightInPx);
    }

}
