/*
 * Builds a find-page entry from one JSON object: the user from "user" and a POChannel for each
 * object in "channels", kept in list order. A null object gives an instance with no user and an
 * empty channel list.
 */
package com.yixia.videoeditor.po;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A user on the find page with up to three of their videos: {"user": {...}, "channels": [...]}.
 */
public class POFindUser implements DontObs, Serializable {

    private static final long serialVersionUID = 1L;

    public POUser user;
    /** Never null. */
    public List<POChannel> channels = new ArrayList<POChannel>();

    public POFindUser(JSONObject obj) {
        if (obj == null) {
            return;
        }
        JSONObject userObj = obj.optJSONObject("user");
        if (userObj != null) {
            user = new POUser(userObj);
        }
        JSONArray array = obj.optJSONArray("channels");
        // Entries that are not objects are skipped, and no count limit is applied here.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    channels.add(new POChannel(item));
                }
            }
        }
    }
}
