/*
 * Wraps PopupWindow so that a normal dismiss is gated by a DismissCallback and delayed. When
 * canDismiss returns true, the window closes 500 ms later through a runnable posted on the content
 * view, and onDismissed is told at once. Without a callback, dismiss does nothing, while
 * dismissNow closes immediately.
 */
package com.yixia.videoeditor.ui.find.popup;

import android.view.View;
import android.widget.PopupWindow;

public class DelayedDismissPopup extends PopupWindow {
    private View anchorView;
    private DismissCallback dismissCallback;

    public DelayedDismissPopup(View contentView, int width, int height) {
        super(contentView, width, height);
        this.anchorView = contentView;
    }

    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    /**
     * Dismisses after a short delay, and only when a callback is set and allows it.
     */
    @Override
    public void dismiss() {
        if (dismissCallback != null && dismissCallback.canDismiss()) {
            anchorView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissNow();
                }
            }, 500);

            if (dismissCallback != null) {
                // Runs right away, before the delayed close takes effect.
                dismissCallback.onDismissed();
            }
        }
    }

    public void dismissNow() {
        super.dismiss();
    }

    public interface DismissCallback {
        boolean canDismiss();

        void onDismissed();
    }
}
