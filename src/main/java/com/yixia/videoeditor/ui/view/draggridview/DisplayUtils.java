package com.yixia.videoeditor.ui.view.draggridview;

import android.content.res.Resources;

/**
 * Unit conversions for views that have no Context at hand: they use the display metrics of the
 * system resources.
 */
public class DisplayUtils {

    /** Density-independent pixels to pixels, rounded to the nearest pixel (10 dp at density 2 gives 20). */
    public static int dpToPx(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
