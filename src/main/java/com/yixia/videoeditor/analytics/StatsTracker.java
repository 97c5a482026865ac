/*
 * Records user actions such as tab switches, sharing, comments, follows, search, pushes, downloads
 * and video publishing as analytics events. Most methods follow one pattern: fill a String-keyed
 * map, hand it with a timestamp and event name to AnalyticsUtils.addEventParams, serialize the map
 * with JSONObject and pass the text to AnalyticsUtils.saveDeliverCache. Push clicks, negative
 * feedback and exposure-window clicks instead wrap the event in an envelope of device fields and
 * send it at once. Source and channel fields are mostly read from the ReportState singleton, and
 * share events pass values from trackShareClick to later share calls through ShareHelper. Tab
 * timing is kept in public mutable fields on the shared instance, so those calls depend on their
 * order.
 */
package com.yixia.videoeditor.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.yixia.mprecord.po.MpRecord;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.clientshow.TaskExecutor;
import com.yixia.videoeditor.base.common.AppGlobals;
import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.net.api.ApiClient2;
import com.yixia.videoeditor.commom.utils.AnalyticsUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.POFeed;
import com.yixia.videoeditor.share.utils.ShareHelper;
import com.yixia.videoeditor.videoplay.utils.VideoPlayerHolder;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance reached through getInstance(); the constructor is private, so code outside
 * the class cannot create another.
 */
public class StatsTracker {

    /**
     * The holder is loaded on the first getInstance() call, which creates INSTANCE at that moment.
     */
    private static class SingletonHolder {

        static StatsTracker INSTANCE = new StatsTracker();
    }

    /**
     * Returns the holder's instance; the locked double null check only builds a new one if the
     * static field has been set to null.
     */
    public static StatsTracker getInstance() {

        if (SingletonHolder.INSTANCE == null) {
            synchronized (StatsTracker.class) {
                if (SingletonHolder.INSTANCE == null) {
                    SingletonHolder.INSTANCE = new StatsTracker();
                }
            }
        }
        return SingletonHolder.INSTANCE;
    }

    private StatsTracker() {

    }

    public void reset() {

    }

    public void flush() {

    }

    /**
     * Tab currently being timed; -1 means no tab has been seen yet, and the first
     * trackMainTabChanged call then only starts the timer.
     */
    public int tabIndex = -1;
    /**
     * Wall-clock millis when the current tab's timing started; reset each time a main_tab_changed
     * event is emitted.
     */
    public long tabStartTime = 0;
    /**
     * Millis to subtract from the next reported tab duration; built up by addExcludedTime and
     * cleared to 0 once a duration is reported.
     */
    public long excludedTime = 0;

    /**
     * Reports only the tapped tab number, as a string; unlike trackMainTabChanged it reads and
     * changes none of the timing fields.
     */
    public void trackMainTabClick(int newTab) {

        Map<String, Object> params = new HashMap<>();
        params.put("tab", String.valueOf(newTab));
        long ts = System.currentTimeMillis();
        AnalyticsUtils.addEventParams(ts, "main_tab_click", params);
        JSONObject jsonObject = new JSONObject(params);
        AnalyticsUtils.saveDeliverCache("main_tab_click", jsonObject.toString(), 0);
    }

    /**
     * Goes through the refresh path of trackMainTabChanged: tab 3 is passed, so the tracked tab is
     * kept while its timer restarts.
     */
    public void trackMainTabRefresh() {

        trackMainTabChanged(3, true);
    }

    /**
     * Adds up time that must not count toward the current tab's duration; several calls before the
     * next report add together.
     */
    public void addExcludedTime(long time) {

        excludedTime += time;
    }

    /**
     * Emits how long the previous tab was viewed, minus excluded time, when the tab changes or a
     * refresh happens; a call with the same tab and no refresh does nothing.
     */
    public void trackMainTabChanged(int newTab, boolean isRefresh) {

        // On the very first call nothing is reported; the tab and start time are just recorded,
        // even when the call is a refresh, which then records 3.
        if (tabIndex == -1) {
            tabIndex = newTab;
            tabStartTime = System.currentTimeMillis();
        } else if (newTab != tabIndex || isRefresh) {
            // A refresh reports even when the tab has not changed.
            Map<String, Object> params = new HashMap<>();
            // A refresh is always reported as tab "3"; otherwise the tab being left is reported,
            // not the new one.
            if (isRefresh) {
                params.put("tab", "3");
            } else {
                params.put("tab", String.valueOf(tabIndex));
            }
            // Tabs 0 and 3 are never adopted here, so switching to them reports and restarts the
            // timer but keeps timing against the previous tab index.
            if (newTab != 3 && newTab != 0) {
                tabIndex = newTab;
            }
            // For example tabStartTime 10000, now 25000 and excludedTime 3000 give a duration of
            // 12000 ms; a large excluded value can make it negative.
            long duration = System.currentTimeMillis() - tabStartTime - excludedTime;
            params.put("duration", String.valueOf(duration));
            // Restarting the timer and clearing excluded time here makes the next report cover
            // only the span after this one.
            tabStartTime = System.currentTimeMillis();
            excludedTime = 0;

            long ts = System.currentTimeMillis();
            AnalyticsUtils.addEventParams(ts, "main_tab_changed", params);
            Log.d("devlog","change--->tab------->"+params.get("tab")+"------duration------>"+params.get("duration"));
            JSONObject jsonObject = new JSONObject(params);
            AnalyticsUtils.saveDeliverCache("main_tab_changed", jsonObject.toString(), 0);
        }
    }

