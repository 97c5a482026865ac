/*
 * Downloads each requested URL through one single-threaded XHttpClient, so queued downloads run
 * one at a time in call order. download records the task in DownloadStore and checks whether the
 * target file is already complete. Otherwise it fetches into fileName.tmp with resume on; on a 2xx
 * answer the temp file is renamed to fileName and the stored progress set to 1. Every XHttp
 * callback runs on the client's thread and is turned into a Step that post runs on the main thread
 * against whatever listener is set at that moment.
 */
package com.yixia.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yixia.cipher.MD5;
import com.yixia.download.model.DownloadTask;
import com.yixia.download.model.DownloadTaskImpl;
import com.yixia.download.store.DownloadStore;
import com.yixia.http.XHttp;
import com.yixia.http.XHttpClient;
import com.yixia.http.XHttpHandler;
import com.yixia.http.XHttpRequest;
import com.yixia.http.XHttpResponse;

import java.io.File;

/**
 * Downloads files into a folder, one task per URL (task id: the MD5 of the URL): the file is
 * written under a temporary name, continued where it stopped when the server allows, and renamed
 * to its final name once complete. Tasks are kept in the {@link DownloadStore}. The listener hears
 * every step on the main thread.
 */
public class Downloader {

    /** Steps of a download, on the main thread. */
    public interface DownloadListener {
        /** The task was added; exist tells that the file at path is complete already. */
        void onAddTask(String url, String path, boolean exist);

        void onStart(String url, String fileName);

        /** The file is complete at file (absolute path). */
        void onSuccess(String url, String file, String fileName);

        void onStop(String url, String fileName);

        /** rate: 0..1 of the expected size, when it is known. */
        void onProgressChanged(String url, String fileName, float rate);

        /** code: the HTTP status, or -1 for a network or disk failure. */
        void onFailed(String url, String fileName, int code, String msg);
    }

    private final Context context;
    private final File dir;
    private final XHttpClient httpClient = XHttp.newHttpClient(1);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because it is set from any thread and read inside main-thread runnables; each Step
     * reads it once, when it runs.
     */
    private volatile DownloadListener listener;

    public Downloader(Context context, File dir) {
        this.context = context.getApplicationContext();
        this.dir = dir;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Starts downloading url as fileName, unless that file is complete already (then only
     * onAddTask with exist = true and onSuccess are told).
     *
     * @param type the kind kept with the task
     * @param size the expected size in bytes, 0 when unknown
     */
    public void download(final String url, final String fileName, String title, String icon, String md5, long size,
                         DownloadTask.Type type) {
        // The task id and stored record are keyed by the MD5 of the URL, so a second call for the
        // same URL is saved under the same key.
        final String taskId = MD5.md5Encode(url);
        final File target = new File(dir, fileName);
        final DownloadTaskImpl task = new DownloadTaskImpl();
        task.setId(taskId);
        task.setUrl(url);
        task.setTitle(title);
        task.setIcon(icon);
        task.setMd5(md5);
        task.setSize(size);
        task.setType(type.value);
        task.setPath(target.getAbsolutePath());
        task.setName(fileName);
        task.setCreateTime(System.currentTimeMillis());
        task.setLastModified(System.currentTimeMillis());
        // With size 0 any existing file counts as complete; otherwise the length must match
        // exactly. For example, size 1000 with a 400-byte file gives false, and the download
        // starts.
        final boolean exist = target.exists() && (size <= 0 || target.length() == size);
        task.setProgress(exist ? 1f : 0f);
        DownloadStore.getInstance(context).saveOrUpdate(taskId, task);
        post(new Step() {
            @Override
            public void tell(DownloadListener l) {
                l.onAddTask(url, target.getAbsolutePath(), exist);
            }
        });
        if (exist) {
            post(new Step() {
                @Override
                public void tell(DownloadListener l) {
                    l.onSuccess(url, target.getAbsolutePath(), fileName);
                }
            });
            return;
        }
        // Creates the folder before the request is queued; a folder that exists already is left as
        // it is.
        dir.mkdirs();
        // Writing under the .tmp name keeps a partial file from passing the exist check above.
        // With resume true the client asks for the bytes after the temp file's length: a temp file
        // of 4096 bytes is continued from byte 4096 when the server answers 206, and rewritten
        // from 0 on a plain 200.
        final String tempName = fileName + ".tmp";
        httpClient.get(url, dir.getAbsolutePath(), tempName, true, new XHttpHandler() {
            @Override
            public void onStart(XHttpRequest request) {
                post(new Step() {
                    @Override
                    public void tell(DownloadListener l) {
                        l.onStart(url, fileName);
                    }
                });
            }

            @Override
            public void onSuccess(XHttpRequest request, XHttpResponse response) {
                File temp = new File(response.getLocalFile());
                // Runs on the client's thread. If the rename fails, the temp file stays and the
                // caller hears onFailed with -1.
                if (!temp.renameTo(target)) {
                    fail(-1, "rename failed");
                    return;
                }
                DownloadStore.getInstance(context).updateProgress(taskId, 1f);
                post(new Step() {
                    @Override
                    public void tell(DownloadListener l) {
                        l.onProgressChanged(url, fileName, 1f);
                        l.onSuccess(url, target.getAbsolutePath(), fileName);
                    }
                });
            }

            // Downloads are queued with no retries, so the client does not call this.
            @Override
            public void onRetry(XHttpRequest request, String error) {
            }

            @Override
            public void onFailed(XHttpRequest request, XHttpResponse response) {
                int code;
                try {
                    // The client's msg starts with the status, so "404 Not Found" gives 404; a
                    // null or non-numeric msg falls to -1.
                    code = Integer.parseInt(response.getMsg().split(" ")[0]);
                } catch (Exception e) {
                    code = -1;
                }
                fail(code, response.getMsg());
            }

            @Override
            public void onError(XHttpRequest request, String error) {
                fail(-1, error);
            }

            private void fail(final int code, final String msg) {
                post(new Step() {
                    @Override
                    public void tell(DownloadListener l) {
                        l.onFailed(url, fileName, code, msg);
                    }
                });
            }
        });
    }

    private interface Step {
        void tell(DownloadListener listener);
    }

    /**
     * A listener cleared before the runnable runs drops the step; one set in between receives it.
     */
    private void post(final Step step) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadListener l = listener;
                if (l != null) {
                    step.tell(l);
                }
            }
        });
    }
}
