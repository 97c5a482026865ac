/*
 * Turns a forward card into an object ready for a row. The scalar fields come from the "forward"
 * part, the video id from "channel", and the forwarding user from the forward's "user", tagged
 * with the forward id. forwardId is the primary key, so two forwards with the same id map to one
 * row. user and forwardIsMy are not columns.
 */
package com.yixia.videoeditor.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A user's forward (repost) of a video. Built from a forward card
 * {"channel": {"scid": ...}, "forward": {"forwardId": "...", "forwardText": "...",
 * "forwardTime": ms, "user": {...}}}; the forwarding user is stored in its own POUser row tagged
 * with forwardId.
 */
@DatabaseTable(tableName = "POForward")
public class POForward implements DontObs, Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true)
    public String forwardId;
    /** The forwarded video. */
    @DatabaseField
    public String scid;
    @DatabaseField
    public String forwardText;
    @DatabaseField
    public long forwardTime;
    public POUser user;
    /** Set by the list of the viewer's own page when the viewer is the forwarder. */
    public boolean forwardIsMy;

    public POForward() {
    }

    public POForward(JSONObject obj) {
        if (obj == null) {
            return;
        }
        // This accepts both the wrapped card and a bare forward object. With no "forward" part,
        // the top level is read instead.
        JSONObject forward = obj.optJSONObject("forward");
        if (forward == null) {
            forward = obj;
        }
        forwardId = forward.optString("forwardId");
        forwardText = forward.optString("forwardText");
        forwardTime = forward.optLong("forwardTime");
        JSONObject channel = obj.optJSONObject("channel");
        // Prefers the channel's scid. For example, {"forwardId":"f1","scid":"s9"} with no channel
        // gives scid "s9".
        scid = channel != null ? channel.optString("scid") : forward.optString("scid");
        JSONObject userObj = forward.optJSONObject("user");
        if (userObj != null) {
            user = new POUser(userObj);
            // This is set after forwardId is read, so the user carries this forward's id. That id
            // is an empty string when the card has none.
            user.forwardId = forwardId;
        }
    }
}
