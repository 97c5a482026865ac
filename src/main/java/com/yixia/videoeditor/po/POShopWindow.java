/*
 * Reads the four string fields once, in the constructor, and then exposes them only through
 * getters, so the object cannot be changed afterwards. It uses optString, so an absent key becomes
 * "" rather than null, and a null JSONObject throws NullPointerException at the first read.
 */
package com.yixia.videoeditor.po;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A user's shop window: {"icon": "...", "content": "...", "price": "...", "url": "..."}.
 */
public class POShopWindow implements Serializable {

    private static final long serialVersionUID = 1L;

    private String icon;
    private String content;
    private String price;
    private String url;

    /**
     * Non-string values such as a numeric price are stored as their text form; each field is read
     * on its own, so a missing key does not stop the others.
     */
    public POShopWindow(JSONObject obj) {
        icon = obj.optString("icon");
        content = obj.optString("content");
        price = obj.optString("price");
        url = obj.optString("url");
    }

    public String getIcon() {
        return icon;
    }

    public String getContent() {
        return content;
    }

    public String getPrice() {
        return price;
    }

    public String getUrl() {
        return url;
    }
}
