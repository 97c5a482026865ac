/*
 * Holds fixed values for the main screen's start handling: the two stored start-type codes and a
 * compile-time switch that decides whether the introduction is shown.
 */
package com.yixia.videoeditor.commom.config;

/**
 * App-wide settings of the main screen's start handling.
 */
public class MyConstants {

    /**
     * Values of the stored app start type (PreferenceUtils.getAppStartType; 0 when never set):
     * the first start after an install or upgrade, then the start after it. The main screen asks
     * for its permissions on both.
     */
    public static final int APP_FIRST = 1;
    public static final int APP_FIRST_UPGRADE = 2;

    /** Whether a fresh install shows the introduction (GuideFragment) on its first start. */
    private static final boolean INTRO_ENABLED = true;

    private MyConstants() {
    }

    /**
     * Returns the constant switch, so callers read it through a method rather than the private
     * field.
     */
    public static boolean isIntroEnabled() {
        return INTRO_ENABLED;
    }
}
