package com.yixia.download;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.yixia.cipher.MD5;
import com.yixia.download.model.DownloadTask;
import com.yixia.util.Logger;

import java.io.File;

/**
 * Downloads an app's installer (the APK an ad leads to) into the app's download folder and opens
 * the system installer when it is complete. The listener hears the steps of the download.
 */
public class DownloadApp {

    private final Context context;
    private final Downloader downloader;
    private Downloader.DownloadListener listener;

    private DownloadApp(Context context) {
        this.context = context.getApplicationContext();
        File dir = this.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(this.context.getFilesDir(), "download");
        }
        downloader = new Downloader(this.context, dir);
        setListener(null);
    }

    public static DownloadApp newInstance(Context context) {
        return new DownloadApp(context);
    }

    /** The listener of the downloads (null: none); replaces the one before. */
    public void setListener(Downloader.DownloadListener listener) {
        this.listener = listener;
        downloader.setListener(new Downloader.DownloadListener() {
            @Override
            public void onAddTask(String url, String path, boolean exist) {
                if (DownloadApp.this.listener != null) DownloadApp.this.listener.onAddTask(url, path, exist);
            }

            @Override
            public void onStart(String url, String fileName) {
                if (DownloadApp.this.listener != null) DownloadApp.this.listener.onStart(url, fileName);
            }

            @Override
            public void onSuccess(String url, String file, String fileName) {
                if (DownloadApp.this.listener != null) DownloadApp.this.listener.onSuccess(url, file, fileName);
                install(file);
            }

            @Override
            public void onStop(String url, String fileName) {
                if (DownloadApp.this.listener != null) DownloadApp.this.listener.onStop(url, fileName);
            }

            @Override
            public void onProgressChanged(String url, String fileName, float rate) {
                if (DownloadApp.this.listener != null) DownloadApp.this.listener.onProgressChanged(url, fileName, rate);
            }

            @Override
            public void onFailed(String url, String fileName, int code, String msg) {
                if (DownloadApp.this.listener != null) DownloadApp.this.listener.onFailed(url, fileName, code, msg);
            }
        });
    }

    /**
     * Downloads the installer at url (named after the MD5 of the URL, ".apk"), unless it is there
     * already, then opens it.
     *
     * @param title name of the app, kept with the task
     * @param icon  icon address, kept with the task ("" when none)
     * @param md5   the installer's checksum, kept with the task
     * @param size  the installer's size in bytes, 0 when unknown
     */
    public void download(String url, String title, String icon, String md5, long size) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        downloader.download(url, MD5.md5Encode(url) + ".apk", title, icon, md5, size, DownloadTask.Type.APK);
    }

    private void install(String file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Android 7 and later let no file Uri leave the app: the app's FileProvider hands the
            // installer a content Uri instead (res/xml/apk_paths.xml holds the download folders).
            Uri uri = Build.VERSION.SDK_INT >= 24
                    ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(file))
                    : Uri.fromFile(new File(file));
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e("DownloadApp.install", e);
        } catch (RuntimeException e) {
            Logger.e("DownloadApp.install", e);
        }
    }
}
