/*
 * Static helpers that call the server's channel, topic, recommended-user, column and search
 * endpoints through the inherited doGet and doPost, then turn the JSON reply into model objects.
 * Most readers follow one path: build a parameter map, adding the session token from
 * VideoApplication and optional fields only when they are non-empty, send the request, reject a
 * reply whose "status" is not 200, then wrap each element of the "result" array. Failures surface
 * in different ways: some methods throw, some return null, and modifyTopic, setTopicOption and
 * deleteRecommendTopic catch everything and return integer codes. getChannelTopics hands its reply
 * to parseChannelList, and no state is kept between calls.
 */
package com.yixia.videoeditor.api;

import android.content.Context;

import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.api.result.FeedResult;
import com.yixia.videoeditor.api.result.TopicResult;
import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.net.response.DataResult;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.POFeed;
import com.yixia.videoeditor.po.POFindTopic;
import com.yixia.videoeditor.po.POFindUser;
import com.yixia.videoeditor.po.POTopic;
import com.yixia.videoeditor.ui.find.TopicNotExistException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelTopicApi extends HttpUtils {
    /**
     * Requests one page of 20 feed items for a category and returns null when the reply body is
     * empty. A non-empty sincedate goes out as "lastid" so the server can continue after the last
     * item already shown.
     */
    public static FeedResult getChannelFeed(Context mContext, int cateid, String type, int page, String sincedate, int columns)
            throws Exception {
        FeedResult result = null;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("page", page);
        params.put("per", 20);
        params.put("token", VideoApplication.getToken());
        params.put("type", "news");
        params.put("columns", columns);
        params.put("cateid", cateid);
        params.put("extend", 1);
        if (StringUtils.isNotEmpty(sincedate)) {
            params.put("lastid", sincedate);
        }
        String responseJson = doGet("https://c.videoapp.example/m/cate2_channel.json", params);
        if (responseJson != null && StringUtils.isNotEmpty(responseJson)) {
            JSONObject jsonObject = new JSONObject(responseJson);
            int status = jsonObject.optInt("status");
            if (status != 200) {
                throw new Exception("error");
            }
        }
        // An empty body skips parsing, so the method returns null. Otherwise any status other than
        // 200 throws, and FeedResult.parse reads the whole reply object, not just its "result"
        // array.
        if (!StringUtils.isEmpty(responseJson)) {
            JSONObject json = new JSONObject(responseJson);
            int status = json.optInt("status");
            if (status != 200) {
                throw new Exception("error");
            }
            result = new FeedResult();
            result.parse(json);
        }

        return result;
    }

    /**
     * Returns null for an empty string and throws when status is not 200. Otherwise it returns a
     * list, which is empty rather than null when "result" is missing or is not an array.
     */
    public static List<POChannel> parseChannelList(String responseJson) throws Exception {
        if (StringUtils.isEmpty(responseJson)) {
            return null;
        }
        List<POChannel> list = new ArrayList<POChannel>();
        JSONObject json = new JSONObject(responseJson);
        int status = json.optInt("status");
        if (status != 200) {
            throw new Exception("error");
        }
        // The top-level "total" is copied onto every item and stays 0 when absent: a reply with
        // total 57 and three entries gives three channels that each carry 57.
        int total = 0;
        if (json.has("total")) {
            total = json.optInt("total");
        }
        JSONArray jsonArray = json.optJSONArray("result");
        if (jsonArray != null) {
            for (int i = 0, len = jsonArray.length(); i < len; i++) {
                POChannel item = new POChannel(
                        jsonArray.getJSONObject(i));
                item.VideoToalNumber = total;
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Asks for 5 topics per page. The status is not checked; DataResult is built from the whole
     * reply before the array is read. Any exception is logged and the current dataResult is
     * returned, which is null if the failure came before construction, or a partial list if a
     * later element fails to parse.
     */
    public static DataResult<POTopic> getAllTopics() {
        DataResult<POTopic> dataResult = null;
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("per", 5);
            String responseJson = doGet(HttpUtils.getBaseUrl()
                    + "all-topic.json", params);
            if (!StringUtils.isEmpty(responseJson)) {
                JSONObject json = new JSONObject(responseJson);
                dataResult = new DataResult<POTopic>(json);
                JSONArray jsonArray = json.optJSONArray("result");
                if (jsonArray != null) {
                    for (int i = 0, len = jsonArray.length(); i < len; i++) {
                        POTopic item = new POTopic(
                                jsonArray.getJSONObject(i));
                        dataResult.result.add(item);
                    }
                }
            }
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }
        return dataResult;
    }

    /**
     * stpid takes precedence, and topicName is used only when stpid is empty, with every "#"
     * removed before encoding, so "#travel#" is sent as "travel". If both are empty, no topic key
     * is sent. Status 403 throws TopicNotExistException, any other non-200 status throws an
     * Exception that carries the raw body, and an empty body gives null.
     */
    public static POFindTopic getTopicInfo(Context mContext, String stpid, String topicName)
            throws Exception, TopicNotExistException {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (StringUtils.isNotEmpty(VideoApplication.getToken())) {
            params.put("token", VideoApplication.getToken());
        }
        if (!StringUtils.isEmpty(stpid)) {
            params.put("stpid", stpid);
        } else if (!StringUtils.isEmpty(topicName)) {
            params.put("topicname", StringUtils.encode(topicName.replaceAll("#", "")));
        }
        String responseJson = doGet(HttpUtils.getBaseUrl()
                + "v2_topic_info.json", params);
        POFindTopic result = null;
        if (!StringUtils.isEmpty(responseJson)) {
            JSONObject json = new JSONObject(responseJson);
            if (200 != json.optInt("status")) {
                if (403 == json.optInt("status")) {
                    throw new TopicNotExistException();
                } else {
                    throw new Exception(responseJson);
                }
            }
            result = new POFindTopic(json);
        }
        return result;
    }

    /**
     * Unlike getTopicInfo, both stpid and topicname are sent when both are non-empty, and only the
     * first "#" is removed here by replace rather than replaceAll. Pages hold 10 entries, and a
     * non-empty lastId is sent for paging.
     */
    public static TopicResult getTopicList(Context mContext, String stpid, String topicName,
                                           int type, String lastId, int page) throws Exception, TopicNotExistException {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (StringUtils.isNotEmpty(VideoApplication.getToken())) {
            params.put("token", VideoApplication.getToken());
        }
        if (StringUtils.isNotEmpty(stpid)) {
            params.put("stpid", stpid);
        }
        if (StringUtils.isNotEmpty(topicName)) {
            params.put("topicname", StringUtils.encode(topicName.replace("#", "")));
        }
        params.put("type", type);
        if (StringUtils.isNotEmpty(lastId)) {
            params.put("lastid", lastId);
        }
        params.put("page", page);
        params.put("per", 10);
        String responseJson = doGet(HttpUtils.getBaseUrl() + "v3_topic.json",
                params);
        // There is no empty-body check here, so an empty reply ends in an exception from the
        // JSONObject constructor; this method returns a TopicResult or throws.
        JSONObject json = new JSONObject(responseJson);
        if (200 == json.optInt("status")) {
            TopicResult result = new TopicResult(json);
            JSONArray jsonArray = json.optJSONArray("result");
            if (jsonArray != null) {
                for (int i = 0, len = jsonArray.length(); i < len; i++) {
                    POChannel item = new POChannel(
                            jsonArray.getJSONObject(i));
                    result.result.add(item);
                }
            }
            // The optional "extend" array becomes the topic owner's recommended feeds, and the
            // list is created only when the array has at least one entry. A JSONException partway
            // through is swallowed, which keeps the feeds already read and still returns the
            // channel result.
            if (json.has("extend")) {
                JSONArray recommendArray = json.optJSONArray("extend");
                if (recommendArray != null) {
                    try {
                        if (recommendArray.length() > 0) {
                            result.topic.user.listRecommend = new ArrayList<POFeed>();
                            for (int i = 0; i < recommendArray.length(); i++) {
                                POFeed feed = new POFeed(recommendArray.getJSONObject(i));
                                result.topic.user.listRecommend.add(feed);
                            }
                        }
                    } catch (JSONException e) {

                    }
                }
            }
            return result;
        } else if (403 == json.optInt("status")) {
            throw new TopicNotExistException();
        } else {
            throw new Exception(responseJson);
        }
    }

    /**
     * Uses the same endpoint as getTopicList, but with 20 entries per page and type as a string
     * that is sent only when non-empty. Parsing goes through parseChannelList, so an empty body
     * gives null and a non-200 status throws.
     */
    public static List<POChannel> getChannelTopics(Context mContext,
                                                   String stpid, String topicName, String type, String lastId, int page)
            throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (StringUtils.isNotEmpty(VideoApplication.getToken())) {
            params.put("token", VideoApplication.getToken());
        }
        if (StringUtils.isNotEmpty(stpid)) {
            params.put("stpid", stpid);
        }
        if (StringUtils.isNotEmpty(type)) {
            params.put("type", type);
        }
        if (StringUtils.isNotEmpty(lastId)) {
            params.put("lastid", lastId);
        }
        params.put("page", page);
        params.put("per", 20);
        String responseJson = doGet(HttpUtils.getBaseUrl() + "v3_topic.json",
                params);
        return parseChannelList(responseJson);
    }

    /**
     * Requests 20 weighted user recommendations per page and throws on a non-200 status. It
     * returns null, never an empty list, both when the body is empty and when "result" is missing
     * or empty.
     */
    public static List<POFindUser> getFindUsers(int page, String type)
            throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", VideoApplication.getToken());
        params.put("isweight", 1);
        params.put("page", page);
        params.put("type", type);
        params.put("per", 20);
        String responseJson = doGet(HttpUtils.getBaseUrl() + "v5_rec2_user.json", params);
        if (StringUtils.isNotEmpty(responseJson)) {
            JSONObject json = new JSONObject(responseJson);
            int status = json.optInt("status");
            if (status != 200) {
                throw new Exception("error");
            }
            JSONArray jsonArray = json.optJSONArray("result");
            if (jsonArray != null && jsonArray.length() > 0) {
                List<POFindUser> userList = new ArrayList<POFindUser>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    POFindUser poUser = new POFindUser(jsonArray.getJSONObject(i));
                    userList.add(poUser);
                }
                return userList;
            }

        }
        return null;
    }

    /**
     * Follows the same pattern as getFindUsers, except that each element is read through
     * parseFindRecommend on a fresh POTopic instead of a constructor. It returns null for an empty
     * body or an empty result.
     */
    public static List<POTopic> getColumnTopics(int act, int page)
            throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("act", act);
        params.put("page", page);
        params.put("per", 20);
        String responseJson = doGet(HttpUtils.getBaseUrl() + "column.json",
                params);
        if (StringUtils.isNotEmpty(responseJson)) {
            JSONObject json = new JSONObject(responseJson);
            int status = json.optInt("status");
            if (status != 200) {
                throw new Exception("error");
            }
            JSONArray jsonArray = json.optJSONArray("result");
            if (jsonArray != null && jsonArray.length() > 0) {
                List<POTopic> list = new ArrayList<POTopic>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    POTopic topic = new POTopic();
                    topic.parseFindRecommend(jsonArray.getJSONObject(i));
                    list.add(topic);
                }
                return list;
            }

        }
        return null;
    }

    /**
     * Posts the topic edits, leaving out any field that is empty. It returns 0 for status 200 and
     * passes 403 and 404 through unchanged. Any other status, an empty body or any exception, such
     * as unparsable JSON, falls through to 1.
     */
    public static int modifyTopic(String stpid, String info, String scid, String hostsuid, String recommendTopic) {
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("token", VideoApplication.getToken());
            params.put("stpid", stpid);
            if (StringUtils.isNotEmpty(info)) {
                params.put("info", info);
            }
            if (StringUtils.isNotEmpty(scid)) {
                params.put("scid", scid);
            }
            if (StringUtils.isNotEmpty(hostsuid)) {
                params.put("hostsuid", hostsuid);
            }
            if (StringUtils.isNotEmpty(recommendTopic)) {
                params.put("recommendtopic", recommendTopic);
            }
            String responseJson = doPost(HttpUtils.getBaseUrl() + "topic_modify.json", params);
            if (StringUtils.isNotEmpty(responseJson)) {
                JSONObject json = new JSONObject(responseJson);
                int status = json.optInt("status");
                if (status == 200) {
                    return 0;
                } else if (status == 403) {
                    return 403;
                } else if (status == 404) {
                    return 404;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 1;
    }

    /**
     * 设置话题选项
     *
     * @return 成功返回 0，否则返回 1
     */
    public static int setTopicOption(String stpid, int optionId, String optionVaule) {
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("token", VideoApplication.getToken());
            params.put("stpid", stpid);
            params.put("option_id", optionId);
            params.put("content", optionVaule);
            // Sent with GET, unlike the POST used by modifyTopic. optionVaule is put into the map
            // even when it is empty.
            String responseJson = doGet(HttpUtils.getBaseUrl() + "set_topic_option.json", params);
            if (StringUtils.isNotEmpty(responseJson)) {
                JSONObject json = new JSONObject(responseJson);
                int status = json.optInt("status");
                if (status == 200) {
                    return 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Posts to the same endpoint as modifyTopic, with recommendtype set to "delete". It returns 0
     * for status 200 and 403 for 403. Here a 404 falls through to 1, because only modifyTopic
     * passes 404 through.
     */
    public static int deleteRecommendTopic(String stpid, String recommendTopic) {
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("token", VideoApplication.getToken());
            params.put("stpid", stpid);
            params.put("recommendtype", "delete");
            if (StringUtils.isNotEmpty(recommendTopic)) {
                params.put("recommendtopic", recommendTopic);
            }
            String responseJson = doPost(HttpUtils.getBaseUrl() + "topic_modify.json", params);
            if (StringUtils.isNotEmpty(responseJson)) {
                JSONObject json = new JSONObject(responseJson);
                int status = json.optInt("status");
                if (status == 200) {
                    return 0;
                } else if (status == 403) {
                    return 403;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 1;
    }

    /**
     * The request is sent before the try block, and only parsing is guarded. The status is not
     * checked. dataResult stays null unless the reply has the whole path result → topic → list as
     * a JSON array.
     */
    public static DataResult<POTopic> searchTopics(String keyword, int more,
                                                   int per, int page) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("keyword", keyword);
        params.put("more", more);
        params.put("per", per);
        params.put("page", page);
        params.put("resContent", 1);
        String responseJson = doGet(HttpUtils.getBaseUrl()
                + "search-all.json", params);
        DataResult<POTopic> dataResult = null;
        try {
            if (!StringUtils.isEmpty(responseJson)) {
                JSONObject json = new JSONObject(responseJson);
                if (json.has("result")) {
                    JSONObject resultJson = json.optJSONObject("result");
                    // optJSONObject returns null when "result" is not an object, and the has call
                    // then throws; the catch logs it and the method returns null.
                    if (resultJson.has("topic")) {
                        JSONObject topicJson = resultJson
                                .optJSONObject("topic");
                        if (topicJson.has("list")) {
                            JSONArray jsonArray = topicJson.optJSONArray("list");
                            if (jsonArray != null) {
                                dataResult = new DataResult<POTopic>(json);
                                for (int i = 0, len = jsonArray.length(); i < len; i++) {
                                    POTopic item = new POTopic();
                                    item.parseSearchTopic(jsonArray
                                            .getJSONObject(i));
                                    dataResult.result.add(item);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dataResult;
    }
}
