/*
 * Parses one history line with org.json, with defaults for every key, so a reply with missing keys
 * still yields a full object.
 */
package com.yixia.videoeditor.po;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One line of the red-envelope account history (myAccountHistory.json, result.list):
 * {"title": "...", "time": "1500000000000", "symbol": "+", "money": 1.5, "from": "...",
 * "status": 0}. time is in milliseconds as text; status applies to withdrawals (0 pending,
 * 1 failed, 2 done).
 */
public class POAccountHistory implements Serializable {
    private static final long serialVersionUID = 1L;

    public String title;
    public String time;
    public String symbol;
    public double money;
    /** Who sent the envelope. */
    public String from;
    public int status;

    public POAccountHistory() {
    }

    /** Missing keys read as empty strings and zeros; a missing time reads as "0". */
    public POAccountHistory(JSONObject json) {
        title = json.optString("title");
        // Defaulting to "0" rather than an empty string keeps the time text numeric.
        time = json.optString("time", "0");
        symbol = json.optString("symbol");
        // org.json also accepts a numeric string here, so "money": "1.5" reads as 1.5, and
        // anything unparsable reads as 0.
        money = json.optDouble("money", 0);
        from = json.optString("from");
        status = json.optInt("status");
    }
}
