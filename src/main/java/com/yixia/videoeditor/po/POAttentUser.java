/*
 * Extends POUser with the recommendation fields. POUser's parseEntry reads the user part first,
 * then the extra keys are read from the same object.
 */
package com.yixia.videoeditor.po;

import java.util.List;

import org.json.JSONObject;

/**
 * A user recommended inside the attention feed, with a few of their videos and why they are
 * recommended. The entry is a user object (or {"user": {...}}) with "channels", "source"
 * ("special", "nearby", "guess", "dailyhot"), "info", "fansCntNice" and "rmd_reason".
 */
public class POAttentUser extends POUser {

    private static final long serialVersionUID = 1L;

    /** Where the recommendation comes from, such as "special", "nearby" or "guess". */
    public String source;
    public String remmendReason;
    public String info;
    public String fansCntNice;
    public List<POChannel> channels;

    public POAttentUser(JSONObject obj) {
        parseEntry(obj);
        // channels refers to the same list object as listPoChannel, so a change made through
        // either shows in both.
        channels = listPoChannel;
        // A null object skips the extra keys, leaving them null.
        if (obj != null) {
            source = obj.optString("source");
            info = obj.optString("info");
            fansCntNice = obj.optString("fansCntNice");
            remmendReason = obj.optString("rmd_reason");
        }
    }
}
