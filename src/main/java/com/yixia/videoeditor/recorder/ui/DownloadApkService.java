package com.yixia.videoeditor.recorder.ui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.FileUtils;
import com.yixia.videoeditor.ui.service.IDownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads APKs (the app's own update, or a partner app) into the app's storage and offers to
 * install them. Screens bind to it and talk to it through {@link IDownloadService}; the service is
 * in the same process, so onBind hands out the Stub itself.
 * <p>
 * Each download runs on its own thread and shows its progress in a notification (one per
 * APKEntity type). A finished APK replaces the previous file for that url, its notification turns
 * into "tap to install" and the installer is opened right away. While a download is running the
 * service keeps itself started, so it survives the screens unbinding, and stops when the last
 * download ends and nobody is bound.
 */
public class DownloadApkService extends Service {

    /** The APKs that screens offer to download. */
    public enum APKEntity {
        /** The app itself (update); callers pass the url of the new version. */
        MIAOPAI(1, "https://www.download.example/download"),
        /** The partner app Xiaokaxiu, offered by ApkInstallHelper. */
        XIAOKAXIU(2, "https://www.download.example/xiaokaxiu");

        /** The type passed to IDownloadService.startDownload. */
        public final int type;
        /** Where the APK is downloaded from. */
        public final String downLoadUrl;
        /**
         * Set by ApkInstallHelper before it binds: whether the download should start as soon as
         * the service is connected (true after the user asked for it).
         */
        public boolean needDownLoad;

        APKEntity(int type, String downLoadUrl) {
            this.type = type;
            this.downLoadUrl = downLoadUrl;
        }
    }

    private static final String CHANNEL_ID = "apk_download";
    /** Notification ids are this plus the APKEntity type. */
    private static final int NOTIFICATION_BASE = 0x4150;
    private static final String APK_MIME = "application/vnd.android.package-archive";
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /** The urls being downloaded now. Touched on the main thread and the download threads. */
    private final Set<String> running = new HashSet<String>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private NotificationManager notificationManager;

    private final IDownloadService.DownloadServiceStub binder = new IDownloadService.DownloadServiceStub() {

        @Override
        public void startDownload(int type, String url) {
            DownloadApkService.this.startDownload(type, url);
        }

        @Override
        public boolean isDownloaded(String url) {
            synchronized (running) {
                return url != null && running.contains(url);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26 && notificationManager != null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.apk_download_channel), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started only by startDownload, to outlive the bound screens while downloading.
        return START_NOT_STICKY;
    }

    private void startDownload(final int type, final String url) {
        if (url == null || url.length() == 0) {
            return;
        }
        synchronized (running) {
            if (!running.add(url)) {
                // Already on its way.
                return;
            }
        }
        try {
            startService(new Intent(this, DownloadApkService.class));
        } catch (IllegalStateException e) {
            // Android 8+ refuses starting services from the background; the download then runs
            // for as long as a screen stays bound.
            Logger2.logStackTrace(e);
        }
        showProgress(type, 0);

        new Thread(new Runnable() {
            @Override
            public void run() {
                final File apk = apkFile(url);
                final boolean ok = fetch(type, url, apk);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishDownload(type, url, ok ? apk : null);
                    }
                });
            }
        }, "apk-download-" + type).start();
    }

    /** Runs on the main thread when a download ends; apk is null when it failed. */
    private void finishDownload(int type, String url, File apk) {
        boolean idle;
        synchronized (running) {
            running.remove(url);
            idle = running.isEmpty();
        }
        if (apk != null) {
            Intent install = installIntent(apk);
            if (install != null) {
                showDone(type, install);
                try {
                    startActivity(install);
                } catch (ActivityNotFoundException e) {
                    Logger2.logStackTrace(e);
                }
            } else {
                showFailed(type);
            }
        } else {
            showFailed(type);
        }
        if (idle) {
            // Stops only once nobody is bound any more.
            stopSelf();
        }
    }

    /** The APK's place in the app's storage: apk/&lt;md5 of url&gt;.apk. */
    private File apkFile(String url) {
        File dir = FileUtils.getDirectory(this, "apk");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, FileUtils.getCacheFileName(url) + ".apk");
    }

    /**
     * Downloads url into a temporary file next to apk and moves it onto apk when complete.
     * Runs on a download thread; returns whether apk now holds the whole file.
     */
    private boolean fetch(int type, String url, File apk) {
        File tmp = new File(apk.getPath() + ".tmp");
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            // Always over https, so the installer gets no package swapped on the way.
            conn = (HttpURLConnection) new URL(url.replaceFirst("^http://", "https://")).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setInstanceFollowRedirects(true);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Logger2.error("DownloadApkService: HTTP " + code + " for " + url);
                return false;
            }
            long total = conn.getContentLength();
            in = conn.getInputStream();
            out = new FileOutputStream(tmp);
            byte[] buffer = new byte[16 * 1024];
            long done = 0;
            int lastPercent = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                if (total > 0) {
                    int percent = (int) (done * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        showProgress(type, percent);
                    }
                }
            }
            out.close();
            out = null;
            if (total > 0 && done != total) {
                Logger2.error("DownloadApkService: incomplete download of " + url);
                return false;
            }
            if (apk.exists() && !apk.delete()) {
                return false;
            }
            return tmp.renameTo(apk);
        } catch (IOException e) {
            Logger2.logStackTrace(e);
            return false;
        } finally {
            FileUtils.closeQuietly(in);
            FileUtils.closeQuietly(out);
            if (conn != null) {
                conn.disconnect();
            }
            if (tmp.exists()) {
                tmp.delete();
            }
        }
    }

    /**
     * The installer's Intent for apk: a content Uri from the app's FileProvider on Android 7 and
     * later (file Uris may not leave the app there), a file Uri before. Null when the provider is
     * not set up for that file.
     */
    private Intent installIntent(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
            } catch (IllegalArgumentException e) {
                Logger2.logStackTrace(e);
                return null;
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, APK_MIME);
        return intent;
    }

    private NotificationCompat.Builder notification() {
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.app_icon)
                .setWhen(System.currentTimeMillis())
                .setOnlyAlertOnce(true);
    }

    private void notify(int type, NotificationCompat.Builder builder) {
        if (notificationManager != null) {
            notificationManager.notify(NOTIFICATION_BASE + type, builder.build());
        }
    }

    /** Called on the main thread and on the download thread. */
    private void showProgress(int type, int percent) {
        notify(type, notification()
                .setContentTitle(getString(R.string.apk_downloading))
                .setContentText(percent + "%")
                .setProgress(100, percent, false)
                .setOngoing(true));
    }

    private void showDone(int type, Intent install) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pi = PendingIntent.getActivity(this, type, install, flags);
        notify(type, notification()
                .setContentTitle(getString(R.string.apk_download_done))
                .setContentIntent(pi)
                .setAutoCancel(true));
    }

    private void showFailed(int type) {
        notify(type, notification()
                .setContentTitle(getString(R.string.apk_download_failed))
                .setAutoCancel(true));
    }
}
