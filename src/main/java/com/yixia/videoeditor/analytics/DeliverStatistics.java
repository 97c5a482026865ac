/*
 * Collects app analytics events and delivers them in two ways. Enter, exit and play events get
 * device parameters added and go straight to DeliverSender. Retry and client-show events are
 * serialized and written to a local delivery cache on the TaskExecutor. A HandlerThread named
 * "deliver" runs a 10-second polling loop: message 9 calls sendCachedEvents, which bundles up to
 * 30 cached rows into one JSON payload and posts it on the executor; the loop re-arms itself after
 * a skip or an upload attempt. The enteredApp and exitedApp flags report an enter only once until
 * onEnterBackground clears enteredApp, and an exit only once until the next enter clears
 * exitedApp.
 */
package com.yixia.videoeditor.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.base.common.AppGlobals;
import com.yixia.videoeditor.clientshow.TaskExecutor;
import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.db.DbHelper;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.net.api.ApiClient2;
import com.yixia.videoeditor.commom.utils.AnalyticsUtils;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.DBDeliverCacheModel;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.share.utils.ShareHelper;
import com.yixia.widget.toast.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliverStatistics {
    private boolean running = false;

    /**
     * Set by onEnterApp and cleared by onEnterBackground; while true, further onEnterApp calls
     * report nothing.
     */
    private boolean enteredApp = false;
    /**
     * Set by onExitApp and cleared by onEnterApp; while true, further onExitApp calls report
     * nothing.
     */
    private boolean exitedApp = false;
    /**
     * 0 means no start type has been set; onEnterApp turns 0 into 1, and onExitApp resets it to 0.
     */
    private int enterAppStartType;
    /**
     * Session start in epoch milliseconds, where 0 means unset. It is read by onExitApp to compute
     * exitTime and then cleared.
     */
    private long enterAppStartAt;
    /**
     * Holds the type from the last onExitApp; onEnterBackground reports nothing while this is 1.
     */
    private int exitType;
    /**
     * Bound to the deliver thread's looper, so sendCachedEvents and its database query run off the
     * caller's thread.
     */
    private DeliverHandler handler;

    /**
     * Creating the singleton starts the polling thread, so the first getInstance call also starts
     * background delivery.
     */
    private DeliverStatistics() {
        start();
    }

    public void start() {
        Logger2.error("DeliverStatistics start 10s thread.....");
        running = true;
        // The thread must be started before getLooper. HandlerThread.getLooper waits until the
        // started thread has prepared its looper, and returns null for a thread that was never
        // started.
        DeliverThread deliverThread = new DeliverThread();
        deliverThread.start();
        handler = new DeliverHandler(deliverThread.getLooper());
        scheduleNextSend();
    }

    private void scheduleNextSend() {
        // Removing any queued message 9 first means repeated calls replace the pending poll rather
        // than stacking polls, so at most one poll is queued.
        handler.removeMessages(9);
        handler.sendEmptyMessageDelayed(9, 10 * 1000);
    }

    /**
     * Runs on the deliver thread; every early return re-arms the timer so polling continues while
     * offline or idle.
     */
    private void sendCachedEvents() {
        if (!NetworkUtils.isNetworkAvailable(VideoApplication.getContext())) {
            scheduleNextSend();
            return;
        }
        DbHelper<DBDeliverCacheModel> helper = new DbHelper<>();

        HashMap<String, Object> filter = new HashMap<>();
        // Only rows whose type is 0 are read, at most 30 per poll. A backlog of 75 rows drains
        // over three successful polls of 30, 30 and 15.
        filter.put("type", 0);
        List<DBDeliverCacheModel> list = helper.queryForAllLimit(DBDeliverCacheModel.class, filter, 30);

        if (list == null || list.size() <= 0) {
            //queue empty
            scheduleNextSend();
            return;
        }

        Logger2.error("DeliverStatistics want to send timing size:" + list.size());

        JSONArray jsonArray = new JSONArray();
        for (DBDeliverCacheModel cacheModel : list) {
            // Null rows, rows with empty data and rows whose data is not a JSON object are left
            // out of the payload. They stay in list, so a successful upload removes them as well.
            if (cacheModel == null || TextUtils.isEmpty(cacheModel.getData())) continue;
            try {
                jsonArray.put(new JSONObject(cacheModel.getData()));
            } catch (Exception ignored) {
            }
        }

        // The payload carries device parameters at the top level and the events under "event", the
        // same shape the direct enter, exit and play reports use.
        Map<String, Object> map = new HashMap<>();
        AnalyticsUtils.addDeviceParams(VideoApplication.getContext(), map);
        JSONObject jsonObject = new JSONObject(map);
        try {
            jsonObject.put("event", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The whole queried list is passed, not only the parsed rows, so a status of 200 deletes
        // every row that was read.
        uploadBatch(jsonObject.toString(), list);
    }

    /**
     * Posts the payload as the form field "data" on the TaskExecutor, so the network call never
     * blocks the deliver thread's looper.
     */
    private void uploadBatch(final String data, final List<DBDeliverCacheModel> list) {
        final Map<String, Object> params = new HashMap<>();
        params.put("data", data);
        TaskExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtils.post(ApiClient2.getBaseUrl(), params);
                Logger2.error("DeliverStatistics timing-> result:" + result);
                // An empty response counts as a failure; the rows stay cached and are read again
                // on the next poll.
                if ("".equals(result)) {
                    Logger2.error("DeliverStatistics timing-> fails");
                    scheduleNextSend();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.optInt("status");
                        // Rows are deleted only when the response body's status is 200. Any other
                        // status, or a body that is not JSON, keeps the rows for the next poll.
                        if (status == 200) {
                            DbHelper<DBDeliverCacheModel> helper = new DbHelper<>();
                            helper.remove(DBDeliverCacheModel.class, list);
                            Logger2.error("DeliverStatistics timing-> successfull!! have send size:" + list.size());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    scheduleNextSend();
                }
            }
        });
    }

    public static DeliverStatistics getInstance() {
        // Reading InstanceHolder.instance first initializes the holder class, whose static
        // initializer builds the instance and so starts the delivery thread.
        if (InstanceHolder.instance == null) {
            synchronized (DeliverStatistics.class) {
                if (InstanceHolder.instance == null) {
                    InstanceHolder.instance = new DeliverStatistics();
                }
            }
        }
        return InstanceHolder.instance;
    }

    public void setEnterAppStartAt(long time) {
        // The first non-zero value wins. With 5000 already stored, a later call with 9000 is
        // ignored until onExitApp resets the field to 0.
        if (enterAppStartAt == 0) {
            Logger2.error("DeliverStatistics setEnterAppStartAt:" + time);
            enterAppStartAt = time;
        }
    }

    public void setEnterAppStartType(int startType) {
        Logger2.error("DeliverStatistics setEnterAppStartType:" + startType);
        enterAppStartType = startType;
    }

    public void onEnterApp(final Context context) {
        // Nothing is reported while a share is in progress or while an enter is already recorded
        // for this session.
        if (context == null || ShareHelper.getInstance().isSharing() || enteredApp) return;
        enteredApp = true;
        exitedApp = false;
        if (enterAppStartType == 0) {
            enterAppStartType = 1;
        }

        Logger2.error("DeliverStatistics enter app");
        Logger2.error("DeliverStatistics enter app startType:" + enterAppStartType + " startAt:" + enterAppStartAt);
        Map<String, Object> map = new HashMap<>();
        map.put("startType", enterAppStartType);
        // When no caller supplied a start time, the enter moment itself becomes the session start
        // that onExitApp measures from.
        if (enterAppStartAt == 0) {
            enterAppStartAt = System.currentTimeMillis();
        }
        map.put("startAt", enterAppStartAt);
        AnalyticsUtils.addEventParams(System.currentTimeMillis(), "start", map);

        JSONArray jsonArray = new JSONArray();
        jsonArray.put(new JSONObject(map));

        map = new HashMap<>();
        AnalyticsUtils.addDeviceParams(VideoApplication.getContext(), map);
        JSONObject jsonObject = new JSONObject(map);
        try {
            jsonObject.put("event", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Start events are sent immediately through DeliverSender rather than cached for the
        // polling loop.
        DeliverSender sender = new DeliverSender();
        sender.reportStartApp(jsonObject);
    }

    /**
     * @param exitType 2 when the app goes to the background
     */
    public void onExitApp(final Context context, int exitType) {
        // Unlike onEnterApp, a null context is allowed here; the context is only used to read the
        // debug preference.
        if (ShareHelper.getInstance().isSharing() || exitedApp) return;
        exitedApp = true;

        Logger2.error("DeliverStatistics exist app");
        // Clearing the start type and start time lets the next onEnterApp default the type to 1
        // and take a fresh start time.
        enterAppStartType = 0;

        this.exitType = exitType;
        long exitAt = System.currentTimeMillis();
        // Entering at 1,000,000 ms and exiting at 1,065,000 ms gives an exitTime of 65,000 ms. If
        // no enter was recorded, enterAppStartAt is 0 and exitTime equals exitAt itself.
        long exitTime = exitAt - enterAppStartAt;
        enterAppStartAt = 0;
        Logger2.error("DeliverStatistics reset StartAt:" + exitType);
        // The toast appears only when the "debug_video_info_flag" preference is set.
        if (context != null && PreferenceUtils.getBoolean(context, "debug_video_info", "debug_video_info_flag")) {
            ToastUtil.showShortText("exitTime：" + exitTime);
        }
        Logger2.error("DeliverStatistics exist app exitType:" + this.exitType + " exitTime:" + exitTime + " exitAt:" + exitAt);
        Map<String, Object> map = new HashMap<>();
        map.put("exitType", this.exitType);
        map.put("exitAt", exitAt);
        map.put("exitTime", exitTime);
        AnalyticsUtils.addEventParams(System.currentTimeMillis(), "exit", map);

        JSONArray jsonArray = new JSONArray();
        jsonArray.put(new JSONObject(map));

        map = new HashMap<>();
        AnalyticsUtils.addDeviceParams(VideoApplication.getContext(), map);
        JSONObject jsonObject = new JSONObject(map);
        try {
            jsonObject.put("event", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DeliverSender sender = new DeliverSender();
        sender.reportExitApp(jsonObject);
    }

    /**
     * Reports an exit of type 2 unless the last exit type was 1. It then clears enteredApp, even
     * if onExitApp returned early, so the next onEnterApp reports again.
     */
    public void onEnterBackground(final Context context) {
        if (context == null) return;
        if (exitType != 1) {
            onExitApp(context, 2);
            enteredApp = false;
        }
    }

    /**
     * A positive isPush is stored as the Integer source, with a null channelId. Otherwise the
     * source comes from ReportState, using state 1 when requestCodeM is 7 or when forced, and
     * state 0 otherwise. A channel code is attached only when that source is "1".
     */
    private void addSourceParams(boolean foarceHeid, int isPush, Map<String, Object> map) {
        String channelId = null;
        if (isPush > 0) {
            map.put("source", isPush);
            map.put("channelId", channelId);
        } else {
            String source = ReportState.getInstance().getSourceId();
            if (AppGlobals.requestCodeM == 7 || foarceHeid) {
                String m = ReportState.getInstance().sourceIdFor(1);
                if (StringUtils.isNotEmpty(m) && "1".equals(m)) {
                    channelId = ReportState.getInstance().channelCodeFor(1);
                }
                map.put("source", isPush > 0 ? isPush + "" : m);
            } else {
                if (StringUtils.isNotEmpty(source) && "1".equals(source)) {
                    channelId = ReportState.getInstance().channelCodeFor(0);
                }
                map.put("source", isPush > 0 ? isPush + "" : source);
            }
            map.put("channelId", channelId);
        }
        Logger2.error("Source source:" + map.get("source") + " channelid:" + map.get("channelId") + " isPreSour:" + foarceHeid + " isPush:" + isPush);
    }

    /**
     * Uses the same selection as addSourceParams but returns strings as {source, channelId}. For
     * example, an isPush of 3 gives {"3", null}.
     */
    public static String[] getSourceParams(boolean foarceHeid, int isPush) {
        String channelId = null;
        String[] sourceParams = new String[2];
        if (isPush > 0) {
            sourceParams[0] = isPush + "";
            sourceParams[1] = channelId;
        } else {
            String source = ReportState.getInstance().getSourceId();
            if (AppGlobals.requestCodeM == 7 || foarceHeid) {
                String m = ReportState.getInstance().sourceIdFor(1);
                if (StringUtils.isNotEmpty(m) && "1".equals(m)) {
                    channelId = ReportState.getInstance().channelCodeFor(1);
                }
                sourceParams[0] = isPush > 0 ? isPush + "" : m;
            } else {
                if (StringUtils.isNotEmpty(source) && "1".equals(source)) {
                    channelId = ReportState.getInstance().channelCodeFor(0);
                }
                sourceParams[0] = isPush > 0 ? isPush + "" : source;
            }
            sourceParams[1] = channelId;
        }
        Logger2.error("KGSource source:" + sourceParams[0] + " channelid:" + sourceParams[1] + " isPreSour:" + foarceHeid + " isPush:" + isPush);
        return sourceParams;
    }


    /**
     * Needs a non-empty session id from StatisticsCollection. The playback metrics from
     * buildReportMap are merged with this video's identifiers and sent at once.
     */
    public void reportPlay(final Context context, POChannel poChannel, String url) {
        if (poChannel == null) {
            return;
        }
        String source = StatisticsCollection.getInstance().getSessionId();
        String channel = StatisticsCollection.getInstance().getUserId();

        if (StringUtils.isEmpty(source)) {
            return;
        }
        HashMap<String, Object> map = StatisticsCollection.getInstance().buildReportMap();
        if (context != null &&
                (PreferenceUtils.getBoolean(context, "debug_video_info", "debug_video_info_flag")) &&
                map != null && map.get("playDuration") != null) {
            // A debug aid that shows the accumulated play duration in seconds when the preference
            // flag is set.
            ToastUtil.showShortText("playDuration：" + map.get("playDuration"));
        }
        map.put("videoId", poChannel.scid);
        map.put("contentId", poChannel.contentId);
        map.put("interventionId", StringUtils.isEmpty(poChannel.heid) ? "" : poChannel.heid);
        if (StringUtils.isNotEmpty(source)) {
            map.put("source", source);
        }
        // The collection's user id is sent as channelId only when the source is "1"; any other
        // source sends null.
        map.put("channelId", channel != null && source.equals("1") ? channel : null);
        Logger2.error("KGSource Release - >source:" + map.get("source") + " channelid:" + map.get("channelId"));
        map.put("decodeType", 2);
        map.put("url", url);
        map.put("impressionId", poChannel.impressionId);

        AnalyticsUtils.addEventParams(System.currentTimeMillis(), "play", map);

        JSONArray jsonArray = new JSONArray();
        jsonArray.put(new JSONObject(map));

        map = new HashMap<>();
        AnalyticsUtils.addDeviceParams(VideoApplication.getContext(), map);
        JSONObject jsonObject = new JSONObject(map);
        try {
            jsonObject.put("event", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DeliverSender sender = new DeliverSender();
        sender.reportFinishPlayer(jsonObject);
        // Resetting after sending zeroes the counters for the next video, clears the session id
        // and rolls the pending video id into lastVideoId.
        StatisticsCollection.getInstance().reset();
    }

    /**
     * Retry events are not sent directly. They are stored in the delivery cache and go out with
     * the next successful poll.
     */
    public void reportRetryShare(String videoId, String impressionId, final String contentId, boolean forceHeid, int isPush) {
        Map<String, Object> map = new HashMap<>();
        map.put("videoId", videoId);
        map.put("contentId", contentId);
        addSourceParams(forceHeid, isPush, map);
        map.put("impressionId", impressionId);
        AnalyticsUtils.addEventParams(System.currentTimeMillis(), "video_retry_share_show", map);

        // The JSON is built on the caller's thread; only the cache write runs on the executor.
        final String json = (new JSONObject(map)).toString();
        TaskExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                AnalyticsUtils.saveDeliverCache("video_retry_share_show", json, 0);
            }
        });
    }

    public void reportRetryPlay(String videoId, String impressionId, final String contentId, boolean forceHeid, int isPush) {
        Map<String, Object> map = new HashMap<>();
        map.put("videoId", videoId);
        map.put("contentId", contentId);
        addSourceParams(forceHeid, isPush, map);
        map.put("impressionId", impressionId);
        AnalyticsUtils.addEventParams(System.currentTimeMillis(), "video_retry_play_show", map);

        final String json = (new JSONObject(map)).toString();
        TaskExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                AnalyticsUtils.saveDeliverCache("video_retry_play_show", json, 0);
            }
        });
    }

    /**
     * The arguments are renamed on the way in: func becomes conId, aid becomes channelId, videoId
     * becomes contentId, isPush becomes source, sTime becomes exp_duration and source becomes
     * rectype. Empty strings replace null or empty identifiers, but rectype is stored as given.
     */
    public void reportClientShow(String func, int dataStructSize, String aid, String videoId, int isPush, long sTime, String source, String impressionId, String heid) {
        Map<String, Object> map = new HashMap<>();
        map.put("conId", TextUtils.isEmpty(func) ? "" : func);
        map.put("conType", dataStructSize);
        map.put("channelId", TextUtils.isEmpty(aid) ? "" : aid);
        map.put("contentId", TextUtils.isEmpty(videoId) ? "" : videoId);
        map.put("source", isPush + "");
        map.put("exp_duration", sTime + "");
        map.put("rectype", source);
        map.put("impressionId", !StringUtils.isNotEmpty(impressionId) ? "" : impressionId);
        map.put("interventionId", StringUtils.isEmpty(heid) ? "" : heid);
        AnalyticsUtils.addEventParams(System.currentTimeMillis(), "event_clientshow", map);

        final String json = (new JSONObject(map)).toString();
        Logger2.error("Deliver clientShow:" + json);
        TaskExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                AnalyticsUtils.saveDeliverCache("event_clientshow", json, 0);
            }
        });
    }

    private static class InstanceHolder {
        static DeliverStatistics instance = new DeliverStatistics();
    }

    /**
     * Handles only message 9, which triggers one poll of the delivery cache on the deliver thread.
     */
    private class DeliverHandler extends Handler {

        public DeliverHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 9) {
                sendCachedEvents();
            }
        }
    }

    private class DeliverThread extends HandlerThread {

        public DeliverThread() {
            super("deliver");
        }
    }
}
