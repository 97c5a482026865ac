/*
 * Sends push statistics to the server's push_stat.json endpoint, one HTTP request per call, each
 * on its own AsyncTask so the network work stays off the calling thread. The act parameter tells
 * the reports apart: 1 for sendStatMessage, 3 for sendStatTaskId, and 2 for both
 * sendStatMessageAct2 and sendStatNetworkImei. The response is only written to the log; nothing is
 * returned to the caller, and the methods share no state. AsyncTask.execute must be called on the
 * main thread.
 */
package com.yixia.videoeditor.ui.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.base.common.helper.NetworkTypeHelper;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class PushStatReporter {


    /**
     * 上报到 push_stat.json 的参数:
     * "act":     1、2 或 3
     * "msg":     消息
     * "taskid":  taskId
     * "network": 网络类型
     * "imei":    IMEI识别码
     */
    public static void sendStatMessage(final String msg) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // msg must be non-null, because URLEncoder.encode throws on null; if encoding
                // fails, the request still goes out with act alone.
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("act", "1");
                try {
                    hashMap.put("msg", URLEncoder.encode(msg, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // HttpUtils.request receives the endpoint URL built from the base URL, together
                // with the map; the result string is logged at error level whatever it contains.
                String result = HttpUtils.request(
                        HttpUtils.getBaseUrl() + "push_stat.json", hashMap);
                Logger2.errorMessage("[YixiaStatistics]result " + result);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.execute();
    }

    public static void sendStatMessageAct2(final String msg) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("act", "2");
                try {
                    // Uses the same UTF-8 encoding as sendStatMessage; only the act value differs.
                    hashMap.put("msg", URLEncoder.encode(msg, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String result = HttpUtils.request(
                        HttpUtils.getBaseUrl() + "push_stat.json", hashMap);
                Logger2.errorMessage("[YixiaStatistics]result " + result);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.execute();
    }

    public static void sendStatTaskId(final String taskId) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("act", "3");
                // A null or empty taskId is left out, so the server receives act=3 alone; a
                // present taskId is URL-encoded in UTF-8.
                if (StringUtils.isNotEmpty(taskId)) {
                    try {
                        hashMap.put("taskid", URLEncoder.encode(taskId, "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                String result = HttpUtils.request(
                        HttpUtils.getBaseUrl() + "push_stat.json", hashMap);
                Logger2.errorMessage("[YixiaStatistics]result " + result);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.execute();
    }


    public static void sendStatNetworkImei(final Context context, final String taskId) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("act", "2");
                if (StringUtils.isNotEmpty(taskId)) {
                    // Unlike in sendStatTaskId, the task id goes into the map without URL
                    // encoding.
                    hashMap.put("taskid", taskId);
                }

                // Any failure here is swallowed. Because network is put first, an exception from
                // getIMEI still leaves the network type in the map, while one from getNetworkType
                // leaves out both. The IMEI is read through the application context rather than
                // the context passed in.
                try {
                    hashMap.put("network", String.valueOf(NetworkTypeHelper.getNetworkType(context)));
                    hashMap.put("imei", DeviceUtils.getIMEI(VideoApplication.getContext()));
                } catch (Exception e) {
                }

                String result = HttpUtils.request(
                        HttpUtils.getBaseUrl() + "push_stat.json", hashMap);
                Logger2.errorMessage("[YixiaStatistics]result " + result);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.execute();
    }

}
