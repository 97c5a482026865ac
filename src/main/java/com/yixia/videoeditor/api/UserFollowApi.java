/*
 * Follow, unfollow, pinning, friend lists and liked-video marking against the server through the
 * inherited doGet and doPost. When no user is logged in, following and unfollowing change a local
 * store through UserManager and build a RelationResult from a JSON string resource instead of
 * calling the server. uploadFollowList later sends everything in that store as one follow request
 * and empties the store on status 200. Logged-in follow and unfollow calls send page ids from
 * AppGlobals and report the outcome to StatsTracker unless AppGlobals.pageId is 19. Follow reports
 * are also skipped while ReportState's secondary flag is 1, which uploadFollowList sets and a
 * successful follow clears.
 */
package com.yixia.videoeditor.api;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.api.result.RelationResult;
import com.yixia.videoeditor.base.common.AppGlobals;
import com.yixia.videoeditor.commom.UserManager;
import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.net.response.DataResult;
import com.yixia.videoeditor.commom.utils.LikeMark;
import com.yixia.videoeditor.commom.utils.ResponseParser;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.analytics.ReportState;
import com.yixia.videoeditor.analytics.StatsTracker;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserFollowApi extends HttpUtils {
    /**
     * operation 0 sends "add" and any other value sends "del". It returns false for a non-200
     * status or an exception, and true otherwise, including when the reply body is empty.
     */
    public static boolean setPlaceTop(int operation, String scid) {
        boolean boolRet = true;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", VideoApplication.getToken());
        params.put("scid", scid);
        params.put("oper", operation == 0 ? "add" : "del");
        try {
            String responseJson = doPost(HttpUtils.getBaseUrl() + "place_top.json", params);
            if (!StringUtils.isEmpty(responseJson)) {
                JSONObject json = new JSONObject(responseJson);
                int status = json.optInt("status");
                if (status != 200) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            boolRet = false;
        }
        return boolRet;
    }

    /**
     * Each result element is converted by POUser.parseWeiboAt. The status is not checked, and the
     * null and partial-list rules match getContactsFriends.
     */
    public static DataResult<POUser> getWeiboFriends(String token) {
        DataResult<POUser> dataResult = null;
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("token", token);
            String responseJson = doGet(
                    HttpUtils.getBaseUrl() + "v2_sinafriends.json", params);
            if (!StringUtils.isEmpty(responseJson)) {
                JSONObject json = new JSONObject(responseJson);
                dataResult = new DataResult<POUser>(json);
                JSONArray jsonArray = json.optJSONArray("result");
                if (jsonArray != null) {
                    for (int i = 0, len = jsonArray.length(); i < len; i++) {
                        POUser user = POUser
                                .parseWeiboAt(jsonArray.getJSONObject(i));
                        dataResult.result.add(user);
                    }
                }
            }
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }
        return dataResult;
    }

    /**
     * Offline, the whole listPOUser is saved locally and the reply is parsed from the
     * follow_success string resource, which must hold valid JSON or the exception is logged and
     * null is returned; the result's text is then set to uids. Online, uids is sent unchanged as
     * "suid", and the result's text is not set.
     */
    public static RelationResult followUsers(String uids, String token, String source, List<POUser> listPOUser) {
        RelationResult relationResult = null;
        try {
            if (!VideoApplication.isLogin()) {
                // not logged in: keep the follows locally
                UserManager.getInstance().saveUserBatch(listPOUser);
                if (VideoApplication.getInstance() != null) {
                    String temp = VideoApplication.getInstance().getString(
                            R.string.follow_success);
                    JSONObject json = new JSONObject(temp);
                    relationResult = new RelationResult(json);
                    relationResult.text = uids;
                }
            } else {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("token", token);
                params.put("suid", uids);
                if (StringUtils.isNotEmpty(source)) {
                    params.put("source", source);
                }

                String responseJson = doPost(HttpUtils.getBaseUrl() + "follow.json", params);
                if (!StringUtils.isEmpty(responseJson)) {
                    JSONObject json = new JSONObject(responseJson);
                    if (json != null) {
                        relationResult = new RelationResult(json);
                    }
                }
            }
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }
        return relationResult;
    }

    /**
     * Passing an empty source means no "source" parameter is sent.
     */
    public static RelationResult followUser(String uid, String token, POUser dbUser) {

        return followUserWithSource(uid, token, "", dbUser);

    }

    /**
     * Offline, a dbUser that is null or has an empty suid is replaced by a bare POUser holding
     * only uid before it is saved. Online, the current and referring page ids go with the request.
     * The result's text is set to uid only when the server reports success.
     */
    public static RelationResult followUserWithSource(String uid, String token, String source, POUser dbUser) {
        RelationResult relationResult = null;
        try {
            if (!VideoApplication.isLogin()) {
                if (dbUser == null || !StringUtils.isNotEmpty(dbUser.suid)) {
                    dbUser = new POUser();
                    dbUser.suid = uid;
                }
                UserManager.getInstance().saveUser(dbUser);
                if (VideoApplication.getInstance() != null) {
                    String temp = VideoApplication.getInstance().getString(
                            R.string.follow_success);
                    JSONObject json = new JSONObject(temp);
                    relationResult = new RelationResult(json);
                    relationResult.text = uid;
                }
            } else {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("token", token);
                params.put("suid", uid);
                params.put("pg", AppGlobals.pageId);
                params.put("refer_pg", AppGlobals.referPageId);
                if (StringUtils.isNotEmpty(source)) {
                    params.put("source", source);
                }
                String responseJson = doPost(HttpUtils.getBaseUrl() + "follow.json", params);
                if (StringUtils.isNotEmpty(responseJson)) {
                    JSONObject json = new JSONObject(responseJson);
                    if (json != null) {
                        relationResult = new RelationResult(json);
                        // The last argument records the outcome: "0" for success, "1" for a reply
                        // the server marks as failed, and "2" for an empty reply.
                        if (ResponseParser.isSuccess(responseJson)) {
                            relationResult.text = uid;
                            if (AppGlobals.pageId != 19 &&
                                    ReportState.getInstance().secondaryFlag != 1) {
                                StatsTracker.getInstance().trackUnfollow(relationResult.text, "0", "0");
                            }
                            // Clearing the flag after a success ends the suppression set by
                            // uploadFollowList. On a failed or empty reply the flag stays set.
                            ReportState.getInstance().clearSecondaryFlag();
                        } else {
                            if (AppGlobals.pageId != 19 &&
                                    ReportState.getInstance().secondaryFlag != 1) {
                                StatsTracker.getInstance().trackUnfollow(uid, "0", "1");
                            }

                        }
                    }
                } else {
                    if (AppGlobals.pageId != 19 &&
                            ReportState.getInstance().secondaryFlag != 1) {
                        StatsTracker.getInstance().trackUnfollow(uid, "0", "2");
                    }
                }
            }
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }
        return relationResult;
    }

    /**
     * Offline, a null dbUser is replaced by a bare POUser with uid. Unlike the follow path, an
     * empty suid is not replaced. Online, the request goes to the follow endpoint with "_method"
     * set to "delete". Outcomes are reported with "0", "1" and "2" as on the follow path, but the
     * secondary flag is not checked here.
     */
    public static RelationResult unfollowUser(String uid, String token, POUser dbUser) {
        RelationResult relationResult = null;
        try {
            if (!VideoApplication.isLogin()) {
                if (dbUser == null) {
                    dbUser = new POUser();
                    dbUser.suid = uid;
                }
                UserManager.getInstance().removeUser(dbUser);
                if (VideoApplication.getInstance() != null) {
                    String temp = VideoApplication.getInstance().getString(
                            R.string.delete_follow_success);
                    JSONObject json = new JSONObject(temp);
                    relationResult = new RelationResult(json);
                    relationResult.text = uid;
                }
            } else {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("token", token);
                params.put("suid", uid);
                params.put("_method", "delete");
                params.put("pg", AppGlobals.pageId);
                params.put("refer_pg", AppGlobals.referPageId);
                String responseJson = doPost(HttpUtils.getBaseUrl() + "follow.json", params);
                if (!StringUtils.isEmpty(responseJson)) {
                    JSONObject json = new JSONObject(responseJson);
                    if (json != null) {
                        relationResult = new RelationResult(json);
                        if (ResponseParser.isSuccess(responseJson)) {
                            relationResult.text = uid;
                            if (relationResult != null && AppGlobals.pageId != 19) {
                                StatsTracker.getInstance().trackFollow(uid, "0");
                            }
                        } else {
                            if (AppGlobals.pageId != 19) {
                                StatsTracker.getInstance().trackFollow(uid, "1");
                            }
                        }
                    }
                } else {
                    if (AppGlobals.pageId != 19) {
                        StatsTracker.getInstance().trackFollow(uid, "2");
                    }
                }
            }
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }
        return relationResult;
    }

    /**
     * The flag is set first so the followUser call below skips its own report, because each stored
     * user is reported here through trackFollowFrom. Users A and B give "A,B,", which passes the
     * length check and is trimmed to "A,B". An empty store gives "" and no request is sent.
     */
    public static void uploadFollowList() {
        try {
            ReportState.getInstance().setSecondaryFlag();
            List<POUser> users = UserManager.getInstance().getAllUsers();
            StringBuilder uids = new StringBuilder();
            for (POUser puser : users) {
                uids.append(puser.suid).append(",");
                StatsTracker.getInstance().trackFollowFrom(puser.suid, "0", "30" ,"0");
            }
            String totalUid = new String(uids);
            if (totalUid.length() > 1) {
                RelationResult relationResult = followUser(totalUid.substring(0, totalUid.length() - 1), VideoApplication.getToken(), null);
                // The local store is cleared only on status 200. A null result throws here, and
                // the catch keeps the store for a later attempt.
                if (relationResult.status == 200) {
                    UserManager.getInstance().clearUsers();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 批量标记喜欢过的视频
     */
    public static boolean batchMarkChannels() {
        // Sends the video ids that LikeMark returns for "". It returns true as soon as the reply
        // parses as a JSON object, whatever its status, and false for an empty reply or a parse
        // error.
        String scids = new LikeMark().getLikedScids("");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", VideoApplication.getToken());
        params.put("scids", scids);
        Logger2.error("LikeMark scids:" + scids);
        String responseJson = doPost(HttpUtils.getBaseUrl() + "batch_channel_mark.json",
                params);
        if (!StringUtils.isEmpty(responseJson)) {
            try {
                JSONObject json = new JSONObject(responseJson);
                return json != null;
            } catch (Exception ex) {
                return false;
            }
        }
        return false;
    }
}
