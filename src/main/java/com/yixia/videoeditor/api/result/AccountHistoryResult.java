/*
 * Parses an account history reply, taking type, counts and sum from its nested result object;
 * without that object the fields keep their Java defaults.
 */
package com.yixia.videoeditor.api.result;

import com.yixia.videoeditor.commom.net.response.DataResult;
import com.yixia.videoeditor.po.POAccountHistory;

import java.io.Serializable;

import org.json.JSONObject;

public class AccountHistoryResult extends DataResult<POAccountHistory> implements Serializable {
    public String type;
    public int curNum;
    public int recNum;
    public double sum;

    public AccountHistoryResult(JSONObject payload) {
        super(payload);
        JSONObject result = payload.optJSONObject("result");
        if (result != null) {
            type = result.optString("type");
            recNum = result.optInt("recNum");
            curNum = result.optInt("curNum");
            // optDouble yields NaN, not 0, when sum is missing.
            sum = result.optDouble("sum");
        }
    }

}
