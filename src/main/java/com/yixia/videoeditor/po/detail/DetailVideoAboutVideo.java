/*
 * Keeps the related-video page as a raw Gson array and converts it on request. toChannels writes
 * each object element back to text, parses that with org.json and hands it to POChannel's
 * constructor, so Gson data goes through POChannel's org.json parser. A JSONException from any
 * entry stops the conversion and reaches the caller, and the channels built so far are lost.
 */
package com.yixia.videoeditor.po.detail;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.yixia.videoeditor.po.POChannel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result type of the related videos (1/recommend/relatevideo.json) call of DetailApi, which the API client builds with Gson from the
 * reply's "result" field: {"list": [channels as the feeds send them]}. The video detail screen
 * reads the page through {@link #toChannels()}.
 */
public class DetailVideoAboutVideo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** One page of related channels, kept as JSON and read by POChannel's own parser. */
    public JsonArray list;

    /** The channels of the page (empty when the reply had none); entries that are not objects are skipped. */
    public List<POChannel> toChannels() throws JSONException {
        // Built anew on each call, so callers get their own list and may change it.
        List<POChannel> channels = new ArrayList<POChannel>();
        if (list != null) {
            for (JsonElement element : list) {
                // Java nulls fail the null test, and JSON nulls, arrays and primitives fail
                // isJsonObject, so both are dropped; [{...}, null, 3] gives one channel.
                if (element != null && element.isJsonObject()) {
                    channels.add(new POChannel(new JSONObject(element.toString())));
                }
            }
        }
        return channels;
    }
}
