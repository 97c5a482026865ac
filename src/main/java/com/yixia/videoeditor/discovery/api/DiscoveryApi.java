/*
 * Static calls to the find-people endpoints, each building a parameter map, sending it through the
 * inherited request with getBaseUrl, and parsing the JSON reply. Every call returns null on
 * failure: a thrown exception is logged and swallowed, and an unsuccessful reply leaves the result
 * unset. All user entries pass through parseUsers, so every list follows the same rules for
 * missing arrays and non-object entries. The calls block on the network and should run off the
 * main thread.
 */
package com.yixia.videoeditor.discovery.api;

import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.net.response.DataResult;
import com.yixia.videoeditor.commom.utils.ResponseParser;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POFindPeople;
import com.yixia.videoeditor.po.POFriendTab;
import com.yixia.videoeditor.po.POUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requests of the find-people pages. User entries come in the forms POUser.parseRecommendFollow
 * reads (a user object, or {"user": {...}, "relation": n, "tag": "...", "channels": [...]}).
 */
public class DiscoveryApi extends HttpUtils {

    /**
     * The tabs of the find-people page (find_people_tabs.json, "result": [{"id": "...", "name":
     * "..."}, ...]). Null when the request fails.
     */
    public static List<POFriendTab> getFriendTabs() {
        // Stays null unless a successful reply has a "result" array, so callers can tell failure
        // from a list with no tabs.
        List<POFriendTab> tabs = null;
        try {
            String response = request(getBaseUrl() + "find_people_tabs.json", new HashMap<String, Object>());
            // A reply that ResponseParser does not accept as successful is treated like a failure
            // and returns null.
            if (ResponseParser.isSuccess(response)) {
                JSONArray array = new JSONObject(response).optJSONArray("result");
                if (array != null) {
                    tabs = new ArrayList<POFriendTab>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.optJSONObject(i);
                        // Entries that are not JSON objects are skipped rather than turned into
                        // empty tabs.
                        if (item != null) {
                            tabs.add(new POFriendTab(item.optString("id"), item.optString("name")));
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }
        return tabs;
    }

    /**
     * The sections of the find-people home page (find_people.json, "result": {"special": [...],
     * "hot": [...], "friends": [...], "nearby": [...], "guess": [...]}); a section the reply lacks
     * stays null. Null when the request fails.
     */
    public static POFindPeople getFindPeople(String token) {
        POFindPeople findPeople = null;
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            // The token is sent only when it is non-empty, so a signed-out caller makes the
            // request without one.
            if (StringUtils.isNotEmpty(token)) {
                params.put("token", token);
            }
            String response = request(getBaseUrl() + "find_people.json", params);
            if (ResponseParser.isSuccess(response)) {
                JSONObject result = new JSONObject(response).optJSONObject("result");
                if (result != null) {
                    findPeople = new POFindPeople();
                    // Each section is parsed on its own, so a missing key gives a null list while
                    // an empty array gives an empty list; callers must handle both.
                    findPeople.poSpecialList = parseUsers(result.optJSONArray("special"));
                    findPeople.poHotList = parseUsers(result.optJSONArray("hot"));
                    findPeople.poFriendsList = parseUsers(result.optJSONArray("friends"));
                    findPeople.poNearbyList = parseUsers(result.optJSONArray("nearby"));
                    findPeople.poGuessList = parseUsers(result.optJSONArray("guess"));
                }
            }
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }
        return findPeople;
    }

    /**
     * One page of the users of a kind (find_people_users.json, "result": [user, ...]): type 2 the
     * popular users, 4 the users nearby, 5 the users one may like. more is passed on as "more".
     * Null when the request fails.
     */
    public static List<POUser> getUsersByType(int page, int per, int more, int type) {
        List<POUser> users = null;
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            // All four values are always sent. For example, type 4 with page 1 and per 20 asks for
            // the first twenty users nearby.
            params.put("type", type);
            params.put("page", page);
            params.put("per", per);
            params.put("more", more);
            String response = request(getBaseUrl() + "find_people_users.json", params);
            if (ResponseParser.isSuccess(response)) {
                // Unlike the other calls, a success reply without a "result" array yields null
                // from parseUsers, not an empty list.
                users = parseUsers(new JSONObject(response).optJSONArray("result"));
            }
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }
        return users;
    }

    /**
     * One page of the users one may like (like_guess.json, "result": [user, ...]), of the tab
     * cateId when it is given. Null when the request fails.
     */
    public static DataResult<POUser> getGuessLikeUsers(String cateId, String token, int page, int per) {
        DataResult<POUser> result = null;
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            if (StringUtils.isNotEmpty(cateId)) {
                params.put("cateId", cateId);
            }
            if (StringUtils.isNotEmpty(token)) {
                params.put("token", token);
            }
            params.put("page", page);
            params.put("per", per);
            String response = request(getBaseUrl() + "like_guess.json", params);
            // This call checks only for a non-empty reply, not ResponseParser.isSuccess, so a
            // DataResult is built from any non-empty body and its own reading of the JSON decides
            // what status it reports.
            if (StringUtils.isNotEmpty(response)) {
                JSONObject json = new JSONObject(response);
                result = new DataResult<POUser>(json);
                List<POUser> users = parseUsers(json.optJSONArray("result"));
                // Users are appended to the list the DataResult already holds; with no "result"
                // array that list is left as DataResult built it.
                if (users != null) {
                    result.result.addAll(users);
                }
            }
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }
        return result;
    }

    /**
     * Returns null for a missing array and an empty list for an empty one; non-object entries are
     * dropped, so the list can be shorter than the array.
     */
    private static List<POUser> parseUsers(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<POUser> users = new ArrayList<POUser>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                users.add(POUser.parseRecommendFollow(item));
            }
        }
        return users;
    }
}
