/*
 * Holds one process-wide DownloadStore, always a DownloadDatabaseStore, created lazily under a
 * class lock. Callers use getInstance(Context) to bind a context before the first query, and the
 * abstract methods define the store operations.
 */
package com.yixia.download.store;

import android.content.Context;

import com.yixia.download.model.DownloadTask;

import java.util.List;

public abstract class DownloadStore {

    private static DownloadStore instance;


    public static DownloadStore getInstance() {
        if (instance == null) {
            synchronized (DownloadStore.class) {
                if (instance == null) {
                    instance = new DownloadDatabaseStore();
                }
            }
        }
        return instance;
    }

    /**
     * Calls init on every use, so each call rebinds the stored application context and reopens if
     * needed.
     */
    public static DownloadStore getInstance(Context context) {
        return getInstance().init(context);
    }

    public abstract boolean deleteById(String task_id);

    public abstract boolean updateProgress(String task_id, float progress);

    public abstract boolean saveOrUpdate(String task_id, DownloadTask task);

    public abstract DownloadStore init(Context context);

    public abstract List<DownloadTask> getAll();
}
