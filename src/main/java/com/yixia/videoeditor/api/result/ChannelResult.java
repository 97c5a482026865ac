/*
 * Parses the JSON reply of the channel extend call into a DataResult of POChannel, keeping the
 * bucket and reid strings next to the list.
 */
package com.yixia.videoeditor.api.result;

import com.yixia.videoeditor.commom.net.response.DataResult;
import com.yixia.videoeditor.po.POChannel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The channel list of a channel's "extend" reply (extend.json), with the bucket and reid that
 * travel with it as the source tag and name of the list.
 */
public class ChannelResult extends DataResult<POChannel> {
    private static final long serialVersionUID = 1L;

    public String bucket;
    public String reid;

    public ChannelResult() {
        super();
    }

    /**
     * Reads the head, bucket, reid and the "result" array, appending one channel per object entry;
     * entries that are not objects are skipped. Parsing twice appends the channels again.
     */
    public void parse(JSONObject json) throws JSONException {
        readHead(json);
        // optString returns an empty string, never null, when the key is missing.
        bucket = json.optString("bucket");
        reid = json.optString("reid");
        JSONArray array = json.optJSONArray("result");
        // A missing or non-array "result" adds nothing. For [obj, 5, obj], two channels are
        // appended.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    result.add(new POChannel(item));
                }
            }
        }
    }
}
