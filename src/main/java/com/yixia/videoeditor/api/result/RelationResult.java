/*
 * Reads the relation code from a reply; optInt returns 0 for a missing key, replacing the -1
 * default.
 */
package com.yixia.videoeditor.api.result;

import com.yixia.videoeditor.commom.net.response.BaseResponse;

import org.json.JSONObject;

public class RelationResult extends BaseResponse {

    public String text;
    public int relation = -1;

    public RelationResult(JSONObject jsonObj) {
        super(jsonObj);
        relation = jsonObj.optInt("relation");
    }
}
