/*
 * Static wrappers around the private-message HTTP endpoints. Each builds a parameter map with the
 * login token from VideoApplication, calls the inherited postRequest or getRequest against
 * getApiHost(), and parses the reply with Gson or org.json. The session-list and chat fetchers
 * also copy server data into the local database through DbHelper. Session rows (POPrivateMessage)
 * are looked up by contact suid and login suid, and chat rows (POMessageTalk) by login suid and
 * message smid, so a message already stored is never inserted twice. The chat fetchers then read
 * the conversation back from the database sorted oldest first. Most methods catch exceptions and
 * return null, false or -1, so callers must check for those values.
 */
package com.yixia.videoeditor.privatemessage.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.db.DbHelper;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.net.response.DataResult;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POMessageOldMessage;
import com.yixia.videoeditor.po.POMessageSessionBean;
import com.yixia.videoeditor.po.POMessageTalk;
import com.yixia.videoeditor.po.POPrivateMessage;
import com.yixia.videoeditor.po.POSessionStart;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.po.PrivateMessage.POMessageLast;
import com.yixia.videoeditor.po.PrivateMessage.POSendMessage;
import com.yixia.videoeditor.privatemessage.util.PrivateMessageUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件描述: 私信请求接口
 * <p/>
 */
public class MessageApi extends HttpUtils {
    /**
     * 开始私信，创建（或恢复）会话，并获取会话ID
     */

