package com.yixia.widget.ripple;

import android.view.View;

/**
 * Touch feedback for list rows, as {@link RippleUtils#applyRipple} gives it.
 */
public class RippleHelper {

    private RippleHelper() {
    }

    public static void apply(View view) {
        RippleUtils.applyRipple(view);
    }
}
