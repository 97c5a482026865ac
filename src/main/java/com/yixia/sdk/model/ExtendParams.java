/*
 * Ordered string map of extra targeting values, built with chained put and putAll calls and
 * serialized into JSON text by Util.map2Json. A key keeps its first insertion position even when a
 * later put replaces its value.
 */
package com.yixia.sdk.model;

import com.yixia.util.Util;

import java.util.LinkedHashMap;

/**
 * Extra targeting values an ad request carries: the star (person) and topic of the content the ad
 * shows with, and any other named values. Sent to the ad server as the request's "ext" JSON text.
 */
public class ExtendParams {

    public static final String KEY_STAR = "star";
    public static final String KEY_TOPIC = "topic";

    private final LinkedHashMap<String, String> values = new LinkedHashMap<>();

    public ExtendParams put(String key, String value) {
        // A null key is ignored. A null value is stored, and getStar or getTopic then report ""
        // for it.
        if (key != null) {
            values.put(key, value);
        }
        return this;
    }

    /** The star value, "" when none was set. */
    public String getStar() {
        String star = values.get(KEY_STAR);
        return star == null ? "" : star;
    }

    /** The topic value, "" when none was set. */
    public String getTopic() {
        String topic = values.get(KEY_TOPIC);
        return topic == null ? "" : topic;
    }

    /** Adds the other's values; a key set in both takes the other's value. */
    public ExtendParams putAll(ExtendParams other) {
        if (other != null) {
            // Example: {star:a, topic:t} putAll {star:b} leaves star as b and topic as t.
            values.putAll(other.values);
        }
        return this;
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    /** The values as a JSON object text. */
    public String toJson() {
        return Util.map2Json(values);
    }

    @Override
    public String toString() {
        return toJson();
    }
}
