/*
 * Builds one ranking entry with org.json: the talent's user object and the list of their videos,
 * each parsed by its own model.
 */
package com.yixia.videoeditor.po;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of a category's talent ranking (cate_talent.json "result.list"): the talent and some of
 * their videos, e.g. {"user":{...},"channels":[{...},{...},{...}]}.
 */
public class POCategoryRank {

    public POUser user;

    /** The talent's videos; empty when the entry has none. */
    public List<POChannel> channelList = new ArrayList<POChannel>();

    /**
     * A missing "user" object leaves user null; entries of "channels" that are not objects are
     * skipped.
     */
    public POCategoryRank(JSONObject json) throws JSONException {
        JSONObject userJson = json.optJSONObject("user");
        if (userJson != null) {
            user = new POUser(userJson);
        }
        // A missing or non-array "channels" leaves channelList empty rather than null.
        JSONArray channels = json.optJSONArray("channels");
        if (channels != null) {
            // For example, channels [{...}, 5, {...}] gives two videos; the number is skipped
            // because optJSONObject returns null for it.
            for (int i = 0; i < channels.length(); i++) {
                JSONObject channelJson = channels.optJSONObject(i);
                if (channelJson != null) {
                    channelList.add(new POChannel(channelJson));
                }
            }
        }
    }
}
