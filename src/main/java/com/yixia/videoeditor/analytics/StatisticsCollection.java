/*
 * Accumulates per-playback metrics for the current video in a process-wide singleton. Player code
 * feeds it through setters and counters, and buildReportMap turns the snapshot into the string
 * fields that DeliverStatistics.reportPlay sends. reportPlay then calls reset to begin the next
 * video. Play time is measured by pairing startPlayTiming with addPlayDuration. The session id set
 * by setSessionIds gates reportPlay, and reset clears it, so a new id must be set before each play
 * report.
 */
package com.yixia.videoeditor.analytics;

import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.stats.constants.ActionType;

import java.util.HashMap;

public class StatisticsCollection {
    /**
     * Epoch milliseconds of the current timing span; 0 means no span is open.
     */
    private long playStartTime = 0;
    private long lastPlayAt;

    private int fullscreen = 0;
    private int favorited = 0;
    private int subscribed = 0;
    private int commented = 0;
    private int viewCommented = 0;
    private int shareAction = 0;
    private int pauseTimes = 0;
    private int seekTimes = 0;
    private int viewCommentPages = 0;
    private int reservedCount = 0;
    private long duration;
    private long playDuration;
    private long endPosition;
    private String lastVideoId;
    /**
     * Becomes lastVideoId at the next reset, so each play report names the video that was pending
     * at the previous reset.
     */
    private String pendingVideoId;


    private long bufferTime;
    private int errorCount;
    private int bufferTimes;
    private int bufferAllTime;

    private int watchType;
    private String sessionId;
    private String userId;
    /**
     * These sticky flags record that the state was 1 at some point since the last reset, which
     * lets buildReportMap report 2 for a value that was set and later undone.
     */
    private boolean subscribedSeen = false;
    private boolean favoritedSeen = false;
    private String serverIp;
    private int playType;
    private long requestUriDuration;

    public static StatisticsCollection getInstance() {
        if (StatisticsHolder.instance == null) {
            synchronized (StatisticsCollection.class) {
                if (StatisticsHolder.instance == null) {
                    StatisticsHolder.instance = new StatisticsCollection();
                }
            }
        }
        return StatisticsHolder.instance;
    }

