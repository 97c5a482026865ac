/*
 * Requests one page of guessed-interest users and parses each into a POUser; an empty or
 * unsuccessful reply, or an exception before the list exists, returns null.
 */
package com.yixia.videoeditor.api;

import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.ResponseParser;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuessLikeApi extends HttpUtils{

	public static List<POUser> getGuessLikeUsers(int count,int page,int isStar) {
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		params.put("per", count);
		// The isStar argument is sent as the more parameter.
		params.put("more", isStar);
		String result = null;
		List<POUser> list = null;
		try {
			result = request(getBaseUrl()+"like_guess.json", params);
			if (StringUtils.isNotEmpty(result)) {
				if (ResponseParser.isSuccess(result)) {
						JSONObject jsonObject = new JSONObject(result);
						JSONArray array = jsonObject.optJSONArray("result");
						// A successful reply with no result array also yields null, while an empty
						// array yields an empty list.
						if (array != null) {
							 list = new ArrayList<POUser>();
							int size = array.length();
							for (int i = 0; i < size; i++) {
								// A non-object element throws, and the catch then returns the list
								// as filled so far.
								JSONObject dataObject = array.getJSONObject(i);
								POUser user = new POUser();
								user.parseMakeFriends(dataObject);
								list.add(user);
							}	
						}
				}
			}
			
		} catch (Exception e) {
			Logger2.logStackTrace(e);
		}
		return list;
		
	}
}
