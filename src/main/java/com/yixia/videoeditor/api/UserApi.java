/*
 * Static request helpers call the video service's JSON endpoints and turn the replies into POUser,
 * POChannel and related objects. They cover user relations, recommendations, search, liked and
 * posted videos, profile data and login checks. Each method builds a parameter map, sends it
 * through the inherited getResponse to getBaseUrl plus an endpoint name, and parses the reply with
 * org.json. Many methods swallow failures and return null or an empty result, while those declared
 * throws Exception raise an error when a non-empty reply's status is not 200. State is also shared
 * outside the replies: parseVideoResult stores the stream timeflag that getOnlyChannelVideos sends
 * with later pages, the video methods cache raw replies in preferences, and getUserInfo and
 * saveYizhiboSign copy fields into the application's current user and its preferences.
 */
package com.yixia.videoeditor.api;

import android.content.Context;

import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.api.result.FollowResult;
import com.yixia.videoeditor.api.result.UserResult;
import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.net.response.DataResult;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.utils.ObjectCache;
import com.yixia.videoeditor.commom.utils.PinyinUtils;
import com.yixia.videoeditor.commom.utils.ResponseParser;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.POMyPageUser;
import com.yixia.videoeditor.po.POSearchHint;
import com.yixia.videoeditor.po.POTopic;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.po.POUserAt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits the static getResponse and getBaseUrl from HttpUtils; every member here is static, so
 * the class is used without instances.
 */
public class UserApi extends HttpUtils {

    /**
     * Fetches one page of recommended accounts to follow and returns null when the reply is blank
     * or cannot be parsed; the token is sent only when suid is non-empty.
     */
    public static DataResult<POUser> getRecommendFollows(String suid, int refresh, int pageSize) {
        DataResult<POUser> result = null;
        Map<String, Object> params = new HashMap<>();
        if (StringUtils.isNotEmpty(suid)) {
            params.put("token", suid);
        }
        // The refresh parameter is always sent as 0, and the method's refresh argument becomes the
        // page number instead.
        params.put("refresh", 0);
        params.put("page", refresh);
        params.put("per", pageSize);

        try {
            // A blank reply leaves result null, so callers must handle null as well as a result
            // with no users.
            String response = getResponse(getBaseUrl() + "v5_recommend_follow_ids.json", params);
            if (!StringUtils.isEmpty(response)) {
                JSONObject data = new JSONObject(response);
                result = new DataResult<>(data);
                JSONArray resultObj = data.optJSONArray("result");

                if (resultObj != null) {
                    int L = resultObj.length();
                    for (int i = 0; i < L; i++) {
                        POUser user = POUser.parseRecommendFollow(resultObj.getJSONObject(i));
                        // The first user is flagged isFirstInvite and the last one
                        // isFirstInviteLast. With three users, index 0 gets the first flag and
                        // index 2 the last. A single user gets only isFirstInvite, because the
                        // else-if is never reached for index 0.
                        if (i == 0) {
                            user.isFirstInvite = true;
                        } else if (i == resultObj.length() - 1) {
                            user.isFirstInviteLast = true;
                        }
                        // Every user from this endpoint is marked with weiboFriendsType 1, whereas
                        // parseUser sets 0.
                        user.weiboFriendsType = 1;
                        result.result.add(user);
                    }
                }
            }
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }
        return result;
    }

    /**
     * Fetches recommended accounts for a visitor, asking for size users; here the list sits under
     * result.list rather than directly under result.
     */
    public static DataResult<POUser> getUnloginRecommendFollows(String suid, boolean isLogin, int size) {
        DataResult<POUser> result = null;
        Map<String, Object> params = new HashMap<>();
        if (StringUtils.isNotEmpty(suid)) {
            params.put("token", suid);
        }
        params.put("refresh", 0);
        params.put("size", size);
        try {
            String response = getResponse(getBaseUrl() + "recommend_follows_unlogin.json", params);
            if (!StringUtils.isEmpty(response)) {
                JSONObject data = new JSONObject(response);
                result = new DataResult<>(data);
                // If the reply has no result object, optJSONObject returns null and the chained
                // call throws. The catch then returns the DataResult already created above,
                // holding no users, instead of null.
                JSONArray resultObj = data.optJSONObject("result").optJSONArray("list");
                if (resultObj != null) {
                    int L = resultObj.length();
                    for (int i = 0; i < L; i++) {
                        POUser user = POUser.parseRecommendFollow(resultObj.getJSONObject(i));
                        user.weiboFriendsType = 1;
                        result.result.add(user);
                    }
                }
            }
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }
        return result;
    }

