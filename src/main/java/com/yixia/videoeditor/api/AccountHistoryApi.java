/*
 * Fetches one page of account history records from the server and parses them into an
 * AccountHistoryResult; it returns null whenever the reply is empty or unsuccessful, or when any
 * step throws.
 */
package com.yixia.videoeditor.api;

import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.api.result.AccountHistoryResult;
import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.ResponseParser;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POAccountHistory;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountHistoryApi extends HttpUtils {
	/**
	 * 获取账户记录
	 */
	public static AccountHistoryResult getAccountHistory(String token,String type,int page,int per) {
		
		AccountHistoryResult hResult = null;
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			
			// An empty token falls back to the token of the user who is currently logged in.
			params.put("token", !StringUtils.isNotEmpty(token)?VideoApplication.getCurrentUser().token:token);
			params.put("type", type);
			params.put("pageIndex", page);
			params.put("pageSize", per);
			
			String result = request(getBaseUrl()+"myAccountHistory.json", params);
			Logger2.error("[AccountHistoryAPI] result:"+result);
			if (StringUtils.isNotEmpty(result)) {
				if (ResponseParser.isSuccess(result)) {
					
					JSONObject jsonObject = new JSONObject(result);
					
					// The result is built from the whole reply first, then each record under
					// result.list is appended to its result list.
					hResult = new AccountHistoryResult(jsonObject);
					
					JSONObject resultObject = jsonObject.optJSONObject("result");
					
					JSONArray js = resultObject.optJSONArray("list");
					int size = js.length();
					
					for (int i = 0; i < size; i++) {
						hResult.result.add(new POAccountHistory(js.getJSONObject(i)));
					}
				}

			}
			
			
		} catch (Exception e) {
			Logger2.logStackTrace(e);
		}
		// Null here means the request or parsing failed, so callers must check before use.
		return hResult;
	}
}
