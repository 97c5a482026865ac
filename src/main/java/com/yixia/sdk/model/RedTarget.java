/*
 * Ordered map of video facts rendered by Util.map2Json; toString yields the same JSON text as
 * toJson.
 */
package com.yixia.sdk.model;

import com.yixia.util.Util;

import java.util.LinkedHashMap;

/**
 * Facts about the video an ad is shown with (id, title, tags ...), handed to the ad server as the
 * request's video info JSON so it can pick a matching ad.
 */
public class RedTarget {

    private final LinkedHashMap<String, Object> fields = new LinkedHashMap<>();

    /** The fields as a JSON object text. */
    public String toJson() {
        return Util.map2Json(fields);
    }

    @Override
    public String toString() {
        return toJson();
    }
}
