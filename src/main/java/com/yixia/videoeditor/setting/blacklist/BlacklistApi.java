/*
 * Fetches one page of a user's blacklist. It posts the token, the page number and a page size of
 * 20 to black_list.json under the shared base URL. The reply is wrapped in a DataResult, and each
 * element of its "result" array is added to the result list as a POUser.
 */
package com.yixia.videoeditor.setting.blacklist;

import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.net.response.DataResult;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POUser;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 黑名单
 */
public class BlacklistApi extends HttpUtils {
    /**
     * Returns null when the reply is empty or its JSON fails to parse. A failure partway through
     * the loop returns the DataResult holding the users added so far.
     */
    public static DataResult<POUser> fetchBlacklist(String token, int page, int per_page) {
        HashMap params = new HashMap();
        params.put("token", token);
        params.put("page", page);
        params.put("per", 20);

        DataResult<POUser> result = null;
        try {
            String url = getBaseUrl() + "black_list.json";
            String jsonstr = request(url, params);
            //解析数据
            if (!StringUtils.isEmpty(jsonstr)) {
                JSONObject json = new JSONObject(jsonstr);
                result = new DataResult<POUser>(json);
                JSONArray arr = json.optJSONArray("result");
                if (arr != null) {
                    int len = arr.length();
                    for (int i = 0; i < len; i++) {
                        result.result.add(new POUser(arr.getJSONObject(i)));
                    }
                }
            }
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }
        return result;
    }
}