    public void trackLogin() {

        HashMap<String, Object> params = new HashMap<>();
        long ts = System.currentTimeMillis();
        AnalyticsUtils.addEventParams(ts, "login", params);
        JSONObject jsonObject = new JSONObject(params);
        AnalyticsUtils.saveDeliverCache("login", jsonObject.toString(), 0);
    }

    public void trackLogout() {

        HashMap<String, Object> params = new HashMap<>();
        long ts = System.currentTimeMillis();
        AnalyticsUtils.addEventParams(ts, "logout", params);
        JSONObject jsonObject = new JSONObject(params);
        AnalyticsUtils.saveDeliverCache("logout", jsonObject.toString(), 0);
    }

    /**
     * Builds a single push-click event, wraps it with device fields and sends it straight away
     * through DeliverSender instead of the delivery cache; the context argument is not read.
     */
    public void trackPushClick(Context context, String pushType, String msgId,
                               int conType, String conId, String contentId, String impressionId,
                               String from) {

        HashMap<String, Object> params = new HashMap<String, Object>();
        JSONArray array = new JSONArray();

        params.put("pushType", pushType);// 推送类型
        // Each optional text field is replaced by "" when empty, so the keys are always present in
        // the payload.
        params.put("msgId", StringUtils.isNotEmpty(msgId) ? msgId : "");// 消息代号

        params.put("conType", conType);// 内容类型
        params.put("conId", StringUtils.isNotEmpty(conId) ? conId : "");// 内容id

        params.put("contentId", StringUtils.isNotEmpty(contentId) ? contentId
                : "");// 对应日志数据contentId
        params.put("impressionId",
                StringUtils.isNotEmpty(impressionId) ? impressionId : "");// 对应日志数据impressionId

        long ts = System.currentTimeMillis();
        // The "time" field is taken from its own clock read, a moment before the timestamp given
        // to addEventParams.
        params.put("time", ts + "");
        params.put("from", StringUtils.isNotEmpty(from) ? from : "");

        ts = System.currentTimeMillis();
        AnalyticsUtils.addEventParams(ts, "push_click_notify", params);

        // The event map is copied into the JSONArray first, so params can then be replaced by a
        // new map for the device fields.
        array.put(new JSONObject(params));
        params = new HashMap<>();
        // Device fields go into the outer object, and the event array is added under "event" next
        // to them.
        AnalyticsUtils.addDeviceParams(VideoApplication.getAppContext(), params);

        JSONObject events = new JSONObject(params);
        // A JSONException here is only printed; the envelope is then sent without an "event" key.
        try {
            events.put("event", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = events.toString();

        DeliverSender sender = new DeliverSender();
        sender.reportPushClick(json);
    }

    /**
     * Reports an automatic update attempt; all four values are stored as given, nulls included.
     */
    public void trackUpdateAuto(String from, String lastAppVer,
                                String updateResult, String newAppVer) {

        Map<String, Object> params = new HashMap<>();

        params.put("from", from);
        params.put("lastAppVer", lastAppVer);
        params.put("updateResult", updateResult);// 更新成功状态
        params.put("newAppVer", newAppVer);// 新版本版本号

        long ts = System.currentTimeMillis();
        AnalyticsUtils.addEventParams(ts, "update_auto", params);
        JSONObject jsonObject = new JSONObject(params);
        AnalyticsUtils.saveDeliverCache("update_auto", jsonObject.toString(), 0);
    }

    /**
     * Nothing is recorded when videoId is empty; the other arguments are not checked and may be
     * null.
     */
    public void trackDownloadVideo(String source, String channelId,
                                   String videoId, String contentId, String impressionId, String downloadStatus) {

        if (StringUtils.isNotEmpty(videoId)) {
            Logger2.errorTagged("dllog", "--->下载上报 = " + downloadStatus);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("source", source);
            params.put("channelId",
                    channelId);

            // 单视频编号
            params.put("videoId", videoId);

            params.put("contentId", contentId);

            params.put("impressionId",
                    impressionId);

            // 单视频下载状态
            params.put("downloadStatus", downloadStatus);

            long ts = System.currentTimeMillis();
            AnalyticsUtils.addEventParams(ts, "add_download_video", params);
            JSONObject jsonObject = new JSONObject(params);
            AnalyticsUtils.saveDeliverCache("add_download_video", jsonObject.toString(),0);
        }
    }

    /**
     * Reports entering a category list with the given channel code only.
     */
    public void trackCateListVisit(String channelId) {

        Map<String, Object> params = new HashMap<>();

        // 来源频道频道编号
        params.put("channelId", channelId);

        long ts = System.currentTimeMillis();
        AnalyticsUtils.addEventParams(ts, "cate_list_visit", params);
        JSONObject jsonObject = new JSONObject(params);
        AnalyticsUtils.saveDeliverCache("cate_list_visit", jsonObject.toString(), 0);
    }

    /**
     * Unlike most events, channel and source come from ReportState slot 0 rather than from the
     * caller.
     */
    public void trackRefresh(String from, String refreshStyle,
                             String refreshStatus, String errorMsg) {

        Map<String, Object> params = new HashMap<>();

        params.put("channelId", ReportState.getInstance().channelCodeFor(0));
        params.put("source", ReportState.getInstance().sourceIdFor(0));
        params.put("from", from);

        params.put("refreshStyle", refreshStyle);

        // 刷新状态
        params.put("refreshStatus", refreshStatus);

        // A null error message is sent as "" so the errorMsg key is always present.
        if (errorMsg != null) {
            params.put("errorMsg", errorMsg);
        } else {
            params.put("errorMsg", "");
        }

        long ts = System.currentTimeMillis();
        AnalyticsUtils.addEventParams(ts, "refresh", params);
        JSONObject jsonObject = new JSONObject(params);
        AnalyticsUtils.saveDeliverCache("refresh", jsonObject.toString(), 0);
    }

    /**
     * Records a search-button tap together with the entry point and keyword.
     */
    public void trackSearchClick(String from, String keyWord,
                                 boolean isSearchChannel) {

        Map<String, Object> params = new HashMap<>();

        // 进入搜索页来源
        params.put("from", from);
        // Slot 1 of ReportState's channel codes is used when the search is tied to a channel, slot
        // 0 otherwise.
        params.put("channelId",
                isSearchChannel ? ReportState.getInstance().channelCodeFor(1)
                        : ReportState.getInstance().channelCodeFor(0));// 上报频道编号
        params.put("keyword", keyWord);// 关键字

        long ts = System.currentTimeMillis();
        AnalyticsUtils.addEventParams(ts, "search_click_btn", params);
        JSONObject jsonObject = new JSONObject(params);
        AnalyticsUtils.saveDeliverCache("search_click_btn", jsonObject.toString(),0);
    }

    /**
     * Records a comment-button tap with the current source and video identifiers.
     */
    public void trackCommentClick(String videoId, String contentId,
                                  String impressionId) {

        Map<String, Object> params = new HashMap<>();
        params.put("source", ReportState.getInstance().getSourceId());
        // The channel code is only sent when the current source id is "1"; any other source sends
        // an empty channelId.
        if ("1".equals(ReportState.getInstance().getSourceId())) {
            params.put("channelId", ReportState.getInstance().getChannelCode());
        } else {
            params.put("channelId", "");
        }
        params.put("videoId", videoId);
        params.put("contentId", contentId);
        params.put("impressionId", impressionId);

        long ts = System.currentTimeMillis();
        AnalyticsUtils.addEventParams(ts, "comment_click", params);
        JSONObject jsonObject = new JSONObject(params);
        AnalyticsUtils.saveDeliverCache("comment_click", jsonObject.toString(), 0);
    }

    /**
     * Unlike trackCommentClick, the channel code is sent whatever the source id is.
     */
    public void trackBlankAreaClick(String videoId, String contentId,
                                    String impressionId) {

        Map<String, Object> params = new HashMap<>();
        params.put("source", ReportState.getInstance().getSourceId());
        params.put("channelId", ReportState.getInstance().getChannelCode());// 上报频道编号
        params.put("videoId", videoId);// 视频id
        params.put("contentId", contentId);// 内容编号
        params.put("impressionId", impressionId);// 推荐日志编号

        long ts = System.currentTimeMillis();
        AnalyticsUtils.addEventParams(ts, "blank_area_click_play", params);
        JSONObject jsonObject = new JSONObject(params);
        AnalyticsUtils.saveDeliverCache("blank_area_click_play", jsonObject.toString(), 0);
    }

    /**
     * The integer entry point is stored as its decimal string, e.g. 5 becomes "5".
     */
    public void trackVideoInitialClick(int from) {

        Map<String, Object> params = new HashMap<>();
        params.put("from", from + "");// 来源入口

        long ts = System.currentTimeMillis();
        AnalyticsUtils.addEventParams(ts, "video_initial_click", params);
        JSONObject jsonObject = new JSONObject(params);
        AnalyticsUtils.saveDeliverCache("video_initial_click", jsonObject.toString(),0);
    }

    /**
     * Source and channel fields are filled by putSourceParams first; the video fields are then
     * added after them.
     */
    public void trackFullscreenClick(String from, String videoId,
                                     String contentId, String impressionId, boolean isPreSource, int isPush) {

        Map<String, Object> params = new HashMap<>();
        params.put("from", from);
        putSourceParams(isPreSource, isPush, params);

        params.put("videoId", videoId);
        params.put("contentId", contentId); // 内容id
        params.put("impressionId", impressionId); // 推荐日志编号

        long ts = System.currentTimeMillis();
        AnalyticsUtils.addEventParams(ts, "fullscreen_click", params);
        JSONObject jsonObject = new JSONObject(params);
        AnalyticsUtils.saveDeliverCache("fullscreen_click", jsonObject.toString(), 0);
    }

    /**
     * Fills "source" and "channelId" from either the push flag or ReportState, depending on
     * AppGlobals.requestCodeM; isPreSource only appears in the log line.
     */
    private void putSourceParams(boolean isPreSource, int isPush,
                                 Map<String, Object> params) {

        // Stays null unless a branch below assigns it, so channelId can be stored as null.
        String channeId = null;
        // A positive push flag wins: source is the Integer itself, serialized as a number, and
        // channelId is null.
        if (isPush > 0) {
            params.put("source", isPush);
            params.put("channelId", channeId);
        } else {
            String source = ReportState.getInstance().getSourceId();
            // requestCodeM values other than 7 and 29 use the current source id, and the slot-0
            // channel code only when that source is "1".
            if (AppGlobals.requestCodeM != 7 && AppGlobals.requestCodeM != 29) {
                if (StringUtils.isNotEmpty(source) && "1".equals(source)) {
                    channeId = ReportState.getInstance()
                            .channelCodeFor(0);
                }
                params.put("source", isPush > 0 ? "" + isPush : source);
            } else {
                String presetSource;
                // requestCodeM 7 takes source from ReportState slot 1; 29 always reports source
                // "4".
                if (AppGlobals.requestCodeM == 7) {
                    presetSource = ReportState.getInstance().sourceIdFor(1);
                } else {
                    presetSource = "4";
                }

                if (StringUtils.isNotEmpty(presetSource) && "1".equals(presetSource)) {
                    channeId = ReportState.getInstance().channelCodeFor(1);
                }
                // For 29 the channel is forced to "", so only 7 can report a slot-1 channel code,
                // and only when that slot's source is "1".
                if (AppGlobals.requestCodeM != 7) {
                    channeId = "";
                }
                // Within this branch isPush is never positive, so the preset source is what gets
                // stored.
                params.put("source", isPush > 0 ? "" + isPush : presetSource);
            }
            params.put("channelId", channeId);
        }
        // Logs the chosen values at error level on every call, push or not.
        Logger2.error("Source source:" + params.get("source") + " channelid:"
                + params.get("channelId") + " isPreSour:" + isPreSource
                + " isPush:" + isPush);
    }

    /**
     * Skipped when videoId is empty; from is stored as an Integer, so it serializes as a number.
     */
    public void trackUserPausePlay(boolean isPreSource, String videoId,
                                   String contentId, String impressionId, int from, int isPush) {

        if (StringUtils.isNotEmpty(videoId)) {

            Map<String, Object> params = new HashMap<>();
            putSourceParams(isPreSource, isPush, params);

            params.put("videoId", videoId);
            params.put("contentId", contentId);
            params.put("impressionId", impressionId);
            params.put("from", from);

            long ts = System.currentTimeMillis();
            AnalyticsUtils.addEventParams(ts, "user_click_pause_play", params);
            JSONObject jsonObject = new JSONObject(params);
            String json = jsonObject.toString();
            Logger2.error("user_click_pause_play json:" + json);
            AnalyticsUtils.saveDeliverCache("user_click_pause_play", json, 0);
        }
    }

    /**
     * Forwards to trackFollowFrom with actionType "0" and an empty from; isPreSour is not read.
     */
    public void trackUnfollow(String followedUid, String isPreSour,
                              String followStatus) {

        trackFollowFrom(followedUid, "0", "", followStatus);
    }

    /**
     * Forwards to trackFollowFrom with actionType "1" and an empty from, so from is taken from the
     * play source id.
     */
    public void trackFollow(String followedUid, String followStatus) {

        trackFollowFrom(followedUid, "1", "", followStatus);
    }

    /**
     * Records a follow or unfollow, taking the from field and the channel code from ReportState's
     * play source.
     */
    public void trackFollowFrom(String followedUid, String actionType,
                                String from, String followStatus) {

        Map<String, Object> params = new HashMap<>();
        // A from of "30" is stored as the Integer 30; any other value is replaced by the play
        // source id string.
        params.put("from", (StringUtils.equals(from, "30") ? 30 : ReportState
                .getInstance().getPlaySourceId()));

        // The channel code is only attached for play sources "9" and "18"; every other source
        // sends "".
        if ("9".equals(ReportState.getInstance().getPlaySourceId())) {
            params.put("channelId", ReportState.getInstance()
                    .getChannelCode());
        } else if ("18".equals(ReportState.getInstance().getPlaySourceId())) {
            params.put("channelId", ReportState.getInstance()
                    .getChannelCode());
        } else {
            params.put("channelId", "");
        }
        params.put("followedUid", followedUid);
        params.put("actionType", actionType);
        params.put("followStatus", followStatus);

        long ts = System.currentTimeMillis();
        AnalyticsUtils.addEventParams(ts, "follow_from", params);
        JSONObject jsonObject = new JSONObject(params);
        AnalyticsUtils.saveDeliverCache("follow_from", jsonObject.toString(), 0);
    }

    /**
     * Skipped when videoId is empty; the source fields are always built with isPreSource true.
     */
    public void trackCommentShow(String videoId, String contentId,
                                 String impressionId, int isPush) {

        if (StringUtils.isNotEmpty(videoId)) {

            Map<String, Object> params = new HashMap<>();
            putSourceParams(true, isPush, params);

            params.put("videoId", videoId);
            params.put("contentId", contentId);
            params.put("impressionId", impressionId);

            long ts = System.currentTimeMillis();
            AnalyticsUtils.addEventParams(ts, "comment_show", params);
            JSONObject jsonObject = new JSONObject(params);
            AnalyticsUtils.saveDeliverCache("comment_show", jsonObject.toString(),0);
        }
    }

    /**
     * Same guard and source handling as trackCommentShow, plus the comment text and its status.
     */
    public void trackCommentPost(String videoId, String contentId,
                                 String impressionId, String comment, int isPush, String commentStatus) {

        if (StringUtils.isNotEmpty(videoId)) {

            Map<String, Object> params = new HashMap<>();
            putSourceParams(true, isPush, params);

            params.put("videoId", videoId);
            params.put("contentId", contentId);
            params.put("impressionId", impressionId);

            params.put("comment", comment);
            params.put("commentStatus", commentStatus);

            long ts = System.currentTimeMillis();
            AnalyticsUtils.addEventParams(ts, "comment_post", params);
            JSONObject jsonObject = new JSONObject(params);
            AnalyticsUtils.saveDeliverCache("comment_post", jsonObject.toString(), 0);
        }
    }

    /**
     * Same guard and source handling as trackCommentShow, plus the action type and result status.
     */
    public void trackVideoUp(String videoId, String contentId,
                             String impressionId, String actionType, int isPush, String upStatus) {

        if (StringUtils.isNotEmpty(videoId)) {

            Map<String, Object> params = new HashMap<>();
            putSourceParams(true, isPush, params);

            params.put("videoId", videoId);
            params.put("contentId", contentId);
            params.put("impressionId", impressionId);
            params.put("actionType", actionType);
            params.put("upStatus", upStatus);

            long ts = System.currentTimeMillis();
            AnalyticsUtils.addEventParams(ts, "video_up", params);
            JSONObject jsonObject = new JSONObject(params);
            AnalyticsUtils.saveDeliverCache("video_up", jsonObject.toString(), 0);
        }
    }

    /**
     * Reports a share-button tap and stores the share context in ShareHelper, from which
     * trackShareWay and trackShareSuccessWay later read source and channel, so this call has to
     * come first.
     */
    public void trackShareClick(String conId, String conType, String from,
                                String contentId, String impressionId) {

        Map<String, Object> params = new HashMap<>();

        params.put("conId", StringUtils.isNotEmpty(conId) ? conId : "");
        params.put("conType", StringUtils.isNotEmpty(conType) ? conType : "");// 内容类型
        // A from of "8" is reported as "2", but the channel lookup below still treats "8" like
        // "1".
        if (StringUtils.equals(from, "8")) {
            params.put("from", "2");
        } else {
            params.put("from", StringUtils.isNotEmpty(from) ? from : "");
        }

        // ShareHelper receives the caller's from unchanged, not the remapped value.
        ShareHelper.getInstance().setShareInfo(conId, conType, from, contentId, impressionId);
        String openId = "";
        // From "1" or "8" gives the current channel code, "2" gives slot 1, and any other value
        // gives "".
        if (StringUtils.equals(from, "1") || StringUtils.equals(from, "8")) {
            openId = ReportState.getInstance().getChannelCode();
        } else if (StringUtils.equals(from, "2")) {
            openId = ReportState.getInstance().channelCodeFor(1);

        }
        // The value stored through setAccessToken is the current source id, and the one stored
        // through setOpenId is the channel code chosen above.
        String accessToken = ReportState.getInstance().getSourceId();

        ShareHelper.getInstance().setAccessToken(accessToken);
        ShareHelper.getInstance().setOpenId(openId);

        params.put("source", StringUtils.isNotEmpty(accessToken) ? accessToken : "");
        params.put("channelId", StringUtils.isNotEmpty(openId) ? openId : "");
        params.put("contentId", StringUtils.isNotEmpty(contentId) ? contentId : "");// 对应日志数据contentId
        params.put("impressionId",
                StringUtils.isNotEmpty(impressionId) ? impressionId : "");// 对应日志数据impressionId

        long ts = System.currentTimeMillis();
        AnalyticsUtils.addEventParams(ts, "share_click_share_btn", params);
        JSONObject jsonObject = new JSONObject(params);
        AnalyticsUtils.saveDeliverCache("share_click_share_btn", jsonObject.toString(), 0);
    }

    /**
     * Reports the chosen share channel; unlike trackShareClick, source and channelId are not
     * looked up again.
     */
    public void trackShareWay(String conId, String from, String way,
                              String contentId, String impressionId, String conType, String result) {

        Map<String, Object> params = new HashMap<>();
        params.put("conId", StringUtils.isNotEmpty(conId) ? conId : "");
        params.put("from", StringUtils.isNotEmpty(from) ? from : "");
        params.put("way", StringUtils.isNotEmpty(way) ? way : "");

        params.put("conType", StringUtils.isNotEmpty(conType) ? conType : "");

        // These read back what the most recent trackShareClick stored, so they reflect that call's
        // source and channel.
        String accessToken = ShareHelper.getInstance().getAccessToken();
        String openId = ShareHelper.getInstance().getOpenId();
        params.put("source", StringUtils.isNotEmpty(accessToken) ? accessToken : "");
        params.put("channelId", StringUtils.isNotEmpty(openId) ? openId : "");
        params.put("contentId", StringUtils.isNotEmpty(contentId) ? contentId : "");// 对应日志数据contentId
        params.put("impressionId", StringUtils.isNotEmpty(impressionId) ? impressionId : "");// 对应日志数据impressionId

        params.put("result", result);

        long ts = System.currentTimeMillis();
        AnalyticsUtils.addEventParams(ts, "share_click_way", params);
        JSONObject jsonObject = new JSONObject(params);
        AnalyticsUtils.saveDeliverCache("share_click_way", jsonObject.toString(),0);
    }

    /**
     * Reports a completed share, using the values stored by the last trackShareClick for source
     * and channel.
     */
    public void trackShareSuccessWay(String conId, String from, String way,
                                     String fromType, String conType, String contentId, String impressionId) {

        Map<String, Object> params = new HashMap<>();
        params.put("conId", StringUtils.isNotEmpty(conId) ? conId : "");
        params.put("from", StringUtils.isNotEmpty(from) ? from : "");
        params.put("way", StringUtils.isNotEmpty(way) ? way : "");
        params.put("fromType", StringUtils.isNotEmpty(fromType) ? fromType : "");

        params.put("conType", StringUtils.isNotEmpty(conType) ? conType : "");

        String accessToken = ShareHelper.getInstance().getAccessToken();
        String openId = ShareHelper.getInstance().getOpenId();
        params.put("source", StringUtils.isNotEmpty(accessToken) ? accessToken : "");
        params.put("channelId", StringUtils.isNotEmpty(openId) ? openId : "");
        // Unlike the fields above, contentId and impressionId are stored as given and may be null.
        params.put("contentId", contentId);// 对应日志数据contentId
        params.put("impressionId", impressionId);// 对应日志数据impressionId

        long ts = System.currentTimeMillis();
        AnalyticsUtils.addEventParams(ts, "share_success_way", params);
        JSONObject jsonObject = new JSONObject(params);
        AnalyticsUtils.saveDeliverCache("share_success_way", jsonObject.toString(),0);
    }

    /**
     * feed must not be null, since its getters are called directly; the event always goes out with
     * source 1 and an empty rectype.
     */
    public void trackInterventionFeed(POFeed feed) {

        String conId = feed.getconid();
        int conType = feed.getconType();
        String contentId = feed.getContentId();
        String impressionId = feed.getImpressionId();
        String heid = feed.heid;
        String channelId = ReportState.getInstance().channelCodeFor(0);

        // getInstance() returns this same singleton, so this is a plain call to the private
        // helper.
        getInstance().trackIntervention(conId, conType, channelId, contentId,
                1, heid, "", impressionId);
    }

    /**
     * Shares the "set" event name with trackSettingExtended; type "1" tells the two settings
     * apart.
     */
    public void trackSettingOpen(boolean isOpen) {

        // isOpen1开0关
        Map<String, Object> params = new HashMap<>();
        params.put("isOpen", isOpen ? "1" : "0");
        params.put("type", "1");

        long ts = System.currentTimeMillis();

        AnalyticsUtils.addEventParams(ts, "set", params);

        String json = new JSONObject(params).toString();

        Logger2.debugTagged("devlog", "json------>" + json);

        AnalyticsUtils.saveDeliverCache("set", json, 0);
    }

    /**
     * Each value is joined to "", so a null argument is sent as the text "null".
     */
    public void trackPluginStatus(String pluginType, String pluginStatus,
                                  String pluginVersion) {

        Map<String, Object> params = new HashMap<>();

        params.put("pluginType", "" + pluginType);
        params.put("pluginStatus", "" + pluginStatus);
        params.put("pluginVersion", "" + pluginVersion);

        long ts = System.currentTimeMillis();

        AnalyticsUtils.addEventParams(ts, "plugin_status", params);

        String json = new JSONObject(params).toString();

        Logger2.debugTagged("devlog", "json------>" + json);

        AnalyticsUtils.saveDeliverCache("plugin_status", json, 0);
    }

    /**
     * 上报用户偏好事件，perferenceType 固定为1
     *
     * @param feed
     */
    public void trackUserPreference(POFeed feed) {

        // Builds the same fields as trackIntervention, with source fixed at 1, plus perferenceType
        // "1", under the user_preference event.
        String conId = feed.getconid();
        int conType = feed.getconType();
        String contentId = feed.getContentId();
        String impressionId = feed.getImpressionId();
        String heid = feed.heid;
        String channelId = ReportState.getInstance().channelCodeFor(0);

        Map<String, Object> params = new HashMap<>();
        params.put("conId", TextUtils.isEmpty(conId) ? "" : conId);
        params.put("channelId", TextUtils.isEmpty(channelId) ? "" : channelId
                + "");
        params.put("contentId", TextUtils.isEmpty(contentId) ? "" : contentId);
        params.put("source", 1 + "");// 固定传1
        // An empty impressionId is stored as null, while other empty fields become "".
        params.put("impressionId",
                StringUtils.isNotEmpty(impressionId) ? impressionId : null);// 没有传空值

        // 偏好相关字段
        params.put("rectype", ""); // 无内容为空值
        params.put("conType", conType); // 内容类型
        params.put("interventionId", StringUtils.isEmpty(heid) ? "" : heid); // 干预记录编号

        params.put("perferenceType", "1");

        long ts = System.currentTimeMillis();

        AnalyticsUtils.addEventParams(ts, "user_preference", params);

        final String json = new JSONObject(params).toString();

        Logger2.error("Deliver newsTopDeleteClick:" + json);
        // The cache write is handed to TaskExecutor instead of running inline; json is final so
        // the Runnable can capture it.
        TaskExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {

                AnalyticsUtils.saveDeliverCache("user_preference", json, 0);
            }
        });
    }

