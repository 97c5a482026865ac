/*
 * Fetches a friend list for the given token with one GET and returns it as a DataResult whose
 * entries are built by UserApi.parseUser.
 */
package com.yixia.videoeditor.api;

import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.net.response.DataResult;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POUser;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactsApi extends HttpUtils {
	/**
	 * The token is sent only when non-empty. The status is not checked. The result is null when
	 * the body is empty or parsing fails before DataResult is built, and a failure on a later
	 * element keeps the users added so far.
	 */
	public static DataResult<POUser> getContactsFriends(String token, int scene, int version) {
		DataResult<POUser> dataResult = null;
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			if (StringUtils.isNotEmpty(token)) {
				params.put("token", token);
			}
			String responseJson = doGet(
					HttpUtils.getBaseUrl() + "contacts_friend.json", params);
			if (!StringUtils.isEmpty(responseJson)) {
				JSONObject json = new JSONObject(responseJson);
				dataResult = new DataResult<POUser>(json);
				JSONArray jsonArray = json.optJSONArray("result");
				if (null != jsonArray) {
					for (int i = 0, len = jsonArray.length(); i < len; i++) {
						POUser user = UserApi.parseUser(jsonArray
								.getJSONObject(i));
						dataResult.result.add(user);
					}
				}
			}
		} catch (Exception e) {
			Logger2.logStackTrace(e);
		}
		return dataResult;
	}

}
