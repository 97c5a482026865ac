/*
 * Keeps one shared instance holding a map from video path to publish time. markPublishTime stores
 * an entry, and trackPublish removes it and sends it, with the record and the size of
 * record.targetPath's file, to StatsTracker. The mark must come first for a time to be sent;
 * without one the time goes as an empty string. Map access is synchronized on the instance, while
 * the tracker call runs outside the lock.
 */
package com.yixia.mprecord.helper;

import com.yixia.mprecord.po.MpRecord;
import com.yixia.videoeditor.analytics.StatsTracker;
import com.yixia.videoeditor.commom.utils.FileUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Statistics of recordings: the publish screen marks when a video was sent off
 * ({@link #markPublishTime}) and reports the publish once it went through ({@link #trackPublish}),
 * as a video_shoot_publish event of StatsTracker with that time.
 */
public class RecordStats {

    private static RecordStats instance;

    /** Publish time (ms) by video path, until the publish is reported. */
    private final Map<String, Long> publishTimes = new HashMap<String, Long>();

    /**
     * Creates the instance on first use; being synchronized, two threads can never create two.
     */
    public static synchronized RecordStats getInstance() {
        if (instance == null) {
            instance = new RecordStats();
        }
        return instance;
    }

    private RecordStats() {
    }

    /** Remembers when the video at videoPath was published. */
    public synchronized void markPublishTime(String videoPath, long time) {
        // Marking the same path twice keeps only the later time.
        publishTimes.put(videoPath, time);
    }

    /**
     * Reports the publish of record: videoStatus as in StatsTracker#trackVideoPublish, followChecked
     * 1 when the reward's owner is followed, coverSource 0 (first frame), 1 (a chosen frame) or 2
     * (a picture), duration in seconds. The publish time marked for the video goes with it.
     */
    public void trackPublish(MpRecord record, int videoStatus, int followChecked, int coverSource, float duration) {
        Long publishTime;
        synchronized (this) {
            // remove rather than get, so each mark is reported at most once and the map does not
            // keep growing.
            publishTime = publishTimes.remove(record.targetPath);
        }
        StatsTracker.getInstance().trackVideoPublish(record, videoStatus, duration, "", followChecked, coverSource, "",
                publishTime != null ? String.valueOf(publishTime) : "",
                String.valueOf(FileUtils.getFileSize(record.targetPath)));
    }
}
