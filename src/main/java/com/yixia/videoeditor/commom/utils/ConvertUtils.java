/*
 * Parses strings to numbers, falling back to a default, and converts dp and sp to pixels. Some
 * conversions take their metrics from a Context and truncate. The dp helpers use system density
 * and round.
 */
package com.yixia.videoeditor.commom.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class ConvertUtils {

    /**
     * Read once when the class loads, from the system resources rather than an app context.
     */
    private static final float density = Resources.getSystem().getDisplayMetrics().density;

    public static int parseInt(String val) {
        return parseIntOrDefault(val, 0);
    }

    public static int parseIntOrDefault(String val, int defaultVal) {
        int retVal = defaultVal;
        // Null, empty and unparsable input all give the default, so parseInt("12a") returns 0.
        if (false == StringUtils.isNullOrEmpty(val)) {
            try {
                retVal = Integer.parseInt(val);
            } catch (NumberFormatException e) {
            }
        }
        return retVal;
    }

    public static long parseLong(String val) {
        return parseLongOrDefault(val, 0L);
    }

    public static long parseLongOrDefault(String val, long defaultVal) {
        long retVal = defaultVal;
        if (false == StringUtils.isNullOrEmpty(val)) {
            try {
                retVal = Long.parseLong(val);
            } catch (NumberFormatException e) {
            }
        }
        return retVal;
    }

    public static int toPixelsFromDp(Context context, float dp) {
        int val = 0;
        // A null context or a dp of zero or less gives 0 without calling applyDimension.
        if (null == context || dp <= 0) {
            return val;
        }

        try {
            // The cast truncates: 3dp at density 1.5 is 4.5, which gives 4 px here.
            val = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return val;
    }

    public static int toPixelsFromSp(Context context, float sp) {
        // No null check, so a null context throws.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static int dpIntToPx(int dp) {
        // Rounds rather than truncates: 3dp at density 1.5 is 4.5, which gives 5 px, one more than
        // toPixelsFromDp.
        return Math.round(dp * density);
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * density);
    }

}
