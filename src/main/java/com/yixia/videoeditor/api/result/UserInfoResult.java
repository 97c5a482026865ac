package com.yixia.videoeditor.api.result;

import com.yixia.videoeditor.commom.net.response.BaseResponse;

import org.json.JSONObject;

public class UserInfoResult extends BaseResponse {
	public JSONObject rawJson;
	
	public String desc;
	public String nick;
	public int type;

	public UserInfoResult(JSONObject json) {
		super(json);
		rawJson=json;
		if(json.optJSONObject("user")!=null){
			// optJSONObject returns null when "user" is not an object; the condition above
			// skips that case.
			JSONObject js=json.optJSONObject("user");
			desc= js.optString("desc");
			nick=js.optString("nick");
			type=js.optInt("type");
		}
	}

}
