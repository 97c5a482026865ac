/*
 * Keeps the channel as a raw Gson object and converts it on request: the object is written back to
 * text and parsed with org.json for POChannel's constructor. Each call builds a new POChannel.
 */
package com.yixia.videoeditor.po.detail;

import com.google.gson.JsonObject;
import com.yixia.videoeditor.po.POChannel;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result type of the channel detail (1/channel/detail.json) call of DetailApi, which the API client builds with Gson from the
 * reply's "result" field: {"channel": {a channel as the feeds send it}}. The video detail screen
 * reads it through {@link #toChannel()}.
 */
public class DetailVideoChannel implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The channel object, kept as JSON and read by POChannel's own parser. */
    public JsonObject channel;

    /** The channel, or null when the reply had none. */
    public POChannel toChannel() throws JSONException {
        if (channel == null) {
            return null;
        }
        // Any JSONException reaches the caller; null is returned only when the channel is missing.
        return new POChannel(new JSONObject(channel.toString()));
    }
}