    public void setSessionIds(String sourceId, String channelId) {
        this.sessionId = sourceId;
        this.userId = channelId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public void setPlayType(int playType) {
        Logger2.error("StatisticsCollection playtype:" + playType);
        this.playType = playType;
    }

    public void setRequestUriDuration(long requestUriDuration) {
        Logger2.error("StatisticsCollection requestUriDuration:" + requestUriDuration);
        this.requestUriDuration = requestUriDuration;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public void setBufferTime(long time) {
        // Values of an hour (3,600,000 ms) or more are ignored and the previous value is kept.
        if (time < 1000 * 60 * 60) {
            bufferTime = time;
        }
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public void setPendingVideoId(String pendingVideoId) {
        this.pendingVideoId = pendingVideoId;
    }

    public void markFullscreen() {
        this.fullscreen = 1;
    }

    public void increasePauseTimes() {
        this.pauseTimes++;
    }

    public void increaseSeekTimes() {
        this.seekTimes++;
    }

    public void setFavorited(String vid, int state) {
        this.favorited = state;
        if (state == 1 && !this.favoritedSeen) {
            this.favoritedSeen = true;
        }
    }

    public void setSubscribed(String uid, int state) {
        this.subscribed = state;
        if (state == 1 && !this.subscribedSeen) {
            this.subscribedSeen = true;
        }
    }

    public void markCommentedNo() {
        this.commented = 0;
    }

    public void markCommentedYes() {
        this.commented = 1;
    }

    public void markCommentedNoneVisible() {
        this.commented = 2;
    }

    public void markViewCommented() {
        this.viewCommented = 1;
    }

    public void setShareAction(String vid, int action) {
        Logger2.error("Deliver userClickShare action:" + action);
        this.shareAction = action;
    }

    public int getShareAction() {
        return shareAction;
    }

    public void setViewCommentPages(int number) {
        this.viewCommentPages = number;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEndPosition(long endPosition) {
        this.endPosition = endPosition;
    }

    public void increaseBufferTimes() {
        this.bufferTimes++;
    }

    public void addBufferTime(long time) {
        // Spans of an hour or more are not added, the same limit setBufferTime uses.
        if (time < 1000 * 60 * 60) {
            this.bufferAllTime += time;
        }
    }

    public void setWatchType(int watchType) {
        Logger2.error("Statistics watch type:" + watchType);
        this.watchType = watchType;
    }

    public void addPlayDuration() {
        // Only acts when a span is open. Spans over 10 hours (36,000,000 ms) are discarded, but
        // the span is still closed. For example, starting at 1,000 ms and adding at 31,000 ms adds
        // 30,000 ms, which is reported as "30".
        if (playStartTime > 0) {
            long now = System.currentTimeMillis();

            if (now - playStartTime <= 1000 * 60 * 60 * 10) {
                this.playDuration += (now - playStartTime);
            }
            playStartTime = 0;
        }
    }

    public void startPlayTiming() {
        this.playStartTime = System.currentTimeMillis();
    }

    /**
     * Reads the fields without changing them, so calling it twice gives the same snapshot.
     * Counters become strings, while requestUriDuration stays a long and serverIp and lastVideoId
     * may be null.
     */
    public HashMap<String, Object> buildReportMap() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("viewCommented", "" + this.viewCommented);
        map.put("share", "" + this.shareAction);
        map.put("commented", "" + this.commented);
        // Reports 2 when the state is now 0 but was 1 earlier in this video, and otherwise the
        // current state.
        map.put("subscribed", this.subscribed == 0 && this.subscribedSeen ? "" + 2 : "" + this.subscribed);
        map.put("favorited", this.favorited == 0 && this.favoritedSeen ? "" + 2 : "" + this.favorited);
        map.put("fullscreen", "" + this.fullscreen);
        map.put("viewCommentPages", "" + this.viewCommentPages);
        map.put("seekTimes", "" + this.seekTimes);
        map.put("pauseTimes", "" + this.pauseTimes);
        // Millisecond values are divided by 1000 with integer division, so 65,900 ms becomes "65".
        // bufTime and bufAllTime are not divided.
        map.put("duration", "" + this.duration / 1000);
        map.put("playDuration", "" + this.playDuration / 1000);
        // The end position is capped at the duration. An end position of 130,000 ms with a
        // duration of 120,000 ms gives "120".
        map.put("endDuration", "" + ((this.endPosition > this.duration) ? this.duration / 1000 : this.endPosition / 1000));
        map.put("error", "" + this.errorCount);
        map.put("bufTime", "" + this.bufferTime);
        map.put("videoViewLoadDuration", "" + this.bufferTime);
        map.put("bufTimes", "" + this.bufferTimes);
        map.put("bufAllTime", "" + this.bufferAllTime);
        map.put("serverIp", this.serverIp);
        map.put("retryTimes", "0");
        map.put("lastVideoId", this.lastVideoId);
        map.put("watchType", "" + this.watchType);
        map.put("playType", "" + this.playType);
        map.put("requestUriDuration", this.requestUriDuration);
        map.put("videoViewLoadDuration2", "0");
        map.put("recType", "");
        return map;
    }

    /**
     * Not every field is cleared: serverIp, bufferTime, playType, requestUriDuration and userId
     * carry over to the next video. shareAction returns to DEFAULT_SHARE_ACTION rather than 0.
     */
    public void reset() {
        fullscreen = 0;
        favorited = 0;
        subscribed = 0;
        commented = 0;
        viewCommented = 0;
        shareAction = ActionType.PlayConstants.DEFAULT_SHARE_ACTION;
        viewCommentPages = 0;
        pauseTimes = 0;
        seekTimes = 0;
        errorCount = 0;
        bufferTimes = 0;
        duration = 0;
        bufferAllTime = 0;
        endPosition = 0;
        playDuration = 0;
        playStartTime = 0;
        watchType = 0;
        sessionId = "";
        favoritedSeen = false;
        subscribedSeen = false;
        // lastVideoId changes only when a pending id was set, so an empty pending id leaves the
        // previous lastVideoId in place.
        if (StringUtils.isNotEmpty(pendingVideoId)) {
            lastVideoId = pendingVideoId;
        }
        pendingVideoId = "";
    }

    private static class StatisticsHolder {
        static StatisticsCollection instance = new StatisticsCollection();
    }
}
