/*
 * Fetches one page of a category's feed from a fixed JSON endpoint and turns it into a FeedResult.
 * It builds the query arguments, sends them through the inherited request helper, requires a
 * status of 200 and then parses the response object.
 */
package com.yixia.videoeditor.message.feed;

import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.api.result.FeedResult;
import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class FeedApi extends HttpUtils {
    /**
     * 分类关联频道
     */
    public static FeedResult fetchCategoryFeed(int categoryId, String channelName, int pageIndex, String lastId, int columns) throws Exception {
        FeedResult result = null;
        HashMap<String, Object> args = new HashMap<String, Object>();
        // Page size is fixed at 20, and the channelName parameter is never placed into the
        // request.
        args.put("page", pageIndex);
        args.put("per", 20);
        args.put("token", VideoApplication.getToken());
        args.put("type", "news");
        args.put("columns", columns);
        args.put("cateid", categoryId);
        args.put("extend", 1);

        // lastid is sent only when non-empty, so callers passing "" get a request without it.
        if (StringUtils.isNotEmpty(lastId)) {
            args.put("lastid", lastId);
        }

        String json = request("https://c.videoapp.example/m/cate2_channel.json", args);
        // Any status other than 200 ends in an exception, so a non-null result always comes from a
        // 200 response.
        if (new JSONObject(json).optInt("status") != 200) {
            throw new Exception("error");
        }

        if (StringUtils.isNotEmpty(json)) {
            JSONObject object = new JSONObject(json);
            if (object.optInt("status") != 200) {
                throw new Exception("error");
            }
            result = new FeedResult();
            result.parse(object);
        }

        return result;
    }
}