    /*
     * 获取一些随机的用户
     */
    public static DataResult<POUser> getRandomFriends(String f_type, int size, int start) {
        // Pages with page and per and passes the caller's f_type as the from parameter; a blank
        // reply or a parse failure before the DataResult exists returns null.
        DataResult<POUser> result = null;
        Map<String, Object> params = new HashMap<>();
        params.put("page", start);
        params.put("per", size);
        params.put("from", f_type);

        try {
            String response = getResponse(getBaseUrl() + "v6_randfriends.json", params);
            if (!StringUtils.isEmpty(response)) {
                JSONObject data = new JSONObject(response);
                result = new DataResult<>(data);
                // Users can arrive either as result.list inside an object or as a plain result
                // array; the object form is tried first and the array form is the fallback.
                JSONObject resultObj = data.optJSONObject("result");
                if (resultObj != null && resultObj.has("list")) {
                    JSONArray users = resultObj.optJSONArray("list");
                    if (users != null) {
                        int L = users.length();
                        for (int i = 0; i < L; i++) {
                            POUser user = POUser.parseRecommendFollow(users.getJSONObject(i));
                            result.result.add(user);
                        }
                    }
                } else {
                    JSONArray array = data.optJSONArray("result");
                    if (array != null) {
                        int L = array.length();
                        for (int i = 0; i < L; i++) {
                            POUser user = POUser.parseRecommendFollow(array.getJSONObject(i));
                            result.result.add(user);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }
        return result;
    }

    /**
     * Fetches Weibo friends for the token's owner; cursor is sent as the joins parameter and each
     * entry is parsed with parseV2WeiboFriends.
     */
    public static DataResult<POUser> getSinaFriends(String suid, int cursor) {
        DataResult<POUser> result = null;
        Map<String, Object> params = new HashMap<>();
        params.put("token", suid);
        params.put("joins", cursor);

        try {
            String response = getResponse(getBaseUrl() + "v2_sinafriends.json", params);
            if (!StringUtils.isEmpty(response)) {
                JSONObject data = new JSONObject(response);
                result = new DataResult<>(data);
                JSONArray resultObj = data.optJSONArray("result");
                if (resultObj != null) {
                    int L = resultObj.length();
                    for (int i = 0; i < L; i++) {
                        result.result.add(POUser.parseV2WeiboFriends(resultObj.getJSONObject(i)));
                    }
                }
            }
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }
        return result;
    }

    /**
     * Searches users by keyword through the combined search endpoint, asking for user content with
     * resContent 2; suid is sent as token only when non-empty.
     */
    public static DataResult<POUser> searchUsers(String key, String suid, int start, int size) {
        DataResult<POUser> result = null;
        Map<String, Object> params = new HashMap<>();
        if (StringUtils.isNotEmpty(suid)) {
            params.put("token", suid);
        }
        params.put("keyword", key);
        params.put("", "");
        params.put("page", start);
        params.put("per", size);
        params.put("resContent", 2);

        try {
            String response = getResponse(getBaseUrl() + "search-all.json", params);
            if (!StringUtils.isEmpty(response)) {
                JSONObject data = new JSONObject(response);
                if (data.has("result")) {
                    JSONObject resultObj = data.optJSONObject("result");
                    if (resultObj.has("user")) {
                        JSONObject user = resultObj.optJSONObject("user");
                        if (user.has("list")) {
                            JSONArray array = user.optJSONArray("list");
                            if (array != null) {
                                // The DataResult is created only once result.user.list is found as
                                // an array, so any missing level returns null rather than an empty
                                // result. A result that is not an object makes resultObj null; the
                                // exception that follows is logged, and null is returned.
                                result = new DataResult<>(data);
                                int L = array.length();
                                for (int i = 0; i < L; i++) {
                                    result.result.add(POUser.parseUserSearch(array.getJSONObject(i)));
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }
        return result;
    }

    /**
     * Hints are read from a top-level data array, not from result, and each one copies six fields;
     * absent numbers fall back to 0 and an absent flag to false.
     */
    public static DataResult<POSearchHint> getSearchHints(String keyword) {
        DataResult<POSearchHint> result = null;
        Map<String, Object> params = new HashMap<>();
        params.put("keyword", keyword);

        try {
            String response = getResponse(getBaseUrl() + "search_hint.json", params);

            // Both a reply that is not a success and a blank reply return null before any parsing.
            if (!ResponseParser.isSuccess(response) || StringUtils.isEmpty(response)) {
                return null;
            }

            JSONObject data = new JSONObject(response);
            result = new DataResult<>(data);
            JSONArray resultObj = data.optJSONArray("data");

            if (resultObj != null) {
                int L = resultObj.length();
                for (int i = 0; i < L; i++) {
                    JSONObject user = resultObj.getJSONObject(i);
                    if (user != null) {
                        POSearchHint hint = new POSearchHint();
                        hint.nick = user.optString("nick");
                        hint.suid = user.optString("suid");
                        hint.icon = user.optString("icon");
                        hint.talent_v = user.optInt("talent_v");
                        hint.fans = user.optInt("fans");
                        hint.specialShow = user.optBoolean("specialShow");
                        result.result.add(hint);
                    }
                }
            }
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }
        return result;
    }

    /**
     * 获取关系列表
     *
     * @param apiName 接口名字
     * @param suid    用户token
     * @param scid    用户id
     * @param page    起始页
     * @param pageSize    页宽度
     */
    public static FollowResult getRelationList(String apiName, String suid, String scid, int page, int pageSize)
            throws Exception {
        // Shared by getFollowList and getFansList: token and the target user's suid are each sent
        // only when non-empty, the endpoint name comes from apiName, and a blank reply returns
        // null.
        Map<String, Object> params = new HashMap<>();
        FollowResult result = null;

        if (StringUtils.isNotEmpty(suid)) {
            params.put("token", suid);
        }
        if (StringUtils.isNotEmpty(scid)) {
            params.put("suid", scid);
        }
        params.put("page", page);
        params.put("per", pageSize);
        params.put("f_type", "");

        // 1.获取返回结果
        String response = getResponse(getBaseUrl() + apiName, params);
        if (!StringUtils.isEmpty(response)) {
            JSONObject data = new JSONObject(response);
            // A non-200 status throws rather than returning a partial result, so callers such as
            // getAtUsers must catch it.
            if (data.optInt("status") != 200) {
                throw new Exception("error");
            }
            result = new FollowResult(data);
            if (data.has("header")) {
                JSONObject header = data.optJSONObject("header");
                result.header = new POUser(header);
            }
            // The relation value is stored on result.header, which the header branch above fills
            // in from the same reply.
            if (data.has("relation")) {
                result.header.relation = data.optInt("relation");
            }
            // 2.以响应文本为参数，解析生成响应数据VO对象
            JSONArray resultObj = data.optJSONArray("result");
            if (resultObj != null) {
                int L = resultObj.length();
                for (int i = 0; i < L; i++) {
                    // Entries without a nested user object are skipped, so the returned list can
                    // be shorter than the result array.
                    if(resultObj.getJSONObject(i).optJSONObject("user") != null){
                        result.result.add(POUser.parseUserRelation(resultObj.getJSONObject(i)));
                    }
                }
            }
        }

        return result;
    }

    /**
     * Fetches users for the SMS invite list; only the token is sent, and each entry is parsed with
     * parseSmsInviteList.
     */
    public static DataResult<POUser> getSmsInviteList(String suid, int page, int per) {
        DataResult<POUser> result = null;
        try {
            Map<String, Object> params = new HashMap<>();
            if (!StringUtils.isEmpty(suid)) {
                params.put("token", suid);
            }

            String response = getResponse(getBaseUrl() + "smsinvitelist.json", params);
            if (!StringUtils.isEmpty(response)) {
                JSONObject data = new JSONObject(response);
                result = new DataResult<>(data);
                JSONArray array = data.optJSONArray("result");
                if (array != null) {
                    int L = array.length();
                    for (int i = 0; i < L; i++) {
                        JSONObject userObj = array.getJSONObject(i);
                        result.result.add(POUser.parseSmsInviteList(userObj));
                    }
                }
            }

        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }
        return result;
    }

    /**
     * 获取我的关注列表
     *
     * @param suid 用户token
     * @param scid 用户id
     */
    public static FollowResult getFollowList(String suid, String scid, int page, int pageSize)
            throws Exception {
        // Delegates to getRelationList with value as the endpoint name; status checks, header
        // parsing and filtering of entries all happen there.
        String value = "";
        return getRelationList(value, suid, scid, page, pageSize);
    }

    /**
     * 获取我的粉丝列表
     *
     * @param suid 用户token
     * @param scid 用户id
     */
    public static FollowResult getFansList(String suid, String scid, int page, int pageSize)
            throws Exception {
        // Same delegation as getFollowList, with the same arguments in the same order.
        String value = "";
        return getRelationList(value, suid, scid, page, pageSize);
    }

    /**
     * 删除粉丝
     *
     * @param token 登录用户
     * @param suid  粉丝用户id
     * @return 是否删除成功
     */
    public static boolean removeFan(String token, String suid) {
        // Returns true only for a reply with status 200; a blank reply gives false directly, and
        // any exception is printed and also gives false.
        boolean ret = false;
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("token", token);
            params.put("suid", suid);
            String response = getResponse(getBaseUrl() + "rmfans.json", params);
            if (!StringUtils.isNotEmpty(response)) {
                return false;
            } else {
                JSONObject innerJSON = new JSONObject(response);
                if (innerJSON != null && innerJSON.optInt("status") == 200) {
                    ret = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static List<POUserAt> getAtUsers(Context context, String suid, String token) {
        // Follows are collected here page by page until a request fails, returns a non-200 status
        // or returns an empty page.
        List<POUser> listWorker = new ArrayList<POUser>(); // 一直读到已关注为空为止
        DataResult<POUser> result = null;
        int page = 1;

        // Pages of 50 are requested until the loop breaks. If the server returns 50, 50 and 20
        // users and then an empty page, four requests are made and 120 users are collected.
        while (true) {
            try {
                // The FollowResult from getFollowList is held as a DataResult here; any exception
                // it throws, including the one for a non-200 status, ends the loop through result
                // = null.
                result = getFollowList(token, suid, page, 50);
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }

            if (result == null || result.status != 200 || result.result == null || result.result.size() <= 0)
                break;

            for (POUser m : result.result) {
                listWorker.add(m);
            }

            page++;
        }

        // Each collected follow is wrapped as a POUserAt, which supplies the pinyin that the sort
        // below uses.
        List<POUserAt> listWorkerAt = new ArrayList<POUserAt>();
        for (POUser m : listWorker) {
            listWorkerAt.add(new POUserAt(m));
        }

        List<POUserAt> list = new ArrayList<POUserAt>();
        // Weibo friends of the token's owner from UserFollowApi are wrapped as POUserAt and kept
        // apart from the follows until both lists are merged below.
        if (list == null || list.size() == 0) {
            // 添加新浪朋友
            for (POUser m : UserFollowApi.getWeiboFriends(token).result) {
                list.add(new POUserAt(m));
            }
        }

        List<POUserAt> listAt = new ArrayList<>();

        // The merged list puts follows first and Weibo friends after them; the sort then reorders
        // both together.
        if (listWorkerAt.size() > 0) {
            listAt.addAll(listWorkerAt);
        }

        if (list.size() > 0) {
            listAt.addAll(list);
        }

        // 排序
        if (listAt != null && listAt.size() > 0) {
            // Sorts by the first letter of each entry's pinyin through
            // PinyinUtils.compareFirstLetter; the raw Comparator receives Objects, hence the casts
            // in compare.
            Collections.sort(listAt, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByPinyin((POUserAt) o1, (POUserAt) o2);
                }

                public int compareByPinyin(POUserAt m1, POUserAt m2) {
                    return PinyinUtils.compareFirstLetter(m1.getPinyin(), m2.getPinyin());
                }
            });

            // 写入缓存
            ObjectCache.writeCachedObject(context, listAt, "friends");
        }

        // The cache under the key friends is written only when the merged list is non-empty, so an
        // empty result leaves any earlier cached list in place.
        return listAt;
    }

    /**
     * Loads channels for the given scids in one batch request: a blank reply gives an empty list,
     * a non-200 status throws, and null entries are skipped.
     */
    public static List<POChannel> getChannelsByIds(String ids)
            throws Exception {
        Map<String, Object> params = new HashMap<>();
        List<POChannel> list = new ArrayList<>();

        params.put("scids", ids);
        // 1.获取返回结果
        String response = getResponse(getBaseUrl() + "batch_channels.json", params);
        if (!StringUtils.isNotEmpty(response)) {
            return list;
        } else {
            JSONObject innerJSON = new JSONObject(response);
            if (innerJSON != null && innerJSON.optInt("status") != 200) {
                throw new Exception("error");
            }
        }

        // 2.解析处理返回结果
        JSONObject outerJSON = new JSONObject(response);

        if (outerJSON == null)
            return list;

        // The reply is parsed a second time here, and only its result array is read.
        JSONArray array = outerJSON.optJSONArray("result");

        if (array != null && array.length() > 0) {
            int L = array.length();
            for (int i = 0; i < L; i++) {
                JSONObject jsonChannel = array.getJSONObject(i);
                if (jsonChannel != null)
                    list.add(new POChannel(jsonChannel));
            }
        }

        return list;
    }

    // 获取我赞过的频道列表
    public static List<POChannel> getLikedVideos(String suid, int page, String lastId, boolean live)
            throws Exception {
        // Loads the liked videos of suid at 20 per page. The token comes from
        // VideoApplication.getToken(), and lastid is sent only when lastId is non-empty.
        List<POChannel> list = new ArrayList<>();
        Map<String, Object> params = new HashMap<>();

        params.put("token", VideoApplication.getToken());
        params.put("suid", suid);
        params.put("page", page);
        params.put("per", 20);
        if (StringUtils.isNotEmpty(lastId)) {
            params.put("lastid", lastId);
        }
        params.put("likeStat", 1);

        // 1.获取返回结果
        String response = getResponse(getBaseUrl() + "liked_video.json", params);
        // A blank reply returns an empty list and a non-200 status throws before the result array
        // is read.
        if (!StringUtils.isNotEmpty(response)) {
            return list;
        } else {
            JSONObject innerJSON = new JSONObject(response);
            if (innerJSON == null) {
                return list;
            } else if (innerJSON.optInt("status") != 200) {
                throw new Exception("error");
            }
        }

        // 2.解析处理返回结果
        JSONObject outerJSON = new JSONObject(response);

        if (outerJSON == null)
            return list;

        JSONArray array = outerJSON.optJSONArray("result");

        if (array != null && array.length() > 0) {
            int L = array.length();
            for (int i = 0; i < L; i++) {
                JSONObject jsonChannel = array.getJSONObject(i);
                if (jsonChannel != null) {
                    POChannel channel = new POChannel(jsonChannel);
                    channel.selfmark = 6; //给设置为6,就说明只是我赞过它,而不是它属于我的channel
                    list.add(channel);
                }
            }
        }

        return list;
    }

    /*
     *  获取自己的视频
     */
    public static UserResult getMyVideos(boolean isForwardIsMy, String suid, String token, String nick, int start, boolean isGetMore, long timeflag) throws Exception {
        // The suid argument is sent as the token parameter and the token argument as suid; when
        // token is empty, the URL-encoded nick identifies the user instead.
        Map<String, Object> params = new HashMap<>();
        params.put("token", suid);
        if (StringUtils.isNotEmpty(token)) {
            params.put("suid", token);
        } else {
            params.put("nick", StringUtils.encode(nick));
        }
        params.put("page", start);
        params.put("per", 20);
        params.put("likeStat", 1);
        params.put("f_type", "");
        params.put("live", 1);
        // timeflag is passed through from the caller here, whereas getOnlyChannelVideos reads the
        // value that parseVideoResult stored.
        params.put("timeflag", timeflag);

        // 1.获取返回结果
        String response = getResponse(getBaseUrl() + "channel_forward_reward.json", params);
        if (StringUtils.isNotEmpty(response)) {
            JSONObject innerJSON = new JSONObject(response);
            if (innerJSON != null && innerJSON.optInt("status") == 200) {
                // The raw reply is cached under cache_my_videos only when isGetMore is true and
                // the status is 200; the parse below runs in every case.
                if (isGetMore) {
                    PreferenceUtils.remove(new String[]{});
                    // 缓存本次获取到的数据
                    PreferenceUtils.putString("cache_my_videos", response);
                }
            }
        }

        // 2.以响应文本为参数，解析生成响应数据VO对象
        return parseVideoResult(response, isForwardIsMy);

    }

    /*
    *获取仅仅是发布到频道中的视频
    */
    public static UserResult getOnlyChannelVideos(String scid, int start) throws Exception {
        // Loads only channel posts for scid at 20 per page; scid is sent only when non-empty.
        Map<String, Object> params = new HashMap<>();
        if (StringUtils.isNotEmpty(scid)) {
            params.put("suid", scid);
        }

        params.put("page", start);
        params.put("per", 20);
        params.put("only_channel", 1);
        long time = PreferenceUtils.getLong("my_video_info_time", -1L);
        // Page 1 never sends a timeflag, and -1 means none has been stored. Later pages send the
        // value parseVideoResult saved from an earlier reply: if page 1's reply carries timeflag
        // 42, page 2 is requested with timeflag=42.
        if (time != -1L && start != 1) {
            params.put("timeflag", time);
        }

        // 1.获取返回结果
        String response = getResponse(getBaseUrl() + "channel_forward_reward.json", params);
        if (StringUtils.isNotEmpty(response)) {
            JSONObject innerJSON = new JSONObject(response);
            // Unlike getMyVideos, the reply is cached on every 200 status, whatever the page.
            if (innerJSON != null && innerJSON.optInt("status") == 200) {
                PreferenceUtils.remove(new String[]{});
                // 缓存本次获取到的数据
                PreferenceUtils.putString("cache_my_videos", response);
            }
        }

        // 2.以响应文本为参数，解析生成响应数据VO对象
        return parseVideoResult(response, false);

    }

    /**
     * Returns null for a blank reply and throws for a non-200 status. Otherwise it fills topics
     * and stream items from result and saves result.timeflag to my_video_info_time for later page
     * requests.
     */
    public static UserResult parseVideoResult(String response, boolean isForwardIsMy) throws Exception {
        UserResult result = null;
        if (!StringUtils.isEmpty(response)) {
            JSONObject data = new JSONObject(response);

            if (data.optInt("status") != 200) {
                throw new Exception("error");
            }

            // A fresh list is set on result.result before parsing, so a valid reply without a
            // stream still returns a non-null, empty list.
            result = new UserResult();
            result.result = new ArrayList<POChannel>();
            JSONObject resultObj = data.optJSONObject("result");

            if (resultObj != null) {
                // 获得频道实时信息时间标识
                result.timeflag = resultObj.optLong("timeflag");
                // This preference write happens for every parsed reply with a result object,
                // including replies fetched by getMyVideos.
                PreferenceUtils.putLong("my_video_info_time", result.timeflag);

                // 解析话题信息列表
                // A result without topic or stream has no list of it; the other one is still read.
                JSONArray topicListObj = resultObj.optJSONObject("topic") != null ? resultObj.optJSONObject("topic").optJSONArray("list") : null;
                POTopic topic;
                if (topicListObj != null && topicListObj.length() > 0) {
                    for (int i = 0; i < topicListObj.length(); i++) {
                        JSONObject jtopic = topicListObj.getJSONObject(i);
                        topic = new POTopic();
                        topic.parseTopicTopic(jtopic);

                        result.listTopic.add(topic);
                    }
                }

                JSONArray videoArray = resultObj.optJSONObject("stream") != null ? resultObj.optJSONObject("stream").optJSONArray("list") : null;
                POChannel channel;
                if (videoArray != null) {

                    String type;
                    int L = videoArray.length();
                    for (int i = 0; i < L; i++) {
                        JSONObject jsonObj = videoArray.optJSONObject(i);
                        type = jsonObj.optString("type");
                        channel = null;

                        // Each stream entry is dispatched by its type: channel and channel_live
                        // are the user's own posts, parsed from the entry itself, while forward
                        // and reward are parsed from the entry's card object.
                        if (type.equals("channel") || type.equals("channel_live")) { //如果是自己的Posts

                            channel = new POChannel();
                            channel.type = type;
                            channel.flag = jsonObj.optString("flag");
                            // A flag equal to top marks the post with istop 1.
                            if (StringUtils.equals(channel.flag, "top")) {
                                channel.istop = 1;
                            }
                            channel.parseVideoShot(jsonObj);
                        } else if (type.equals("forward")) { //如果是Forwards
                            JSONObject card = videoArray.optJSONObject(i).optJSONObject("card");
                            channel = new POChannel(card);
                            channel.type = type;
                            channel.parseForwardInfo(card);
                            // Forwards get channelStatus 2 and carry the caller's isForwardIsMy on
                            // their forward info.
                            channel.channelStatus = 2;
                            channel.forward.forwardIsMy = isForwardIsMy;
                        } else if (type.equals("reward")) { //如果是转发到 赏金中的视频
                            channel = new POChannel();
                            channel.type = type;
                            channel.parseChannelRewardInfo(videoArray.optJSONObject(i).optJSONObject("card"));
                        }

                        // Any other type leaves channel null, and the null is still added, so
                        // readers of result.result must allow null entries.
                        result.result.add(channel);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Builds a POUser from a plain user JSON object and returns null for null input; optional
     * fields are set only when their keys are present, so absent ones keep POUser's defaults.
     */
    public static POUser parseUser(JSONObject jsonUser) {
        POUser user = null;
        if (jsonUser != null) {
            user = new POUser();

            user.weiboFriendsType = 0;
            user.icon = jsonUser.optString("icon");
            user.nickname = jsonUser.optString("nick");
            user.suid = jsonUser.optString("suid");
            user.username = jsonUser.optString("loginName");
            user.sinaV = jsonUser.optBoolean("");

            // 微博vReason
            JSONObject jsonWeibo = jsonUser.optJSONObject("weiboInfo");
            // vReason is read only when weiboInfo exists and has that key; below, when a channel
            // key exists, the POChannel is built from the whole user object rather than from that
            // member.
            if (jsonWeibo != null && jsonWeibo.has("vReason"))
                user.weibovReason = jsonWeibo.optString("vReason");

            // 用户频道信息
            if (jsonUser.has("channel")) user.channel = new POChannel(jsonUser);

            if (jsonUser.has("videoCount"))
                user.videoCount = jsonUser.optInt("videoCount");

            if (jsonUser.has("relation"))
                user.relation = jsonUser.optInt("relation");

            if (jsonUser.has("name"))
                user.contactUserName = jsonUser.optString("name");
        }

        return user;
    }

    /*
    * 获取推荐关注用户列表
    */
    public static DataResult<POUser> getRecommendUsers(String suid) {
        // Returns null for a blank reply or a reply without a result array; only JSONException is
        // caught, so any other exception reaches the caller.
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("token", suid);
            String response = getResponse(getBaseUrl() + "getRecommend.json", params);

            if (!StringUtils.isNotEmpty(response)) {
                return null;
            }

            //解析返回的字符串为JSONObject对象
            JSONObject data = new JSONObject(response);

            JSONArray array = data.optJSONArray("result");
            if (array != null) {
                DataResult<POUser> result = new DataResult<POUser>(data);
                int L = array.length();
                for (int i = 0; i < L; i++) {
                    //解析一个待遍历的对象
                    POUser m = POUser.parseUserRecommend(array.optJSONObject(i));
                    result.result.add(m);
                }
                return result;
            }

        } catch (JSONException e) {
            e.printStackTrace();  //打印错误堆栈
        }
        return null;
    }

    /**
     * 获取话题视频
     */
    public static List<POChannel> getTopicVideos(String token, String topicId, int page, int per)
            throws Exception {
        // The token parameter comes from VideoApplication.getToken() and the token argument is
        // sent as suid; page and per go out as strings.
        Map<String, Object> params = new HashMap<>();

        params.put("token", VideoApplication.getToken());
        params.put("suid", token);
        params.put("stpid", topicId);
        params.put("page", String.valueOf(page));
        params.put("per", String.valueOf(per));

        // 1.获取返回结果
        String response = getResponse(getBaseUrl() + "v6_attend_topic_video.json", params);
        // Returns null, not an empty list, for a blank reply or an empty result array, and throws
        // for a non-200 status.
        if (!StringUtils.isNotEmpty(response)) {
            return null;
        } else {
            JSONObject json = new JSONObject(response);
            if (json.optInt("status") != 200) {
                throw new Exception("error");
            }
        }

        // 2.解析处理返回结果
        JSONObject data = new JSONObject(response);

        JSONArray arrayData = data.optJSONArray("result");
        if (arrayData != null && arrayData.length() > 0) {
            List<POChannel> list = new ArrayList<>();

            int L = arrayData.length();
            for (int i = 0; i < L; i++) {
                JSONObject channel = arrayData.getJSONObject(i);
                list.add(new POChannel(channel));
            }

            return list;
        } else {
            return null;
        }
    }

    /**
     * 获取最新用户信息
     */
    public static POUser getUserInfo(String suid) {
        // Returns null for a blank reply, for a status other than 200 or 404, or for any
        // exception, which is logged.
        POUser user = null;
        try {
            Map<String, Object> params = new HashMap<>();
            if (StringUtils.isNotEmpty(suid)) {
                params.put("token", suid);
            }
            params.put("f_type", "");
            params.put("extend", "1");

            String response = getResponse(getBaseUrl() + "v2_userinfo.json",
                    params);

            // Statuses 404 and 200 are both accepted; the user is built from the result object and
            // then copied into the current user by cacheUserInfo.
            if (StringUtils.isNotEmpty(response) && (ResponseParser.getStatus(response) == 404 || ResponseParser.getStatus(response) == 200)) {
                JSONObject data = new JSONObject(response);
                //解析api接口 返回的一些公共数据,如status等
                user = new POUser(data.optJSONObject("result"));

                cacheUserInfo(user);
            }
        } catch (Exception e) {
            Logger2.logStackTrace(e);  //打印错误堆栈
        }
        return user;
    }

    /**
     * Does nothing for a null user or an empty nickname. Otherwise it copies the nickname,
     * counters, icons and talent_v into VideoApplication.getCurrentUser() and saves them through
     * VideoApplication.savePreference.
     */
    private static void cacheUserInfo(POUser user) {
        if (user == null || !StringUtils.isNotEmpty(user.nickname)) {
            return;
        }
        VideoApplication.getCurrentUser().nickname = user.nickname;
        VideoApplication.savePreference(POUser.TOKEN.NICK_YIXIA.toString(), user.nickname);

        // 个人信息
        VideoApplication.getCurrentUser().event_cnt_follow = user.event_cnt_follow;
        VideoApplication.getCurrentUser().rewardJoinCnt = user.rewardJoinCnt;
        VideoApplication.getCurrentUser().rewardRaiseCnt = user.rewardRaiseCnt;
        VideoApplication.getCurrentUser().likeChannelCnt = user.likeChannelCnt;
        VideoApplication.getCurrentUser().media_cnt_forward = user.media_cnt_forward;
        VideoApplication.getCurrentUser().media_cnt_total = user.media_cnt_total;

        VideoApplication.getCurrentUser().icon = user.icon;
        VideoApplication.getCurrentUser().bigIcon = user.bigIcon;

        VideoApplication.updateCount(user.event_cnt_follow);
        VideoApplication.updateCount(user.rewardJoinCnt);
        VideoApplication.updateRewardRaiseCount(user.rewardRaiseCnt);
        VideoApplication.savePreference(POUser.TOKEN.likeChannelCnt.toString(), user.likeChannelCnt);
        VideoApplication.savePreference(POUser.TOKEN.MEDIA_CNT.toString(), user.media_cnt_total);
        VideoApplication.savePreference(POUser.TOKEN.FORWARD_CNT.toString(), user.media_cnt_forward);

        // 头像
        VideoApplication.getCurrentUser().talent_v = user.talent_v;
        VideoApplication.savePreference(POUser.TOKEN.TALENT_V.toString(), user.talent_v);
        VideoApplication.savePreference(POUser.TOKEN.ICON_YIXIA.toString(), user.icon);
        VideoApplication.savePreference(POUser.TOKEN.ICON_BIG_YIXIA.toString(), user.bigIcon);
    }

    /**
     * 获取空间用户信息
     */
    public static POMyPageUser getSpaceUserInfo(String token, String suid, String nick) {
        // Loads a profile page by suid or, when suid is empty, by URL-encoded nick; the token is
        // sent only when non-empty.
        POMyPageUser user = null;
        try {
            Map<String, Object> params = new HashMap<>();
            if (StringUtils.isNotEmpty(token)) {
                params.put("token", token);
            }
            params.put("f_type", "");
            if (StringUtils.isNotEmpty(suid)) {
                params.put("suid", suid);
            } else {
                params.put("nick", StringUtils.encode(nick));
            }

            String response = getResponse(getBaseUrl() + "space_user_info.json", params);
            // Throwing ignore jumps to the catch, which logs it and returns null; a missing result
            // or header object also ends there through the exception it causes.
            if (!StringUtils.isNotEmpty(response) || !ResponseParser.isSuccess(response)) {
                throw new Exception("ignore");
            }

            JSONObject data = new JSONObject(response);
            JSONObject jsonInfo = data.optJSONObject("result").optJSONObject("header");
            JSONObject jsonUser = jsonInfo.optJSONObject("");
            user = new POMyPageUser(jsonInfo, jsonUser);

            //守护
            if (data.optJSONObject("result").has("guarders")) {
                // Guarders are attached only when constructing POMyPageUser produced a user
                // object.
                JSONArray jsonUserGuarders = data.optJSONObject("result").optJSONArray("guarders");
                if (user.user != null) {
                    user.user.setPoUserGuarders(jsonUserGuarders);
                }
            }

        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }
        return user;
    }

    /**
     * 检测登录用户是否有权限
     */
    public static boolean checkLogin(String appID, String appSecret, String packageName) {
        // Returns true only when the reply parses and has status 200; parse errors are swallowed
        // and give false.
        boolean bRet = false;
        Map<String, Object> params = new HashMap<>();
        params.put("appID", appID);
        params.put("appSecret", appSecret);
        params.put("package", packageName);

        String response = getResponse(HttpUtils.getBaseUrl() + "checkLogin.json", params);
        if (StringUtils.isNotEmpty(response)) {
            try {
                JSONObject obj = new JSONObject(response);
                if (obj != null && obj.has("status")) {
                    int status = obj.getInt("status");
                    if (status == 200) {
                        bRet = true;
                    }
                }
            } catch (Exception e) {
            }
        }

        return bRet;
    }

    // 保存一直播的Sign
    public static boolean saveYizhiboSign(String suid) {
        // Returns true only after a successful reply whose parsed user carries a sign; any
        // exception leaves result false.
        boolean result = false;
        try {
            Map<String, Object> params = new HashMap<>();
            if (StringUtils.isNotEmpty(suid)) {
                params.put("token", suid);
            }

            String response = getResponse(HttpUtils.getBaseUrl() + "", params);
            if (StringUtils.isNotEmpty(response) && ResponseParser.isSuccess(response)) {
                JSONObject data = new JSONObject(response);

                POUser user = new POUser(data);
                if (user != null && user.mPoYizhiboSign != null) {
                    // Each sign field is copied onto the current user's mPoYizhiboSign, so that
                    // object must already exist on the current user.
                    VideoApplication.getCurrentUser().mPoYizhiboSign.mid = user.mPoYizhiboSign.mid;
                    VideoApplication.getCurrentUser().mPoYizhiboSign.openid = user.mPoYizhiboSign.openid;
                    VideoApplication.getCurrentUser().mPoYizhiboSign.avatar = user.mPoYizhiboSign.avatar;
                    VideoApplication.getCurrentUser().mPoYizhiboSign.sex = user.mPoYizhiboSign.sex;
                    VideoApplication.getCurrentUser().mPoYizhiboSign.birthday = user.mPoYizhiboSign.birthday;
                    VideoApplication.getCurrentUser().mPoYizhiboSign.nickname = user.mPoYizhiboSign.nickname;
                    VideoApplication.getCurrentUser().mPoYizhiboSign.mtoken = user.mPoYizhiboSign.mtoken;
                    VideoApplication.getCurrentUser().mPoYizhiboSign.sign = user.mPoYizhiboSign.sign;

                    // The same eight values are then saved as preferences after being set on the
                    // in-memory current user.
                    VideoApplication.savePreference("mid", user.mPoYizhiboSign.mid);
                    VideoApplication.savePreference("openid", user.mPoYizhiboSign.openid);
                    VideoApplication.savePreference("avatar", user.mPoYizhiboSign.avatar);
                    VideoApplication.savePreference("", user.mPoYizhiboSign.sex);
                    VideoApplication.savePreference("birthday", user.mPoYizhiboSign.birthday);
                    VideoApplication.savePreference("nickname", user.mPoYizhiboSign.nickname);
                    VideoApplication.savePreference("mtoken", user.mPoYizhiboSign.mtoken);
                    VideoApplication.savePreference("sign", user.mPoYizhiboSign.sign);

                    result = true;
                }
            }
        } catch (Exception e) {
        }

        return result;
    }

}
