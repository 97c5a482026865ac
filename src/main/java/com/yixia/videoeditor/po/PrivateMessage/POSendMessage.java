/*
 * Parses a send-message reply from text with org.json, or is left empty by the no-argument
 * constructor for other code to fill. The parse reads status and msg first and builds the inner
 * result only when a result object is present. A reply with status 200 can therefore still leave
 * result null.
 */
package com.yixia.videoeditor.po.PrivateMessage;

import org.json.JSONObject;

/**
 * Reply of message_send.json: {"status": 200, "msg": "...", "result": {"smid": "...",
 * "content": "...", "create_time": 1500000000, "relation": 2}}. relation is only sent when the
 * request asked for it (flag "relation") and stays -1 otherwise.
 */
public class POSendMessage {

    public int status;
    public String msg;
    public ResultBean result;

    /**
     * Not static, so each instance belongs to an outer POSendMessage; the parsing constructor
     * creates it through its own instance.
     */
    public class ResultBean {
        public String smid;
        public String content;
        /** Seconds or milliseconds. */
        public long create_time;
        /** Relation to the receiver, -1 when the reply carries none. */
        public int relation = -1;
    }

    public POSendMessage() {
    }

    /**
     * Parses a reply text. An empty or unreadable text leaves status 0 and result null; a reply
     * without a "result" object also leaves result null.
     */
    public POSendMessage(String json) {
        if (json == null || json.trim().length() == 0) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            status = object.optInt("status");
            msg = object.optString("msg");
            JSONObject data = object.optJSONObject("result");
            if (data != null) {
                result = new ResultBean();
                result.smid = data.optString("smid");
                result.content = data.optString("content");
                result.create_time = data.optLong("create_time");
                // The default of -1 applies when the key is missing or is not an integer, so a
                // reply without relation keeps -1.
                result.relation = data.optInt("relation", -1);
            }
        } catch (Exception e) {
            status = 0;
            result = null;
        }
    }
}
