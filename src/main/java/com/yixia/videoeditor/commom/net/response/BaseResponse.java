/*
 * Parses the status/msg/error head shared by API replies from an org.json object. Subclasses reuse
 * readHead for that part of their parsing.
 */
package com.yixia.videoeditor.commom.net.response;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The common head of the app's API replies: {"status": 200, "msg": "..."}. A status of 200 means
 * success; any other status comes with a text for the user, read from "error" when the reply
 * carries one and from "msg" otherwise.
 */
public class BaseResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    public int status;
    public String msg;
    public String error;

    public BaseResponse() {
    }

    /**
     * Reads the head of a reply. Missing keys leave status 0 and empty texts; a null object leaves
     * every field unset.
     */
    public BaseResponse(JSONObject json) {
        readHead(json);
    }

    /** Fills status, msg and error from a reply; a null object changes nothing. */
    protected void readHead(JSONObject json) {
        if (json == null) {
            return;
        }
        // optInt and optString do not throw on missing keys. A reply without a head reads as
        // status 0, which is not 200, so it counts as a failure.
        status = json.optInt("status");
        msg = json.optString("msg");
        error = json.optString("error");
        // Empty error text falls back to msg. For example, {"status":500,"msg":"busy"} leaves
        // error as "busy".
        if (error.length() == 0) {
            error = msg;
        }
    }
}
