/*
 * Keeps one play address as five separate strings read from a JSON object, so callers join the URL
 * parts themselves; the constructor reads each key once and keeps no other state.
 */
package com.yixia.videoeditor.po;

import org.json.JSONObject;

/**
 * One play address from the stream service: the URL is scheme + host + path + "?" + sign, and name
 * identifies the serving node (reported as the server ip).
 */
public class POVideoPlay {

    public String scheme;
    public String host;
    public String path;
    /**
     * Goes after the "?" when the URL is joined; the constructor does not check that it, or any
     * other part, is non-empty.
     */
    public String sign;
    public String name;

    /**
     * Missing keys give "" rather than null.
     */
    public POVideoPlay(JSONObject json) {
        scheme = json.optString("scheme");
        host = json.optString("host");
        path = json.optString("path");
        sign = json.optString("sign");
        name = json.optString("name");
    }
}
