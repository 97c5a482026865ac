package com.yixia.widget.ripple;

import android.content.res.Resources;

/**
 * Unit conversion for the ripple drawables, which are sized before any context is at hand.
 */
public class RippleUtil {

    private RippleUtil() {
    }

    /** Density-independent pixels to pixels of this screen, rounded; e.g. 35 dp at density 3 is 105 px. */
    public static int dp2px(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
