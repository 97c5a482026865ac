/*
 * Asks the server for the processing status of a set of videos and returns one status object per
 * returned entry, or null on any failure.
 */
package com.yixia.videoeditor.api;

import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POUploadVideoStatus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 批量获取视频状态
 */
public class VideoStatusApi extends HttpUtils {
    /**
     * A fixed absolute endpoint, not one built from HttpUtils.getBaseUrl like the other readers.
     */
    private static String statusUrl = "https://c.videoapp.example/open/video/status.json";

    /**
     * scids is sent unchanged as a single parameter. The method returns null for an empty body, a
     * non-200 status, a missing "result" array, or a JSONException.
     */
    public static ArrayList<POUploadVideoStatus> getVideoStatus(String scids) {

        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("scids", scids);
            String responseJson = HttpUtils.doGet(statusUrl, params);
            if (StringUtils.isNotEmpty(responseJson)) {
                JSONObject jsonObject = new JSONObject(responseJson);
                // getInt, unlike the optInt used elsewhere, throws when "status" is missing or is
                // not a number, and the catch then turns that into null.
                int status = jsonObject.getInt("status");
                if (status != 200) {
                    return null;
                }
                ArrayList<POUploadVideoStatus> list = new ArrayList<>();
                JSONArray json = jsonObject.optJSONArray("result");
                if (json != null) {
                    int length = json.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject item = json.optJSONObject(i);
                        POUploadVideoStatus status1 = new POUploadVideoStatus();
                        // Missing fields fall back to the optInt and optString defaults, 0 and "",
                        // so an entry without "scid" still appears in the list with an empty id.
                        status1.video_status = item.optInt("status");
                        status1.scid = item.optString("scid");
                        list.add(status1);
                    }
                    return list;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


}
