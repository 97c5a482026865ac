package com.yixia.upload.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.text.TextUtils;

import com.yixia.upload.model.PutObjectRequest;
import com.yixia.upload.provider.UploaderProvider;
import com.yixia.upload.slice.UploadTask;
import com.yixia.upload.strategy.UploadApi;
import com.yixia.upload.util.FileUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs the uploads UploaderLauncher asks for, one UploadTask (thread) per video file, and tells the
 * app how they go with the broadcast "com.yixia.vcamera.upload.broadcast" (extras: type = the
 * task's event or progress code, ext = its value, key, path = the video file, status = 3 when the
 * upload failed, upload_thumb = the cover's address once uploaded).
 * <p>
 * Intent extras: dotype 0 starts (or resumes) the upload described by the other extras of
 * UploaderLauncher.startUpload; dotype 1 stops the upload of the file in "videoPath" and drops its
 * row from the upload queue. An upload is resumed from its row in UploaderProvider: the session
 * (upload_id, upload_scid, upload_server, upload_base_storage, upload_part_size) and the last
 * chunk the server acknowledged (upload_number), which is sent again first.
 */
public class UploaderService extends Service {

    public static final String ACTION_UPLOAD = "com.yixia.vcamera.upload.broadcast";

    private static volatile boolean running;

    private final Map<String, UploadTask> tasks = new HashMap<String, UploadTask>();

    /** Whether the service is up: the upload tasks retry failed requests only while it is. */
    public static boolean isRunning(Context context) {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
    }

    @Override
    public void onDestroy() {
        running = false;
        synchronized (tasks) {
            for (UploadTask task : tasks.values()) {
                task.interrupt();
            }
            tasks.clear();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.getIntExtra("dotype", 0) == 1) {
                remove(intent.getStringExtra("videoPath"));
            } else {
                start(intent);
            }
        }
        return START_NOT_STICKY;
    }

    /** Stops the upload of videoPath, if one runs, and deletes its row. */
    private void remove(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        synchronized (tasks) {
            UploadTask task = tasks.remove(videoPath);
            if (task != null) {
                task.interrupt();
            }
        }
        getContentResolver().delete(UploaderProvider.CONTENT_URI, "_data=?", new String[] { videoPath });
    }

    private void start(Intent intent) {
        final String videoPath = intent.getStringExtra("videoPath");
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        synchronized (tasks) {
            UploadTask running = tasks.get(videoPath);
            if (running != null && running.isAlive()) {
                return;
            }
        }
        final String key = intent.getStringExtra("key");
        String coverPath = intent.getStringExtra("coverPath");
        String suid = intent.getStringExtra("suid");
        int targetStatus = intent.getIntExtra("targetStatus", 0);
        String title = intent.getStringExtra("title");

        PutObjectRequest request = new PutObjectRequest(key, videoPath, FileUtils.getFileLength(videoPath), 0, false,
                null, null, suid, intent.getIntExtra("width", 480), intent.getIntExtra("height", 480));
        request.setThumbnail(coverPath);
        request.setStatus(targetStatus);
        request.setTitle(title);
        request.setLocation(intent.getStringExtra("location"));
        request.setLocationText(intent.getStringExtra("locationText"));
        request.setTopic(intent.getStringExtra("topic"));
        request.setVideoLength(intent.getIntExtra("duration", 0));
        request.setChannelFormatJson(intent.getStringExtra("channelformatjson"));
        request.setXindongfang(intent.getStringExtra("xindongfang"));
        request.setSourceFilePath(intent.getStringExtra("importVideoSrcPath"));
        request.setSourceMd5Enabled(intent.getBooleanExtra("isImportVideo", false));
        // A Weibo data card uploads through the app's own upload host (UploadTask reads this flag
        // as "use the fixed upload host").
        request.setCancelled(intent.getBooleanExtra("weiboweika", false));
        request.setResumePart(0);

        ContentResolver resolver = getContentResolver();
        restoreOrInsertRow(resolver, request, intent);

        request.setPolicy(new UploadApi.ProgressListener() {
            @Override
            public boolean onProgress(int progressId, long percent) {
                Intent event = event(progressId, percent, key, videoPath);
                if (progressId < 0) {
                    // -201 timed out, -202 failed: the row is marked failed by the task
                    event.putExtra("status", 3);
                }
                sendBroadcast(event);
                return true;
            }
        });
        request.setSettings(new UploadApi.DetailedProgressListener() {
            @Override
            public boolean onProgressDetail(int progressId, long percent, Object unit, Object context) {
                if (progressId == 104 && unit instanceof PutObjectRequest) {
                    // a chunk stored (percent = its number): handed on as the percent (101), as the store path sends it
                    PutObjectRequest sent = (PutObjectRequest) unit;
                    progressId = 101;
                    percent = Math.min(100, percent * sent.getBlockSize() * 100 / Math.max(1, sent.getFileSize()));
                }
                Intent event = event(progressId, percent, key, videoPath);
                ContentValues cv = new ContentValues();
                if (progressId == 101) {
                    cv.put("percent", (int) percent);
                } else if (progressId == 102) {
                    cv.put("upload_rate", (int) percent);
                } else if (progressId == 103) {
                    if (unit instanceof String) {
                        event.putExtra("upload_thumb", (String) unit);
                    }
                    if (rowStatus(videoPath) == 3) {
                        event.putExtra("status", 3);
                    } else {
                        cv.put("percent", 100);
                    }
                }
                if (cv.size() > 0) {
                    getContentResolver().update(UploaderProvider.CONTENT_URI, cv, "_data=?", new String[] { videoPath });
                }
                sendBroadcast(event);
                return true;
            }
        });

        UploadTask task = new UploadTask(request, this, resolver, videoPath, true);
        synchronized (tasks) {
            tasks.put(videoPath, task);
        }
        task.start();
    }

    private static Intent event(int type, long ext, String key, String path) {
        Intent event = new Intent(ACTION_UPLOAD);
        event.putExtra("type", type);
        event.putExtra("ext", ext);
        event.putExtra("key", key);
        event.putExtra("path", path);
        return event;
    }

    /** The row's status (0 done, 1 uploading, 3 failed), -1 without a row. */
    private int rowStatus(String videoPath) {
        Cursor c = getContentResolver().query(UploaderProvider.CONTENT_URI, new String[] { "status" }, "_data=?",
                new String[] { videoPath }, null);
        try {
            return c != null && c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Takes the session and the progress of an earlier attempt from the file's row into request, and
     * marks the row uploading; without a row, adds one from the intent.
     */
    private void restoreOrInsertRow(ContentResolver resolver, PutObjectRequest request, Intent intent) {
        String videoPath = request.getFilePath();
        Cursor c = resolver.query(UploaderProvider.CONTENT_URI, new String[] { "_id", "upload_id", "upload_scid",
                "upload_server", "upload_base_storage", "upload_part_size", "upload_number" }, "_data=?",
                new String[] { videoPath }, null);
        boolean found = false;
        try {
            if (c != null && c.moveToFirst()) {
                found = true;
                String uploadId = c.getString(1);
                if (!TextUtils.isEmpty(uploadId)) {
                    request.setObjectKey(uploadId);
                    request.setEndpoint(c.getString(2));
                    request.setStorageHost(c.getString(3));
                    request.setStorageType(c.getString(4));
                    request.setBlockSize(c.getInt(5));
                    // the last acknowledged chunk is sent again: after the cover alone and after
                    // chunk 1 the row holds the same number
                    request.setResumePart(Math.max(0, c.getInt(6)));
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        ContentValues cv = new ContentValues();
        cv.put("status", 1);
        if (found) {
            resolver.update(UploaderProvider.CONTENT_URI, cv, "_data=?", new String[] { videoPath });
        } else {
            cv.put("_data", videoPath);
            cv.put("key", intent.getStringExtra("key"));
            cv.put("thumb", intent.getStringExtra("coverPath"));
            cv.put("duration", intent.getIntExtra("duration", 0));
            cv.put("col_upload_suid", intent.getStringExtra("suid"));
            cv.put("col_upload_target_status", intent.getIntExtra("targetStatus", 0));
            cv.put("title", intent.getStringExtra("title"));
            cv.put("desc", intent.getStringExtra("desc"));
            cv.put("upload_location", intent.getStringExtra("location"));
            cv.put("upload_location_text", intent.getStringExtra("locationText"));
            cv.put("upload_theme", intent.getStringExtra("themeInfo"));
            cv.put("upload_topic", intent.getStringExtra("topic"));
            cv.put("upload_really", 1);
            cv.put("upload_first", 0);
            cv.put("upload_number", 0);
            resolver.insert(UploaderProvider.CONTENT_URI, cv);
        }
    }
}
