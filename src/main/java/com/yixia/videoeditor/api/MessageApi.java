/*
 * Static wrappers around message-related endpoints, built on HttpUtils.request. Each method fills
 * a HashMap of parameters, requests a path under getApiBaseUrl() and turns the JSON reply into a
 * boolean or a DataResult of POMessage items. Every exception, including JSON parse errors, is
 * caught and logged, so callers get false, null or a partly filled result instead of a throw.
 * getDefaultAds makes no request and only wraps one locally built POAds. Login state and tokens
 * are read from VideoApplication and UserManager at call time.
 */
package com.yixia.videoeditor.api;

import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.commom.UserManager;
import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.net.response.DataResult;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POAds;
import com.yixia.videoeditor.po.POMessage;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageApi extends HttpUtils {

    /**
     * 上报设备状态
     *
     * @param status 设备状态
     * @param id     设备ID
     * @return 服务器返回200时为true
     */
    public static boolean reportDeviceStatus(int status, String id) {
        // Stays false unless a non-empty reply carries status "200"; an empty reply or any
        // exception also yields false.
        boolean bResult = false;
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("id", id);
            params.put("os", "android");
            params.put("device_type", "miaopai");
            //判断小米手机 sys_version 特殊处理
            if (DeviceUtils.isMIUI()) {
                params.put("sys_version", "MIUI");
            } else {
                params.put("sys_version", DeviceUtils.getDeviceModel());
            }
            params.put("status", status);
            // The token is added only for a logged-in user, so anonymous reports go out without
            // it.
            if (VideoApplication.isLoggedIn()) {
                params.put("token", UserManager.getInstance().getToken());
            }
            String json = request(getApiBaseUrl() + "rpt_ios_devid.json", params);
            if (!StringUtils.isEmpty(json)) {
                Logger2.errorTagged("MM", "status =" + status);
                Logger2.errorTagged("MM", "json =" + json);
                JSONObject jsonObject = new JSONObject(json);
                String status_code = jsonObject.optString("status");
                // optString turns a numeric status into text, so both 200 and "200" in the reply
                // pass this check.
                if (StringUtils.isNotEmpty(status_code) && status_code.equals("200")) {
                    bResult = true;
                } else {
                    bResult = false;
                }
            }
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }
        return bResult;
    }

    /**
     * 获取消息列表
     */
    public static DataResult<POMessage> getMessages(String token, long timeKey,
                                                    int pageIndex, int pageSize, String lastMessageId, String type) {
        // Null when the reply is empty or an exception is thrown before the DataResult is built; a
        // non-null result can still hold an empty list.
        DataResult<POMessage> rt = null;
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            if (!StringUtils.isEmpty(token)) {
                params.put("token", token);
            }
            params.put("suid", VideoApplication.getSuid());
            // A timeKey of 0 or less leaves out the time parameter, and an empty lastMessageId
            // leaves out act.
            if (timeKey > 0) {
                params.put("time", timeKey);
            }
            if (StringUtils.isNotEmpty(lastMessageId)) {
                params.put("act", lastMessageId);
            }
            params.put("page", pageIndex);
            params.put("per", pageSize);
            String json = null;
            // type picks the endpoint: msg, comment, atme, follow and cmt_like each have their own
            // path, and any other value falls through to v2_likeme.json; only atme adds f_type=v2.
            if (StringUtils.equals(type, "msg")) {
                json = request(HttpUtils.getApiBaseUrl() + "v2_sysmsg.json", params);
            } else if (StringUtils.equals(type, "comment")) {
                json = request(HttpUtils.getApiBaseUrl() + "v2_replyme.json", params);
            } else if (StringUtils.equals(type, "atme")) {
                params.put("f_type", "v2");
                json = request(HttpUtils.getApiBaseUrl() + "v2_atme.json", params);
            } else if (StringUtils.equals(type, "follow")) {
                json = request(HttpUtils.getApiBaseUrl() + "v2_followme.json", params);
            } else if (StringUtils.equals(type, "cmt_like")) {
                json = request(HttpUtils.getApiBaseUrl() + "cmt_likeme.json", params);
            } else {
                json = request(HttpUtils.getApiBaseUrl() + "v2_likeme.json", params);
            }
            if (!StringUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                // The DataResult is built from the whole reply first; the loop below then appends
                // one POMessage per entry of the result array.
                rt = new DataResult<POMessage>(jsonObject);
                JSONArray jsonArray = jsonObject.optJSONArray("result");
                if (jsonArray != null && jsonArray.length() > 0) {
                    int len = jsonArray.length();
                    for (int i = 0; i < len; i++) {
                        // If an entry is not an object this throws, and the catch returns rt with
                        // only the messages parsed before it.
                        JSONObject json_msg = jsonArray.getJSONObject(i);
                        POMessage msg = new POMessage(json_msg);
                        // Each message is stamped with the application's current user token, not
                        // with the token argument of this call.
                        msg.data_token = VideoApplication.getUserToken();
                        rt.result.add(msg);
                    }
                }
            }
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }
        return rt;
    }

    /**
     * 获取默认广告
     */
    public static DataResult<POAds> getDefaultAds() {
        DataResult<POAds> rt = null;
        try {
            //添加一个默认的广告项
            rt = new DataResult<POAds>();
            // A single POAds built with argument 2 is the only item, and no network call is made.
            POAds apDefault = new POAds(2);
            rt.result.add(apDefault);
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }
        return rt;
    }

    /**
     * Ta感兴趣
     */
    public static DataResult<POMessage> getActivityMessages(String token, int pageIndex, int pageSize) {
        DataResult<POMessage> rt = null;
        try {
            // Unlike getMessages, no suid is sent, and entries are parsed with
            // POMessage.parseV2MessageActivyt without a token being stamped on them.
            HashMap<String, Object> params = new HashMap<String, Object>();
            if (!StringUtils.isEmpty(token)) {
                params.put("token", token);
            }
            params.put("page", pageIndex);
            params.put("per", pageSize);
            String json = request(getApiBaseUrl() + "v2_activity.json", params);
            if (!StringUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                rt = new DataResult<POMessage>(jsonObject);
                JSONArray jsonArray = jsonObject.optJSONArray("result");
                if (jsonArray != null) {
                    int len = jsonArray.length();
                    // An entry that is not an object throws here, and the catch then returns rt
                    // with the items parsed so far.
                    for (int i = 0; i < len; i++) {
                        JSONObject json_msg = jsonArray.getJSONObject(i);
                        POMessage msg = POMessage.parseV2MessageActivyt(json_msg);
                        rt.result.add(msg);
                    }
                }
            }
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }
        return rt;
    }

}
