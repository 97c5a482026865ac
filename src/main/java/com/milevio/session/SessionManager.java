/*
 * Measures how long the app stays in the foreground and posts each session to configured
 * endpoints. startSession loads the configuration, schedules SessionStopTask on a one-second Timer
 * and reports a zero-length start through SessionStartTask on TaskRunner. Once the stop task sees
 * the app is no longer in front, it reports the elapsed seconds and clears the shared static
 * timer, task and start time under the class lock. reportSession posts encoded parameters to a
 * primary and an optional secondary URL, and sends a plain diagnostic post when the request fails.
 */
package com.milevio.session;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.q.task.TaskRunner;
import com.q.bean.FMC;
import com.q.config.ConfigProvider;
import com.q.util.AppUtils;
import com.q.util.DeviceIds;
import com.q.util.HttpUtil;
import com.q.util.Logger2;
import com.q.net.ReportResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SessionManager {

    /**
     * Replaced by the loaded configuration when startSession creates a new timer; reportSession
     * reads its URLs from here.
     */
    private static FMC config = new FMC();
    static boolean running = false;
    /**
     * Epoch seconds while a session runs; SessionStopTask briefly reuses it to hold the duration,
     * then resets it to 0.
     */
    static long sessionStart;
    /**
     * A cancelled Timer cannot be scheduled again, so the stop task nulls timer and stopTask and
     * startSession recreates both.
     */
    static Timer timer;
    static TimerTask stopTask;

    public SessionManager() {
    }

    public static void initialize(Context context) {
        TaskRunner.execute(new InitTask(context));
    }

    /**
     * Synchronized on the class, the same lock SessionStopTask takes for teardown, so a start
     * cannot interleave with a stop.
     */
    public static synchronized void startSession(Context context) {
        if (timer == null) {
            timer = new Timer();
            config = ConfigProvider.getConfig(context);
        }
        if (stopTask == null) {
            stopTask = new SessionStopTask(context);
        }
        // Repeated calls during an active session are no-ops, which also avoids scheduling the
        // same TimerTask twice.
        if (!running) {
            running = true;
            // The first foreground check runs at once, then every 1000 ms.
            timer.schedule(stopTask, 0, 1000);
            // Stored in seconds, so the stop task's 7200 bound is two hours.
            sessionStart = System.currentTimeMillis() / 1000;
            TaskRunner.execute(new SessionStartTask(context));
        }
    }

    static void reportSession(Context context, long dur) {
        // With no network the report is dropped, not queued.
        if (!AppUtils.isNetworkAvailable(context)) {
            Logger2.log("report milevio cancel:NETWOKR ERROR");
        } else {
            Map<String, String> params = buildParams(context, dur);
            if (params != null) {
                boolean suc = HttpUtil.post(config.getMilevio(), params).isSuccess();
                String url2 = config.getMilevio2();
                ReportResult res = new ReportResult();
                res.setMessage("");
                // When a secondary URL is set, suc and res take its result, so the fallback
                // depends only on that post; otherwise res keeps its empty message.
                if (!TextUtils.isEmpty(url2)) {
                    res = HttpUtil.post(url2, params);
                    suc = res.isSuccess();
                    Logger2.log("report milevio2:" + url2 + " status:" + suc);
                }
                //qs请求错误
                if (!suc) {
                    // Reads the configuration again instead of using the cached field.
                    String furl = ConfigProvider.getConfig(context).getFurl();
                    if (!TextUtils.isEmpty(furl)) {
                        Logger2.log("");
                        // The map is reused: the encoded session fields are replaced by plain
                        // device and network fields.
                        params.clear();
                        params.put("category", "");
                        params.put("uid", DeviceIds.getUid(context));
                        params.put("did", AppUtils.getDeviceId(context));
                        params.put("from", AppUtils.getFrom(context));
                        params.put("sdk", "");
                        params.put("net", AppUtils.isWifi(context) ? "wifi" : "mobile");
                        params.put("osver", AppUtils.getOsVersion());
                        params.put("mode", Build.MODEL);
                        params.put("channel", AppUtils.getChannel(context));
                        // Holds the secondary post's message only if that post failed; otherwise
                        // empty.
                        params.put("msg", res.isSuccess() ? "" : (String) res.getMessage());
                        Logger2.log("report milevio msg:" + params.get("msg"));
                        HttpUtil.post(furl, params);
                    }
                }
            }
        }
    }

    /**
     * Values pass through AppUtils.encode except the last constant; an exception is printed and
     * the partly filled map is still returned.
     */
    private static Map<String, String> buildParams(Context context, long dur) {
        Map<String, String> params = null;
        try {
            params = new HashMap<>();
            params.put("", AppUtils.encode(dur + ""));
            params.put("", AppUtils.encode(""));
            params.put("dtype", AppUtils.encode("MileVioInfo"));
            params.put("", AppUtils.encode(AppUtils.getTimestamp() + ""));
            params.put("appkey", AppUtils.encode(AppUtils.getFrom(context)));
            params.put("channel", AppUtils.encode(AppUtils.getChannel(context)));
            params.put("uuid", AppUtils.encode(DeviceIds.getUuid(context)));
            params.put("", AppUtils.encode(AppUtils.getAppVersion(context)));
            params.put("nuid", AppUtils.encode(DeviceIds.getNuid(context)));
            params.put("", AppUtils.encode(AppUtils.getSdkVersion(context)));
            params.put("did", AppUtils.encode(AppUtils.getDeviceId(context)));
            params.put("", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * True only when GET_TASKS is granted and the first running task's top activity belongs to
     * packageName; false otherwise, including on any exception.
     */
    public static boolean isAppOnTop(Context context, String packageName) {
        boolean onTop = false;
        try {
            if (AppUtils.hasPermission(context, "android.permission.GET_TASKS")) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
                if (list == null || list.isEmpty()) {
                    onTop = false;
                } else {
                    ActivityManager.RunningTaskInfo info = list.get(0);
                    onTop = info.topActivity.getPackageName().equals(packageName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return onTop;
    }
}
