/*
 * Fetches an app's ad-position configuration over HTTP and reports the outcome through a three-way
 * callback. getAdConfig starts a daemon thread that calls request, parses the reply and sorts it
 * into exactly one of success, failure or error. It then posts that result to the main looper,
 * where the callback is invoked. request builds the address from the shared Config plus the app id
 * and turns any non-200 status into an exception.
 */
package com.yixia.sdk;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.yixia.sdk.config.Config;
import com.yixia.util.FileUtil;
import com.yixia.util.Logger;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the ad positions of one app from the ad server ({@link Config.ReqPre#ReqAdConfig}).
 * <p>
 * The server answers {"code":0,"msg":"","data":{...}}; data is keyed by channel id, then by
 * refresh index, each entry a list of {position, ad_id} (the form SdkAdLoader.loadAdPositions
 * reads). The request runs on a background thread and the callback is called on the main thread:
 * {@link ConfigCallBack#onSuccess(String)} with data as JSON text when code is 0,
 * {@link ConfigCallBack#onFailed(String)} with the server's message for any other code, and
 * {@link ConfigCallBack#onError(String)} when the request or the reply could not be read.
 */
public class AdConfig {

    private static final String TAG = "AdConfig";

    private final String appId;

    /** @param appId the app's id at the ad server (the one the splash ad uses) */
    public AdConfig(String appId) {
        this.appId = appId;
    }

    public void getAdConfig(final ConfigCallBack callBack) {
        // Created on the calling thread but bound to the main looper, so the callback runs on the
        // main thread whichever thread calls getAdConfig.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String success = null;
                String failure = null;
                String error = null;
                try {
                    JSONObject reply = new JSONObject(request());
                    // A missing or non-numeric code counts as -1, so it goes to onFailed rather
                    // than onSuccess.
                    if (reply.optInt("code", -1) == 0) {
                        JSONObject data = reply.optJSONObject("data");
                        // A code of 0 without a data object still succeeds, with an empty string.
                        success = data == null ? "" : data.toString();
                    } else {
                        failure = reply.optString("msg");
                    }
                } catch (Exception e) {
                    Logger.e(TAG, e);
                    error = String.valueOf(e);
                }
                // Exactly one of the three is non-null: failure holds optString's result, which is
                // never null, and error is set only when an exception was thrown.
                final String onSuccess = success;
                final String onFailed = failure;
                final String onError = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked here, after the request, so a null callback still makes the
                        // request but reports nothing.
                        if (callBack == null) {
                            return;
                        }
                        if (onSuccess != null) {
                            callBack.onSuccess(onSuccess);
                        } else if (onFailed != null) {
                            callBack.onFailed(onFailed);
                        } else {
                            callBack.onError(onError);
                        }
                    }
                });
            }
        }, "YXAdConfig");
        // Daemon, so a pending request does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    private String request() throws Exception {
        String url = Uri.parse(Config.getInstance().getString(Config.ReqPre.ReqDOMAIN, Config.ReqPre.ReqAdConfig))
                .buildUpon().appendQueryParameter("appid", appId).build().toString();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // Thrown so that non-200 answers reach onError through the catch in getAdConfig.
                throw new IllegalStateException("ad config answered " + code);
            }
            return new String(FileUtil.toByteArray(conn.getInputStream()), "UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /** Outcome of {@link #getAdConfig(ConfigCallBack)}, on the main thread. */
    public interface ConfigCallBack {
        /** @param url the ad positions, as JSON text */
        void onSuccess(String url);

        void onFailed(String error);

        void onError(String exception);
    }
}
