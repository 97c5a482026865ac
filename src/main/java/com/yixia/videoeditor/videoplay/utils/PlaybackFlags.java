/*
 * Holds static booleans that one screen sets and the player code reads later, so that a pause,
 * stop or restore can be told apart by its cause. Nothing in this class clears them; each flag
 * keeps its value until some code assigns it again.
 */
package com.yixia.videoeditor.videoplay.utils;

/**
 * Process-wide flags that screens and dialogs set around a player operation they trigger (pause for
 * a dialog, restore after a menu, stop when a screen closes), so that the player and
 * {@link VideoPlayerHolder} know why the operation happened. Each flag is set by the code that
 * starts the operation; they start out false.
 */
public class PlaybackFlags {

    /**
     * When true, restoring the tiny-window or list orientation
     * ({@link VideoPlayerHolder#restoreTinyWindowOrientation()},
     * {@link VideoPlayerHolder#restoreListOrientation()}) also resumes the player from its saved
     * state instead of only reopening it for the screen.
     */
    public static boolean active = false;

    /** Set by the share menu's dismiss before the tiny-window orientation is restored. */
    public static boolean pending = false;

    /** Set by the not-like dialog's dismiss before the list or tiny-window orientation is restored. */
    public static boolean restorePending = false;

    /** Set around the report dialog of the detail screen (a social dialog over the player). */
    public static boolean snsDialogShowing = false;

    /** Set by the follow/unfollow confirmation before the detail player is paused. */
    public static boolean suppressed = false;

    /** Set by the reward rank dialogs before the detail player is restored. */
    public static boolean resumeAfterDialog = false;

    /** Set when a dialog releases every player (the bind-phone dialog's close button). */
    public static boolean playerReleased = false;

    /** Set when the login screen closes and stops the detail player without restoring it. */
    public static boolean suppressRestore = false;

    /**
     * The private constructor leaves only the static fields; no instance can be made outside the
     * class.
     */
    private PlaybackFlags() {
    }
}
