/*
 * Reads the channel and, when present, the mission's msg and price from a parsed 200 reply with
 * errorCode 0.
 */
package com.yixia.upload.model;

import com.github.kevinsawicki.http.HttpRequest;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Response carrying the channel and the optional mission details.
 */
public class MissionResponse extends BaseResponse {

    public String channel;//channel

    public String missionMessage;

    public double price;

    public MissionResponse(HttpRequest response, String url, String method, long startTime, HashMap<String, Object> params) {
        super(response, url, method, startTime, params);

        if (this.responseJson != null && httpCode == 200 && errorCode == 0) {
            this.channel = responseJson.optString("channel");
            if (responseJson.has("mission")) {
                JSONObject mission = responseJson.optJSONObject("mission");
                // A mission value that is not an object leaves missionMessage null and price 0.0;
                // a mission object without price gives NaN from optDouble.
                if (mission != null) {
                    this.missionMessage = mission.optString("msg");
                    this.price = mission.optDouble("price");
                }
            }
        }
    }

}
