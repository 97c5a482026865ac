/*
 * Holds only the ad's target url, read once from the info object; a null info throws
 * NullPointerException in the constructor.
 */
package com.yixia.videoeditor.po;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The Sina ad carried by a "sina_ad" feed, read from the feed's "info" object; opening the feed
 * shows its url in the web view.
 */
public class POSinaAd implements Serializable {
    private static final long serialVersionUID = 1L;

    public String url;

    /**
     * A missing "url" gives "" rather than null.
     */
    public POSinaAd(JSONObject info) {
        url = info.optString("url");
    }
}
