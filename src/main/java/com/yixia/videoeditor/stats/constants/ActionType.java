/*
 * Holds the codes the analytics events carry, each nested class covering one field of the refresh,
 * play or small-window event. None of the holders can be instantiated. RefreshTypes gives several
 * names to the same few values, so a kept trigger compares equal under any of its aliases. Code
 * that stores the pending trigger and code that checks it may use different names and still agree.
 */
package com.yixia.videoeditor.stats.constants;

/**
 * Values sent in the analytics events (StatsTracker, ReportState, StatisticsCollection) and used
 * by the screens that trigger them.
 */
public final class ActionType {

    /**
     * Private, so only the nested constants are ever used and the holder is never created.
     */
    private ActionType() {
    }

    /**
     * What started a feed load, sent as "refreshStyle" of the "refresh" event. The list pages keep
     * the pending value while loading and reset it to DEFAULT after each report;
     * ReportState#normalizeChannel replaces values that do not apply to the loaded page.
     */
    public static final class RefreshTypes {
        /** No trigger recorded. */
        public static final String DEFAULT = "0";
        /** Loaded by the page itself (first open, tab click, empty list). */
        public static final String AUTO = "1";
        /** Pull-down refresh. */
        public static final String PULL_DOWN = "2";
        /** Tap on the "new content" tip. */
        public static final String TIP = "3";
        /** Refresh on coming back to the page. */
        public static final String RESUME = "4";
        /** The first load reported since the app started (ReportState#firstReport). */
        public static final String FIRST_PLAY = "5";
        /** First page with no kept trigger. */
        public static final String PLAY_DEFAULT = "6";
        /** A following page (load more). */
        public static final String NON_PLAY_DEFAULT = "7";

        /** Kept on every page. */
        public static final String KEEP_ALWAYS = AUTO;
        /** Triggers kept when the first page is loaded. */
        public static final String PLAY_KEPT = PULL_DOWN;
        /**
         * PLAY_KEPT, PLAY_KEPT_ALT and PLAY_KEPT_EXTRA alias PULL_DOWN, TIP and RESUME, so a
         * first-page trigger of "2", "3" or "4" matches one of these three names; "1" is covered
         * by KEEP_ALWAYS instead.
         */
        public static final String PLAY_KEPT_ALT = TIP;
        public static final String PLAY_KEPT_EXTRA = RESUME;

        /** Returned by ReportState#reportRetryResult once the load is reported: no trigger pending. */
        public static final String RETRY_RESULT = DEFAULT;

        /* Names used by CategoryFeedFragment2 for the same triggers. */
        /** Nothing pending (the value kept between reports). */
        public static final String HOTCESHI = DEFAULT;
        /** Loaded by the page itself (cache expired, tab shown again, first page). */
        public static final String PULL_LIST = AUTO;
        /** Pull-down refresh (refresh2). */
        public static final String DOWN_LIST = PULL_DOWN;
        /** Tap on the "new recommendations" tip. */
        public static final String TUIJIANDIANJI = TIP;
        /** Refresh on coming back to the visible feed page. */
        public static final String HOTDIANJI = RESUME;

        /**
         * Private: the values are read as ActionType.RefreshTypes constants, never through an
         * instance.
         */
        private RefreshTypes() {
        }
    }

    /** "from" of the "refresh" event: a first-page refresh or a following page. */
    public static final class SourceConstants {
        /**
         * PLAY is "1" for the first page and NON_PLAY is "2" for each following page. The strings
         * coincide with RefreshTypes.AUTO and PULL_DOWN but fill a different field, so they must
         * not be compared across groups.
         */
        public static final String PLAY = "1";
        public static final String NON_PLAY = "2";

        private SourceConstants() {
        }
    }

    /** "refreshStatus" of the "refresh" event. */
    public static final class ResultConstants {
        /**
         * FAILURE "0" and SUCCESS "1" tell a failed load from a delivered one. SUCCESS_NEW_SOURCE
         * "2" marks an answer that worked but showed nothing new.
         */
        public static final String FAILURE = "0";
        public static final String SUCCESS = "1";
        /** Answered 200 but brought nothing new (empty list). */
        public static final String SUCCESS_NEW_SOURCE = "2";

        private ResultConstants() {
        }
    }

    /** Play-event values (StatisticsCollection). */
    public static final class PlayConstants {
        /** Share action of a play that has not been shared. */
        public static final int DEFAULT_SHARE_ACTION = 0;
        /** A share was started and has not come back yet. */
        public static final int SHARE_PENDING = 1;
        /** The share started for this play was finished (its dialog closed). */
        public static final int SHARE_FINISHED = 2;

        /**
         * The share action of a play is DEFAULT_SHARE_ACTION (0), SHARE_PENDING (1) or
         * SHARE_FINISHED (2). The holder is private so it is never created.
         */
        private PlayConstants() {
        }
    }

    /**
     * "closeMethod" of the "exposure_window_click" event (TinyWindowManager): how the small
     * player window ended. DEFAULT means no report.
     */
    public static final class PlaySourceConstants {
        /**
         * DEFAULT "0" is the no-report value. CLOSE through MY_PAGE ("1" to "6") are each sent as
         * closeMethod, one code per way the window ended.
         */
        public static final String DEFAULT = "0";
        public static final String CLOSE = "1";
        public static final String STOP = "2";
        public static final String HOME_TAB = "3";
        public static final String TOPIC_RECORD = "4";
        public static final String VIDEO_LIST = "5";
        /** The user's own video list (MyVideosFragment). */
        public static final String MY_PAGE = "6";

        private PlaySourceConstants() {
        }
    }
}
