/*
 * Adds alternate method names and a show guard to GuideDialog.DialogBuilder. The context is kept
 * so canShow can check the activity's state before a delayed show.
 */
package com.yixia.videoeditor.ui.view.dialog.base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

import com.yixia.videoeditor.ui.view.dialog.GuideDialog;

/**
 * Builds a dialog whose whole content is one inflated layout in a given style, like
 * {@link GuideDialog.DialogBuilder}: {@code new DialogBuilder(context, style, layout).build()},
 * then find the buttons in {@link #getContentView()}, then {@link #show()} / {@link #dismiss()}.
 * Adds the names other callers use: {@link #create()} for build, {@link #getView()} for the
 * content view, and {@link #canShow()} for a delayed show.
 */
public class DialogBuilder extends GuideDialog.DialogBuilder {

    private final Context context;

    public DialogBuilder(Context context, int styleRes, int layoutRes) {
        super(context, styleRes, layoutRes);
        this.context = context;
    }

    /** Inflates the layout and makes the dialog; returns this builder. */
    @Override
    public DialogBuilder build() {
        // Returns this subclass type so calls such as create().getView() chain without a cast.
        super.build();
        return this;
    }

    /** Same as {@link #build()}. */
    public DialogBuilder create() {
        return build();
    }

    /** The inflated layout, or null when building failed. */
    public View getView() {
        return getContentView();
    }

    /**
     * True when the dialog was built, is not showing yet, and its activity (when the context is
     * one) is still alive, so a show posted for later does not fail or show twice.
     */
    public boolean canShow() {
        // dialog is the superclass field; it is null until build has run.
        if (dialog == null || dialog.isShowing()) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return false;
            }
            // Activity.isDestroyed exists only from API 17; below that, only isFinishing is
            // checked.
            if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
                return false;
            }
        }
        return true;
    }
}