    /**
     * Shared by trackInterventionFeed; the payload is serialized here and its cache write is
     * handed to TaskExecutor.
     */
    private void trackIntervention(String conId, int conType, String channelId,
                                   String contentId, int source, String interventionId, String rectype,
                                   String impressionId) {
        Map<String, Object> params = new HashMap<>();

        params.put("conId", TextUtils.isEmpty(conId) ? "" : conId);
        params.put("channelId", TextUtils.isEmpty(channelId) ? "" : channelId
                + "");
        params.put("contentId", TextUtils.isEmpty(contentId) ? "" : contentId);
        params.put("source", source + "");
        // As in trackUserPreference, an empty impressionId is stored as null, not "".
        params.put("impressionId",
                StringUtils.isNotEmpty(impressionId) ? impressionId : null);// 没有传空值
        params.put("rectype", rectype);
        params.put("conType", conType);
        params.put("interventionId",
                StringUtils.isEmpty(interventionId) ? "" : interventionId);// 关联干预机制数据

        long ts = System.currentTimeMillis();

        AnalyticsUtils.addEventParams(ts, "intervention_click", params);

        final String json = new JSONObject(params).toString();

        Logger2.error("Deliver intervention_click:" + json);
        // Only the already-built JSON string is captured, so later changes to params cannot affect
        // what is saved.
        TaskExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {

                AnalyticsUtils.saveDeliverCache("intervention_click", json, 0);
            }
        });
    }

    /**
     * Content, impression and rectype are always sent empty for search results.
     */
    public void trackSearchResultClick(String conId, String keyword,
                                       String resultType) {
        Map<String, Object> params = new HashMap<>();

        params.put("conId", conId);
        params.put("keyword", keyword);
        params.put("contentId", "");
        params.put("impressionId", "");
        params.put("rectype", "");

        params.put("resultType", resultType);

        long ts = System.currentTimeMillis();
        AnalyticsUtils.addEventParams(ts, "search_results_click", params);
        JSONObject jsonObject = new JSONObject(params);
        AnalyticsUtils.saveDeliverCache("search_results_click", jsonObject.toString(), 0);
    }

    /**
     * Uses the same event name as trackSearchResultClick but carries ranktype, as an Integer,
     * instead of conId and resultType.
     */
    public void trackSearchRankClick(String keyword, int rankType) {
        Map<String, Object> params = new HashMap<>();

        params.put("keyword", keyword);

        params.put("ranktype", rankType);

        long ts = System.currentTimeMillis();
        AnalyticsUtils.addEventParams(ts, "search_results_click", params);
        JSONObject jsonObject = new JSONObject(params);
        AnalyticsUtils.saveDeliverCache("search_results_click", jsonObject.toString(), 0);
    }

    /**
     * @param clickword 联想字词
     * @param keyword   搜索字词
     * @param clickType 点击类型
     */
    public void trackSearchDropdownClick(String clickword, String keyword,
                                         String clickType) {
        // Records a tap on a search suggestion, with the suggestion, the typed keyword and the
        // click type.
        Map<String, Object> params = new HashMap<>();

        params.put("clickword", clickword);

        params.put("keyword", keyword);

        params.put("clickType", clickType);

        long ts = System.currentTimeMillis();
        AnalyticsUtils.addEventParams(ts, "search_dropdown_click", params);
        JSONObject jsonObject = new JSONObject(params);
        AnalyticsUtils.saveDeliverCache("search_dropdown_click", jsonObject.toString(), 0);
    }

    /**
     * A null channel records nothing; otherwise the event is posted right away and only cached,
     * with flag 1, when the upload fails.
     */
    public void trackNegativeFeedback(final POChannel channel,
                                      String reasonClick, String submit, boolean isPreSour) {
        if (channel != null) {

            String contentId = channel.getContentId();
            String impressionId = channel.impressionId;
            String scid = channel.scid;
            String channelId = ReportState.getInstance().channelCodeFor(0);

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("channelId", TextUtils.isEmpty(channelId) ? ""
                    : channelId + "");
            params.put("contentId", TextUtils.isEmpty(contentId) ? ""
                    : contentId);
            // isPreSour picks ReportState's slot-1 source id instead of the current one.
            params.put("source",
                    isPreSour ? ReportState.getInstance().sourceIdFor(1)
                            : ReportState.getInstance().getSourceId());
            params.put("impressionId",
                    StringUtils.isNotEmpty(impressionId) ? impressionId : null);
            params.put("rectype", "");
            params.put("negativeClick", "1");
            params.put("reasonClick", reasonClick);
            params.put("submit", submit);

            params.put("videoId", scid);

            long ts = System.currentTimeMillis();
            AnalyticsUtils.addEventParams(ts, "negative_feedback", params);
            // Wrapped in an array under "event" beside device fields, the same envelope
            // trackPushClick builds.
            JSONArray array = new JSONArray();

            array.put(new JSONObject(params));
            params = new HashMap<String, Object>();
            AnalyticsUtils.addDeviceParams(VideoApplication.getAppContext(), params);

            JSONObject events = new JSONObject(params);
            try {
                events.put("event", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            final String json = events.toString();

            // When AnalyticsUtils reports analytics disabled, the event is neither posted nor
            // cached.
            if (AnalyticsUtils.isEnabled()) {
                final HashMap<String, String> params2 = new HashMap<>();
                params2.put("data", json);
                TaskExecutor.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {

                        // The whole envelope is sent as the single form field "data" to
                        // ApiClient2's base URL, on the TaskExecutor rather than the calling
                        // thread.
                        String result = HttpUtils.post(ApiClient2.getBaseUrl(),
                                params2);
                        // An empty response counts as a failure and keeps the payload for a later
                        // retry under flag 1.
                        if ("".equals(result)) {
                            AnalyticsUtils.saveDeliverCache("negative_feedback", json, 1);
                        } else {
                            try {
                                JSONObject jsonResponse = new JSONObject(result);
                                // A parsed status other than 200 is also cached; a response that
                                // cannot be parsed only prints the exception and is not cached.
                                if (jsonResponse.optInt("status") != 200) {
                                    AnalyticsUtils.saveDeliverCache("negative_feedback", json, 1);
                                }
                                if (jsonResponse.optInt("status") == 200) {
                                    Logger2.error("DeliverStatistics FFK-> successful!!");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
            }
        }
    }

    /**
     * Reports how the app was opened from a deep link, storing all four values as given.
     */
    public void trackDeeplink(String startFrom, String partnerFrom,
                              String pageType, String pagePosition) {
        Map<String, Object> params = new HashMap<>();
        params.put("startFrom", startFrom);
        params.put("partnerFrom", partnerFrom);
        params.put("pageType", pageType);
        params.put("pagePosition", pagePosition);

        long ts = System.currentTimeMillis();
        AnalyticsUtils.addEventParams(ts, "deeplink", params);
        JSONObject jsonObject = new JSONObject(params);
        AnalyticsUtils.saveDeliverCache("deeplink", jsonObject.toString(), 0);
    }

    /**
     * 统计video_shoot_publish事件
     */
    public void trackVideoPublish(MpRecord mpRecord, int videoStatus,
                                  float duration, String status, int isFollowChecked, int isPostCover, String taskId, String cpuRate, String videoFileSize) {
        // Any exception in building or saving is swallowed, so a null mpRecord means nothing is
        // reported.
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("videoStatus", videoStatus + "");
            // Duration keeps one decimal and at least one integer digit, e.g. 12.34f becomes
            // "12.3" and 5f becomes "5.0".
            DecimalFormat df = new DecimalFormat("##0.0");
            params.put("videoDuration", df.format(duration));
            // The publishTime field carries the cpuRate argument.
            params.put("publishTime", cpuRate);
            params.put("videoFileSize", videoFileSize);
            Log.i("devlog", "-----" + "-->" + videoFileSize);

            // The description and title are not sent as text; the value is getLenText applied to
            // their measured length.
            if (StringUtils.isNotEmpty(mpRecord.desc)) {
                params.put("describe",
                        StringUtils.getLenText(StringUtils
                                .getStringLength(mpRecord.desc)));
            } else {
                params.put("describe", "");
            }

            params.put("videoType", mpRecord.videoType + "");
            if (StringUtils.isNotEmpty(mpRecord.title)) {
                params.put("title",
                        StringUtils.getLenText(StringUtils
                                .getStringLength(mpRecord.title)));
            } else {
                params.put("title", "");
            }
            params.put("follow", isFollowChecked + "");
            params.put("cover", isPostCover + "");
            params.put("publishStatus", status);
            // taskId is reported under videoId, with "" when it is empty.
            if (StringUtils.isNotEmpty(taskId)) {
                params.put("videoId", taskId);
            } else {
                params.put("videoId", "");
            }
            // share: 分享按钮选择，0无，1微博，2微信，3微博和微信都有选择
            if (mpRecord.isWeiboSelected) {
                if (mpRecord.isWxSelected) {
                    params.put("share", "3");
                } else {
                    params.put("share", "1");
                }
            } else if (mpRecord.isWxSelected) {
                params.put("share", "2");
            } else {
                params.put("share", "0");
            }
            params.put("from", mpRecord.from + "");

            // Topics are joined by StringUtils.statisJoin with "#" passed as both string
            // arguments.
            params.put("topic", StringUtils.statisJoin(mpRecord.topics, "#", "#"));

            // Unlike the other methods, the timestamp is read inline when the call is made.
            AnalyticsUtils.addEventParams(System.currentTimeMillis(),
                    "video_shoot_publish", params);
            JSONObject jsonObject = new JSONObject(params);
            AnalyticsUtils.saveDeliverCache("video_shoot_publish", jsonObject.toString(), 0);
        } catch (Exception e) {

        }

    }

    /**
     * Records one picture load with its address, cost, retry count and failure flag, numbers as
     * strings.
     */
    public void trackPictureLoading(String videoip, long cost, int tryTimes,
                                    String isFailed) {
        Map<String, Object> params = new HashMap<>();
        params.put("pictureIp", videoip);
        params.put("pictureDuration", cost + "");
        params.put("pictureRetryCount", tryTimes + "");
        params.put("pictureIsFailed", isFailed);

        long ts = System.currentTimeMillis();
        AnalyticsUtils.addEventParams(ts, "picture_loading", params);
        JSONObject jsonObject = new JSONObject(params);
        AnalyticsUtils.saveDeliverCache("picture_loading", jsonObject.toString(), 0);
    }

    /**
     * The type argument is stored as a string under watchType.
     */
    public void trackPlayerSeek(String videoid, int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("videoId", videoid);
        params.put("watchType", type + "");

        long ts = System.currentTimeMillis();
        AnalyticsUtils.addEventParams(ts, "player_seek", params);
        JSONObject jsonObject = new JSONObject(params);
        AnalyticsUtils.saveDeliverCache("player_seek", jsonObject.toString(), 0);
    }

    /**
     * @param isOpen 扩展流量是否开启
     */
    public void trackSettingExtended(boolean isOpen) {
        // Same "set" event as trackSettingOpen but with type "2".
        Map<String, Object> params = new HashMap<>();
        params.put("isOpen", isOpen ? "1" : "0");
        params.put("type", "2");

        long ts = System.currentTimeMillis();

        AnalyticsUtils.addEventParams(ts, "set", params);

        String json = new JSONObject(params).toString();

        Logger2.debugTagged("devlog", "json------>" + json);

        AnalyticsUtils.saveDeliverCache("set", json, 0);
    }

    /**
     * @param channel 数据来源视频信息
     * @param type    关闭方式
     */
    public void trackExposureWindowClick(POChannel channel, String type) {
        // A null channel still sends an event, holding only the fields added by addEventParams.
        Map<String, Object> params = new HashMap<>();
        long exp_duration;
        // watchType is always "2" and rectype is always "" here.
        if (channel != null) {
            String watchType = "2";
            String scid = channel.scid;
            String source = ReportState.getInstance().sourceIdFor(0);
            String channelId = ReportState.getInstance().channelCodeFor(0);
            String contentId = channel.getContentId();
            String impressionId = channel.getImpressionId();
            params.put("watchType", watchType);
            params.put("videoId", scid);
            params.put("source", source);
            params.put("channelId", channelId);
            params.put("contentId", contentId);
            params.put("impressionId", impressionId);
            params.put("rectype", "");
            long longduration = 0;
            // Total duration comes from the detail player when one exists, else 0, and is reported
            // in whole seconds.
            if (VideoPlayerHolder.getDetailPlayer() != null) {
                longduration = VideoPlayerHolder.getDetailPlayer()
                        .getDuration();
            }
            // Seconds since the channel started playing, truncated, e.g. start 100000 and now
            // 145500 give 45; stored as a Long.
            exp_duration = (System.currentTimeMillis() - channel
                    .getStartPlayTime()) / 1000;
            params.put("exp_duration", exp_duration);
            params.put("duration", longduration / 1000 + "");
            params.put("closeMethod", type);
        }
        // Sent at once inside the same device envelope as push clicks, through
        // DeliverSender.reportStartApp, rather than cached.
        AnalyticsUtils.addEventParams(System.currentTimeMillis(),
                "exposure_window_click", params);
        JSONArray array = new JSONArray();
        array.put(new JSONObject(params));
        params = new HashMap<String, Object>();
        AnalyticsUtils.addDeviceParams(VideoApplication.getAppContext(),
                params);
        JSONObject events = new JSONObject(params);
        try {
            events.put("event", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A new DeliverSender is created for each call, and the JSONObject itself is passed
        // instead of its string.
        DeliverSender sender = new DeliverSender();
        sender.reportStartApp(events);
    }
}
