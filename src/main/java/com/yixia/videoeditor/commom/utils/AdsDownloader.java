/*
 * Downloads a file over HTTP into a local file and records the finished download in the ads table
 * through AdsRepository, and decides whether the user's network setting should block downloading
 * right now. The download runs asynchronously on OkHttp's callback thread, so download returns
 * before any bytes are written. The ads record is saved only after the whole response body has
 * been copied, so the table never points at a download that did not finish.
 */
package com.yixia.videoeditor.commom.utils;

import android.content.Context;

import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.po.POAds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AdsDownloader {

    /**
     * Created lazily on the first successful download and reused by later downloads on this
     * instance.
     */
    private AdsRepository adsRepository;

    /**
     * 下载文件
     *
     * @param href
     * @param targetFile
     */
    public void download(String href, final File targetFile, final POAds ads) {
        // An empty href or a null target makes the call a silent no-op, with no callback and no
        // record.
        if (!StringUtils.isEmpty(href) && targetFile != null) {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(href).build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // A non-2xx response closes the body and returns, so the ads record is left
                    // unchanged.
                    if (!response.isSuccessful()) {
                        response.body().close();
                        return;
                    }
                    InputStream inputStream = response.body().byteStream();

                    try {
                        // Opening the stream creates or overwrites the target file.
                        FileOutputStream outputStream = new FileOutputStream(targetFile);
                        byte[] buf = new byte[2048];
                        int len = -1;
                        while ((len = inputStream.read(buf)) != -1) {
                            outputStream.write(buf, 0, len);
                        }
                        outputStream.flush();

                        if (adsRepository == null) {
                            adsRepository = new AdsRepository();
                        }
                        ads.downloadTime = System.currentTimeMillis();
                        // Status 200 is the value AdsRepository.findDownloaded filters on to find
                        // completed downloads.
                        ads.downloadStatus = 200;
                        ads.sdcardPath = targetFile.getAbsolutePath();
                        // save inserts or updates by db_id, so downloading the same ad again
                        // refreshes its time and path.
                        adsRepository.save(ads);
                        Logger2.errorTagged("ADS", "下载完成");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * 当前网络状态是否该限制,如果为true,说明用户指定了网络状态,并且当前不是wifi连接
     *
     * @param context
     * @return
     */
    public static boolean isNetworkRestricted(Context context) {
        // A null context counts as restricted. Otherwise, with the "isBindWeibowangka" flag on and
        // no wifi the result is true; with the flag on and wifi it is false; with the flag off it
        // is always false.
        boolean restricted = true;
        if (context == null) {
            restricted = true;
        } else {
            boolean isCloseMobile = PreferenceUtils.getBoolean(context, "setting", "isBindWeibowangka", false);
            if (isCloseMobile) {
                if (NetworkUtils.isWifiAvailable(context)) {
                    restricted = false;
                } else {
                    restricted = true;
                }
            } else {
                restricted = false;
            }
        }

        return restricted;

    }
}
