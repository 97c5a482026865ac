/*
 * Holds one download's identity and its changing state for the code that runs and reports the
 * download. The key, url, directory and file name are fixed at construction. List position,
 * status, progress and an opaque tag are set afterwards. The five statistics fields are public and
 * can be set directly or through their setters.
 */
package com.yixia.videoeditor.commom.download;

/**
 * One file to download: a key that identifies the task ({@link #getFalg()}, e.g. a video's scid),
 * the source url, and the directory and file name it is saved under. A task started from a list
 * also carries the list position, and cached videos carry the ids their statistics report.
 */
public class DownloadInfo {

    /**
     * Final, so a task's identity cannot change after construction.
     */
    private final String falg;
    private final String url;
    private final String path;
    private final String name;
    /**
     * Starts at -1, so a task built with the four-argument constructor reads as having no list
     * position.
     */
    private int postion = -1;
    /**
     * Starts at 0, the "none" state described on getStatus.
     */
    private int status;
    private int curtenProgress;
    private Object tag;

    /**
     * Public fields that their setters also write; both routes change the same value.
     */
    public String videoId;
    public String source;
    public String channelId;
    public String contentId;
    public String impressionId;

    /**
     * @param falg key of the task; downloads with the same key are the same task
     * @param url  source url
     * @param path directory the file is saved in
     * @param name file name inside that directory
     */
    public DownloadInfo(String falg, String url, String path, String name) {
        this.falg = falg;
        this.url = url;
        this.path = path;
        this.name = name;
    }

    /** Same as the four-argument form, for a download started from list position postion. */
    public DownloadInfo(int postion, String falg, String url, String path, String name) {
        // Chains to the four-argument constructor so the fixed fields are set in one place, then
        // replaces the -1 default.
        this(falg, url, path, name);
        this.postion = postion;
    }

    public String getFalg() {
        return falg;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public int getPostion() {
        return postion;
    }

    public void setPostion(int postion) {
        this.postion = postion;
    }

    /** Download state of a cached video: 0 none, 1 downloading, 2 complete, 3 paused, 4 failed. */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** Progress in percent (0 to 100), updated while the file is written. */
    public void setCurtenProgress(int curtenProgress) {
        this.curtenProgress = curtenProgress;
    }

    /** Anything the starter of the download wants back in the callbacks. */
    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setImpressionId(String impressionId) {
        this.impressionId = impressionId;
    }
}