    public static POSessionStart startSession(String suid) {

        // Posts token and suid. A non-empty body is parsed into POSessionStart and returned. An
        // empty body returns null, and any exception returns a fallback object instead.
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("token", VideoApplication.getToken());
            params.put("suid", suid);

            String jsonText = postRequest(getApiHost() + "message_session_start.json", params);

            if (StringUtils.isNotEmpty(jsonText)) {
                JSONObject jsonObject = new JSONObject(jsonText);
                // Building the JSONObject throws on malformed text, which leads to the catch
                // block. The status value is not compared here, so a non-200 reply is still
                // returned as parsed.
                int code = jsonObject.optInt("status");
                Gson gson = new Gson();
                POSessionStart start = gson.fromJson(jsonText.toString(), POSessionStart.class);
                start.toString();
                return start;
            }

        } catch (Exception e) {

            // On failure the caller gets an object with status 341002 rather than null, which
            // keeps failure apart from the empty-body case.
            POSessionStart sessionStart = new POSessionStart();
            sessionStart.setStatus(341002);
            return sessionStart;
        }
        return null;

    }

    /**
     * 请求获取会话列表
     */
    public static POMessageSessionBean fetchSessionList(int page, int pageSize, Activity activity) {

        // activity must be non-null, because its package info supplies the version name sent as
        // "version".
        Map<String, Object> params = new HashMap<String, Object>();
        try {

            // 版本
            PackageInfo pack = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            String versionName = pack.versionName;

            params.put("token", VideoApplication.getToken());
            params.put("page", page);
            params.put("per", pageSize);
            params.put("version", versionName);

            String jsonText = getRequest(getApiHost() + "message_session_list.json", params);
            if (StringUtils.isNotEmpty(jsonText)) {

                JSONObject jsonObject = new JSONObject(jsonText);
                int code = jsonObject.optInt("status");
                // Only status 200 is parsed and synced to the database; any other status, an empty
                // body or an exception returns null.
                if (code == 200) {
                    Gson gson = new Gson();
                    POMessageSessionBean temporary = gson.fromJson(jsonText.toString(), POMessageSessionBean.class);

                    if (temporary != null && temporary.getResult() != null && temporary.getResult().getList().size() > 0) {
                        DbHelper dbHelper = new DbHelper<>();
                        dbHelper.count(POPrivateMessage.class);
                        for (int i = 0; i < temporary.getResult().getList().size(); i++) {
                            // Each session is matched to a stored row by contact suid and current
                            // login suid, so the same contact is stored separately for each
                            // logged-in account.
                            POPrivateMessage pm = (POPrivateMessage) dbHelper.query(POPrivateMessage.class, "suid", temporary.getResult().getList().get(i).getSession().getContact_user().getSuid(),
                                    "login", VideoApplication.getLoginSuid());
                            if (pm != null) {
                                // Only the first unread entry is used as the session's latest
                                // message. With no unread entries an existing row is left
                                // unchanged.
                                if (temporary.getResult().getList().get(i).getUnread().getList().size() > 0) {
                                    String date = temporary.getResult().getList().get(i).getUnread().getList().get(0).getCreate_time();
                                    if (StringUtils.isNotEmpty(date)) {
                                        // Long.valueOf throws on non-numeric text. The whole call
                                        // then returns null, while rows already written for
                                        // earlier sessions in this reply stay in the database.
                                        long sendTime = Long.valueOf(date);
                                        sendTime = PrivateMessageUtils.normalizeTimestamp(sendTime);
                                        // The row is refreshed only when the server message is
                                        // strictly newer. For example, stored sendTime 1000 and
                                        // server value 1500 gives an update, while a server value
                                        // of 1000 skips it, so fetching the same unread message
                                        // again rewrites nothing.
                                        if (pm.sendTime < sendTime) {
                                            HashMap<String, Object> values = new HashMap<>();
                                            values.put("icon", temporary.getResult().getList().get(i).getSession().getContact_user().getIcon());
                                            values.put("isV", temporary.getResult().getList().get(i).getSession().getContact_user().isV());
                                            values.put("nickName", temporary.getResult().getList().get(i).getSession().getContact_user().getNick());
                                            values.put("message", temporary.getResult().getList().get(i).getUnread().getList().get(0).getContent());
                                            values.put("sendTime", sendTime);
                                            values.put("talentV", temporary.getResult().getList().get(i).getSession().getContact_user().getTalent_v());
                                            // The update is matched by the contact's suid, so a
                                            // changed or shared nickname does not affect which
                                            // row is refreshed.
                                            dbHelper.update(POPrivateMessage.class, values, "suid", temporary.getResult().getList().get(i).getSession().getContact_user().getSuid());
                                        }
                                    }

                                }
                            } else {
                                if (temporary.getResult().getList().size() > 0) {
                                    // With no stored row, a new one is built from the contact's
                                    // details and, when present, the first unread message.
                                    POPrivateMessage pPrivateMessage = new POPrivateMessage();
                                    pPrivateMessage.nickName = temporary.getResult().getList().get(i).getSession().getContact_user().getNick();
                                    pPrivateMessage.icon = temporary.getResult().getList().get(i).getSession().getContact_user().getIcon();
                                    if (temporary.getResult().getList().get(i).getUnread().getList().size() > 0) {
                                        pPrivateMessage.message = temporary.getResult().getList().get(i).getUnread().getList().get(0).getContent();
                                        String date = temporary.getResult().getList().get(i).getUnread().getList().get(0).getCreate_time();
                                        if (StringUtils.isNotEmpty(date)) {
                                            long sendTime = Long.valueOf(date);
                                            pPrivateMessage.sendTime = PrivateMessageUtils.normalizeTimestamp(sendTime);
                                        } else {
                                            // With an empty create_time, sendTime falls back to
                                            // the current time.
                                            pPrivateMessage.sendTime = System.currentTimeMillis();
                                        }

                                    } else {
                                        // A session without unread entries is stored with an empty
                                        // message and the current time as sendTime.
                                        pPrivateMessage.message = "";
                                        pPrivateMessage.sendTime = System.currentTimeMillis();
                                    }
                                    pPrivateMessage.isV = temporary.getResult().getList().get(i).getSession().getContact_user().isV();
                                    // login holds the current login suid, so the lookup at the top
                                    // of the loop finds this row on the next fetch.
                                    pPrivateMessage.login = VideoApplication.getLoginSuid();
                                    pPrivateMessage.suid = temporary.getResult().getList().get(i).getSession().getContact_user().getSuid();
                                    pPrivateMessage.talentV = temporary.getResult().getList().get(i).getSession().getContact_user().getTalent_v();
                                    dbHelper.create(pPrivateMessage);
                                }

                            }

                        }
                    }

                    // After status 200 the parsed bean is returned even when its session list is
                    // empty and nothing was synced.
                    return temporary;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 请求获取好友列表
     */
    public static DataResult<POUser> fetchFriendsList() {
        // Stays null for an empty body or a missing or non-200 status. After an exception the
        // object built so far is returned, which may hold only the users parsed before the
        // failure.
        DataResult<POUser> dataResult = null;
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            // This endpoint takes the token under "userToken", unlike the "token" key the other
            // methods send.
            params.put("userToken", VideoApplication.getToken());
            String jsonText = getRequest(getApiHost() + "friends_list.json", params);
            if (!StringUtils.isEmpty(jsonText)) {
                JSONObject jsonObject = new JSONObject(jsonText);
                // The reply needs a "status" key whose value is 200; otherwise the result is null.
                if (jsonObject != null && jsonObject.has("status") && jsonObject.optInt("status") == 200) {
                    dataResult = new DataResult<POUser>(jsonObject);
                    JSONObject result = jsonObject.optJSONObject("result");
                    // If "result" is absent, the call below throws and is caught. The
                    // already-constructed DataResult is then returned with no users added from the
                    // list.
                    JSONArray listTemp = result.optJSONArray("list");
                    if (listTemp != null) {
                        int length = listTemp.length();
                        for (int i = 0; i < length; i++) {
                            POUser user = new POUser();
                            JSONObject rsi = listTemp.getJSONObject(i);
                            // Each list entry is parsed by POUser.parsePrivateFriends and added in
                            // server order.
                            user.parsePrivateFriends(rsi);
                            dataResult.result.add(user);
                        }
                    }
                } else {
                    dataResult = null;
                }
            }
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }
        return dataResult;
    }

    /**
     * 请求发送私信
     */
    public static POSendMessage sendMessage(String ssid, String message) {
        // There is no exception handling here, so anything thrown while sending reaches the
        // caller. The raw response text, empty or not, goes to the POSendMessage constructor.
        Map<String, Object> params = new HashMap<String, Object>();
        String token = VideoApplication.getToken();
        params.put("ssid", ssid);
        params.put("content", message);
        params.put("token", token);


        String jsonText = postRequest(getApiHost() + "message_send.json",
                params);
        return new POSendMessage(jsonText);
    }

    /**
     * 请求发送私信
     */
    public static POSendMessage sendMessageWithFlag(String ssid, String message, String flag) {
        // Same request as sendMessage to message_send.json, with an extra "flag" parameter.
        Map<String, Object> params = new HashMap<String, Object>();
        String token = VideoApplication.getToken();
        params.put("ssid", ssid);
        params.put("content", message);
        params.put("token", token);
        params.put("flag", flag);


        String jsonText = postRequest(getApiHost() + "message_send.json",
                params);
        return new POSendMessage(jsonText);
    }

    /**
     * 请求删除会话列表
     */
    public static int deleteSession(String seesionId) {

        // Returns 1 only for status 200, and -1 for any other status, an empty body or malformed
        // JSON. A reply without "status" reads as 0 through optInt and also gives -1. Only
        // JSONException is caught.
        Map<String, Object> params = new HashMap<String, Object>();

        try {
            String token = VideoApplication.getToken();
            params.put("ssid", seesionId);
            params.put("token", token);

            String jsonText = postRequest(getApiHost() + "message_session_delete.json", params);
            if (StringUtils.isNotEmpty(jsonText)) {

                JSONObject jsonObject = new JSONObject(jsonText);
                int code = jsonObject.optInt("status");
                if (code == 200) {
                    return 1;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return -1;
    }

    /**
     * 设置接受方式
     */
    public static int setReceiveFlag(int flag) {

        // Returns the server status as it is, because both branches return code. A reply without
        // "status" yields 0, and an empty body or malformed JSON yields -1.
        Map<String, Object> params = new HashMap<String, Object>();

        try {
            String token = VideoApplication.getToken();
            params.put("flag", flag);
            params.put("token", token);

            String jsonText = postRequest(getApiHost() + "message_receive_setting.json", params);
            if (StringUtils.isNotEmpty(jsonText)) {

                JSONObject jsonObject = new JSONObject(jsonText);
                int code = jsonObject.optInt("status");
                if (code == 200) {
                    return code;
                } else {
                    return code;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return -1;
    }

    /**
     * 拉取最新私信存入数据库，再从数据库里获取聊天
     */
    public static List<POMessageTalk> fetchLatestMessages(String session_id, String suid, Context context, int page) {
        // The value passed as suid is sent as last_smid, or 0 when it is empty. The reply's
        // messages are stored if new, then the conversation is read back from the database.
        Map<String, Object> params = new HashMap<String, Object>();
        try {
            String loginUserSuid = VideoApplication.getLoginSuid();
            String token = VideoApplication.getToken();
            // count tallies the rows inserted by this call and is added to page in the queryForAll
            // call below, so that argument grows by one for each new message.
            int count = 0;
            params.put("ssid", session_id);
            if (StringUtils.isEmpty(suid)) {
                params.put("last_smid", 0);
            } else {
                params.put("last_smid", suid);
            }
            params.put("token", token);

            String jsonText = getRequest(getApiHost() + "message_latest.json",
                    params);
            if (StringUtils.isNotEmpty(jsonText)) {
                Gson gson = new Gson();
                POMessageLast pom = gson.fromJson(jsonText.toString(), POMessageLast.class);
                // suid2 is the contact's suid from the session. Because it is read before the null
                // checks below, a reply without result or session ends in the catch block and
                // returns null.
                String suid2 = pom.getResult().getSession().getContact_user().getSuid();

                // Only a non-empty message list leads to inserting and reading back. An empty list
                // returns null rather than the stored conversation.
                if (pom != null && pom.getResult() != null && pom.getResult().getList() != null && pom.getResult().getList().size() > 0) {
                    DbHelper dbHelper = new DbHelper<>();
                    for (int i = 0; i < pom.getResult().getList().size(); i++) {
                        // A message counts as already stored when a row with the same login suid
                        // and smid exists.
                        POMessageTalk pMessageTalk2 = (POMessageTalk) dbHelper.query(POMessageTalk.class, "loginUserSuid", loginUserSuid, "smid", pom.getResult().getList().get(i).getSmid());
                        if (pMessageTalk2 == null) {
                            POMessageTalk pMessageTalk = new POMessageTalk();
                            // suid holds the contact for messages in both directions, so filtering
                            // the read-back by contact returns the whole conversation.
                            pMessageTalk.suid = suid2;
                            pMessageTalk.message = pom.getResult().getList().get(i).getContent();
                            // messageTpye is 1 when the logged-in user sent the message and 2 when
                            // the contact did.
                            if (pom.getResult().getList().get(i).getSuid().equals(VideoApplication.getLoginSuid())) {
                                pMessageTalk.messageTpye = 1;
                            } else {
                                pMessageTalk.messageTpye = 2;
                            }
                            pMessageTalk.messageFlag = 0;
                            pMessageTalk.icon = pom.getResult().getSession().getContact_user().getIcon();
                            // talentV comes from the login user for the user's own messages and
                            // from the contact for the contact's messages.
                            pMessageTalk.talentV = pom.getResult().getList().get(i).getSuid().equals(VideoApplication.getLoginSuid()) ? VideoApplication.getLoginUser().talent_v : pom.getResult().getSession().getContact_user().getTalent_v();
                            // A 10-digit create_time is treated as seconds and multiplied by 1000,
                            // so 1234567890 becomes 1234567890000. Any other length is stored as
                            // it is.
                            if (String.valueOf(pom.getResult().getList().get(i).getCreate_time()).length() == 10) {
                                pMessageTalk.messageTime = pom.getResult().getList().get(i).getCreate_time() * 1000L;
                            } else {
                                pMessageTalk.messageTime = pom.getResult().getList().get(i).getCreate_time();
                            }
                            pMessageTalk.loginUserSuid = VideoApplication.getLoginSuid();
                            pMessageTalk.smid = pom.getResult().getList().get(i).getSmid();
                            dbHelper.create(pMessageTalk);
                            count = count + 1;
                        }
                    }
                    // The read-back filter combines the current login suid with the contact's
                    // suid.
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("loginUserSuid", loginUserSuid);
                    hashMap.put("suid", suid2);

                    List<POMessageTalk> pml = dbHelper.queryForAll(POMessageTalk.class, hashMap, page + count, false);
                    int len = pml.size();
                    // Sorts oldest first using explicit comparisons, which avoids overflow from
                    // subtracting longs into an int. Collections.sort is stable, so rows with
                    // equal times keep their query order.
                    Collections.sort(pml, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareTalks((POMessageTalk) o1, (POMessageTalk) o2);
                        }

                        public int compareTalks(POMessageTalk s1, POMessageTalk s2) {
                            int ret = s1.messageTime < s2.messageTime ? -1 : (s1.messageTime == s2.messageTime ? 0 : 1);
                            return ret;
                        }
                    });
                    return pml;
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * 检查是否有数据库里还没有的新私信
     */
    public static boolean hasUnreadMessages(String session_id, String suid, Context context) {
        // Sends the same request as fetchLatestMessages but writes nothing. It returns true at the
        // first listed message whose smid is not stored for this login, and false otherwise,
        // including on an empty body or any exception.
        Map<String, Object> params = new HashMap<String, Object>();
        try {
            String loginUserSuid = VideoApplication.getLoginSuid();
            String token = VideoApplication.getToken();
            params.put("ssid", session_id);
            if (StringUtils.isEmpty(suid)) {
                params.put("last_smid", 0);
            } else {
                params.put("last_smid", suid);
            }
            params.put("token", token);

            String jsonText = getRequest(getApiHost() + "message_latest.json",
                    params);
            if (StringUtils.isNotEmpty(jsonText)) {
                Gson gson = new Gson();
                POMessageLast pom = gson.fromJson(jsonText.toString(), POMessageLast.class);
                // Read before the null checks, so a reply missing result or session throws into
                // the catch block and returns false.
                String suid2 = pom.getResult().getSession().getContact_user().getSuid();

                if (pom != null && pom.getResult() != null && pom.getResult().getList() != null && pom.getResult().getList().size() > 0) {
                    DbHelper dbHelper = new DbHelper<>();
                    for (int i = 0; i < pom.getResult().getList().size(); i++) {
                        POMessageTalk pMessageTalk2 = (POMessageTalk) dbHelper.query(POMessageTalk.class, "loginUserSuid", loginUserSuid, "smid", pom.getResult().getList().get(i).getSmid());
                        if (pMessageTalk2 == null) {
                            return true;
                        }
                    }

                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * 获取历史私信
     */
    public static List<POMessageTalk> fetchOldMessages(String session_id, String suid, String suid2,
                                                       int pageSize, Activity activity) {

        // The value passed as suid is sent as max_smid and pageSize as per. suid2 is the contact's
        // id, used both for new rows and for the read-back filter.
        Map<String, Object> params = new HashMap<String, Object>();
        String loginUserSuid = VideoApplication.getLoginSuid();
        try {

            // 版本
            PackageInfo pack = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            String versionName = pack.versionName;
            String token = VideoApplication.getToken();
            params.put("token", token);
            params.put("ssid", session_id);
            params.put("max_smid", suid);
            params.put("per", pageSize);


            String jsonText = getRequest(getApiHost() + "message_latest.json", params);
            if (StringUtils.isNotEmpty(jsonText)) {

                Gson gson = new Gson();
                // The same endpoint's reply is parsed into POMessageOldMessage here, not
                // POMessageLast.
                POMessageOldMessage pom = gson.fromJson(jsonText.toString(), POMessageOldMessage.class);

                if (pom != null && pom.getResult() != null && pom.getResult().getList() != null && pom.getResult().getList().size() > 0) {

                    int len = pom.getResult().getList().size();
                    DbHelper dbHelper = new DbHelper<>();
                    for (int i = 0; i < len; i++) {
                        // Inserts are skipped when a row with this login suid and smid already
                        // exists.
                        POMessageTalk pMessageTalk2 = (POMessageTalk) dbHelper.query(POMessageTalk.class, "loginUserSuid", loginUserSuid, "smid", pom.getResult().getList().get(i).getSmid());
                        if (pMessageTalk2 == null) {
                            POMessageTalk talk = new POMessageTalk();
                            // suid here is the contact's id, matching the query below that
                            // filters on suid2.
                            talk.suid = suid2;
                            talk.message = pom.getResult().getList().get(i).getContent();
                            if (pom.getResult().getList().get(i).getSuid().equals(VideoApplication.getLoginSuid())) {
                                talk.messageTpye = 1;
                            } else {
                                talk.messageTpye = 2;
                            }

                            talk.messageFlag = 0;
                            // The time is cast to long and passed through
                            // PrivateMessageUtils.normalizeTimestamp, instead of the 10-digit
                            // check used in fetchLatestMessages.
                            talk.messageTime = PrivateMessageUtils.normalizeTimestamp((long) pom.getResult().getList().get(i).getCreate_time());
                            talk.loginUserSuid = VideoApplication.getLoginSuid();
                            talk.smid = pom.getResult().getList().get(i).getSmid();
                            talk.talentV = pom.getResult().getList().get(i).getSuid().equals(VideoApplication.getLoginSuid()) ? VideoApplication.getLoginUser().talent_v : pom.getResult().getSession().getContact_user().getTalent_v();
                            dbHelper.create(talk);
                        }
                    }
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("loginUserSuid", loginUserSuid);
                    hashMap.put("suid", suid2);

                    // pageSize is passed to queryForAll, where fetchLatestMessages passes page
                    // plus its insert count. Stored rows for this login and contact are returned
                    // whether or not they came from this reply.
                    List<POMessageTalk> pml = dbHelper.queryForAll(POMessageTalk.class, hashMap, pageSize, false);
                    int len2 = pml.size();
                    // Same ascending sort by messageTime as in fetchLatestMessages.
                    Collections.sort(pml, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareTalks((POMessageTalk) o1, (POMessageTalk) o2);
                        }

                        public int compareTalks(POMessageTalk s1, POMessageTalk s2) {
                            int ret = s1.messageTime < s2.messageTime ? -1 : (s1.messageTime == s2.messageTime ? 0 : 1);
                            return ret;
                        }
                    });
                    return pml;


                }
            }
        } catch (Exception e) {

        }
        // Reached for an empty body, an empty message list or any caught exception.
        return null;
    }

}
