/*
 * Mutable record that Downloader fills field by field before saving it to DownloadStore. The
 * getters serve the DownloadTask view, and the setters build or rebuild an instance.
 */
package com.yixia.download.model;

import android.text.TextUtils;

/**
 * Plain {@link DownloadTask} with setters, as read back from the download store.
 */
public class DownloadTaskImpl implements DownloadTask {

    private String id;
    private String title;
    private String url;
    private String icon;
    /**
     * Starts as DEFAULT, so getType never returns null even when setType is not called.
     */
    private Type type = Type.DEFAULT;
    /**
     * Ranges from 0 to 1; Downloader sets 1 when the file is complete and 0 otherwise.
     */
    private float progress;
    /**
     * Expected byte count, 0 when unknown.
     */
    private long size;
    private String md5;
    private String path;
    private String name;
    /**
     * Milliseconds since the epoch, as Downloader sets them with System.currentTimeMillis.
     */
    private long createTime;
    private long lastModified;

    /** A task is usable when it has both an id and a url. */
    public boolean isValid() {
        // TextUtils.isEmpty treats null and "" alike, so either field missing makes the task
        // invalid.
        return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(url);
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Override
    public Type getType() {
        return type;
    }

    public void setType(int type) {
        // Takes the stored int, not a Type: an unknown number maps to DEFAULT rather than failing.
        this.type = Type.valueOf(type);
    }

    @Override
    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    @Override
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    @Override
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }
}
