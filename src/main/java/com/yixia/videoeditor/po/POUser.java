/*
 * Serves both as the ORMLite row for a user and as the in-memory user object that screens pass
 * around. Only the @DatabaseField fields are stored; session, bound-account and list-display
 * fields live only in memory. Parsing always runs ResponseParser.fillUser and then parseExtra: the
 * constructor does this for a bare user object, and parseEntry does it for list entries that may
 * wrap the user under "user". The static factories start from a new user and then add their own
 * top-level keys, while parseMakeFriends and parsePrivateFriends fill an existing object, so
 * values already set survive keys the entry lacks.
 */
package com.yixia.videoeditor.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.yixia.videoeditor.commom.utils.ResponseParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A user of the app: the logged-in account (filled by ResponseParser.fillUser and kept in the
 * USERINFO preferences by UserManager) as well as every other user shown in lists. Rows are keyed
 * by suid, so saving the same user twice updates one row.
 */
@DatabaseTable(tableName = "POUser")
public class POUser implements DontObs, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Preference names and keys: USERINFO and ACCOUNT name preference files, the rest are keys
     * inside them; toString gives the constant's own name.
     */
    public enum TOKEN {
        /**
         * The constant names are the stored preference names and keys, so renaming a constant
         * means values saved under the old name are no longer found.
         */
        USERINFO, ACCOUNT, ACCOUNT_INFO,
        TOKEN_YIXIA, SUID_YIXIA, NICK_YIXIA, ICON_YIXIA, ICON_BIG_YIXIA, USERNAME, MOBILE_PHONE_YIXIA,
        USER_COVER, USER_DESC, USER_MAIL, URL, AREA, GENDER, BIRTHDAY, REG_TIME_NICE, GOLD,
        MESSAGE_RECEIVE_FLAG, OTHERLOGINMODE, UPLOADED_CONTACTS,
        V, ORG_V, TALENT_NAME, TALENT_V, WEIBOREASON, GOLDOPEN, VMOVEOPEN,
        FANS_CNT, FOLLOW_CNT, FOLLOWTOPIC_CNT, TOPIC_CNT, FORWARD_CNT, MEDIA_CNT, LIKE_CNT,
        likeChannelCnt, rewardJoinCnt, rewardRaiseCnt,
        WEIBO_USERNAME, WEIBO_TOKEN, WEIBO_TOKEN_SECRET, WEIBOID, ISBUILD_WEIBO, UNBIND_WEIBO,
        TENCENT_USERNAME, TENCENT_TOKEN, TENCENT_TOKEN_SECRET, ISBUILD_TENCENT, UNBIND_TENCENT_WEIBO,
        RENREN_USERNAME, RENREN_TOKEN, RENREN_TOKEN_SECRE, ISBUILD_RENREN, UNBINDRENWEIBO
    }

    // ---------------- stored profile ----------------
    @DatabaseField(id = true)
    public String suid;
    /**
     * Primary key from the server: it must be set before saving, and two objects with the same
     * suid address one row.
     */
    @DatabaseField
    public String token;
    @DatabaseField
    public String nickname;
    @DatabaseField
    public String username;
    @DatabaseField
    public String icon;
    @DatabaseField
    public String bigIcon;
    @DatabaseField
    public String cover;
    @DatabaseField
    public String url;
    @DatabaseField
    public String desc;
    @DatabaseField
    public String email;
    @DatabaseField
    public String phone;
    @DatabaseField
    public String area;
    @DatabaseField
    public String birthday;
    /** 0 or 1 from the server; -1 when the server sent an empty value. */
    @DatabaseField
    public int gender = -1;
    @DatabaseField
    public long reg_time;
    @DatabaseField
    public String reg_time_nice;
    @DatabaseField
    public int gold;
    @DatabaseField
    public boolean sinaV;
    @DatabaseField
    public int talent_v;
    @DatabaseField
    public int org_v;
    @DatabaseField
    public String talent_name;
    @DatabaseField
    public int talent_signed;
    @DatabaseField
    public String signed_info;
    @DatabaseField
    public String talent_intro;
    @DatabaseField
    public String weibovReason;
    /** Follow state between the viewer and this user, as the server reports it. */
    @DatabaseField
    public int relation;
    @DatabaseField
    public long event_cnt_fans;
    @DatabaseField
    public long event_cnt_follow;
    @DatabaseField
    public long followTopicCnt;
    @DatabaseField
    public int topic_num;
    @DatabaseField
    public long media_cnt_total;
    @DatabaseField
    public int media_cnt_forward;
    @DatabaseField
    public int liked_video;
    @DatabaseField
    public long likeChannelCnt;
    /**
     * Starts at 1 rather than 0 on a new object.
     */
    @DatabaseField
    public int message_receive_flag = 1;
    /** Set on the user row that belongs to a stored forward (see POForward). */
    @DatabaseField
    public String forwardId;

    // ---------------- session state ----------------
    /** 200 once logged in (see UserManager.isLoggedIn). */
    public int status;
    public String msg;
    public int mStatus;
    public String reason;
    public int otherLoginMethod;
    public boolean isFirstLogin;
    public boolean loginFromCn;
    public boolean phoneLoginDefaultPassword;
    public long messageCount;
    /** Unread count shown on the attention tab; cleared once the feed has been seen. */
    public int messageCnt;
    public int mediaForward;
    public int timeLimit;
    public int userGroup;
    public boolean uploaded_contact;
    public boolean goldOpen;
    public boolean vmoveOpen;
    public int shield;
    public long score;
    public int rewardJoinCnt;
    public int rewardRaiseCnt;
    public PoYizhiboSign mPoYizhiboSign;

    // ---------------- bound accounts ----------------
    public transient Oauth2AccessToken accessToken;
    /**
     * Reached through getWeiboToken and setWeiboToken; unlike accessToken it survives Java
     * serialization.
     */
    private String weiboToken;
    public String weiboTokenSecret;
    public String weiboNick;
    public String weiboId;
    public long weiboExpiresTime;
    public boolean isWeibo;
    public boolean unbindWeibo;

    public String tencentUsername;
    public String tencentToken;
    public String tencentTokenSecret;
    public boolean isQq;
    public boolean unbindQWeibo;

    public String qqWeiboToken;
    public String qqWeiboId;
    public String qqWeiboNick;
    public String qqIcon;
    public long qqExpire;

    public String renrenUsername;
    public String renrenToken;
    public String renrenTokenSecret;
    public boolean isRenRen;
    public boolean unbindRenRen;

    // ---------------- list display ----------------
    /** 0: a Weibo friend who already uses the app, 1: one who can only be invited. */
    public int weiboFriendsType;
    public boolean isFirstInvite;
    public boolean isFirstInviteLast;
    /** Selection state in the batch-follow lists. */
    public boolean checked;
    public String tag;
    public String contactUserName;
    public int videoCount;
    public POChannel channel;
    /**
     * Starts empty rather than null; parseEntry replaces it only when an entry has a "channels"
     * array.
     */
    public List<POChannel> listPoChannel = new ArrayList<POChannel>();
    /**
     * Null until a caller sets it; nothing in this class fills it.
     */
    public List<POFeed> listRecommend;
    /**
     * Null until setPoUserGuarders runs; after that it is always a list, possibly empty.
     */
    private List<POUser> guarders;

    public POUser() {
    }

    /**
     * A user object as the user endpoints send it: the keys ResponseParser.fillUser reads
     * ("suid", "nick", "icon", "v", "talent_v", "fansCnt", "ext" ...) plus the display keys read
     * by parseExtra. Null leaves every field at its default.
     */
    public POUser(JSONObject obj) {
        // A null obj yields a user with only the field defaults, such as gender -1 and
        // message_receive_flag 1.
        if (obj != null) {
            ResponseParser.fillUser(obj, this);
            // Runs after fillUser, so keys present here win over anything fillUser set in the same
            // fields, and absent keys keep fillUser's values.
            parseExtra(obj);
        }
    }

    /**
     * Keys beyond fillUser's; absent keys keep the current value.
     */
    private void parseExtra(JSONObject obj) {
        relation = obj.optInt("relation", relation);
        bigIcon = obj.optString("bigIcon", bigIcon);
        talent_name = obj.optString("talent_name", talent_name);
        talent_signed = obj.optInt("talent_signed", talent_signed);
        signed_info = obj.optString("signed_info", signed_info);
        talent_intro = obj.optString("talent_intro", talent_intro);
        JSONObject weiboInfo = obj.optJSONObject("weiboInfo");
        // Taken only when weiboInfo has the key, so an entry without vReason keeps any
        // weibovReason set earlier.
        if (weiboInfo != null && weiboInfo.has("vReason")) {
            weibovReason = weiboInfo.optString("vReason");
        }
        rewardJoinCnt = obj.optInt("rewardJoinCnt", rewardJoinCnt);
        rewardRaiseCnt = obj.optInt("rewardRaiseCnt", rewardRaiseCnt);
        likeChannelCnt = obj.optLong("likeChannelCnt", likeChannelCnt);
        media_cnt_forward = obj.optInt("media_cnt_forward", media_cnt_forward);
        goldOpen = obj.optBoolean("goldOpen", goldOpen);
        vmoveOpen = obj.optBoolean("vmoveOpen", vmoveOpen);
        mStatus = obj.optInt("mStatus", mStatus);
        reason = obj.optString("reason", reason);
        shield = obj.optInt("shield", shield);
        score = obj.optLong("score", score);
        videoCount = obj.optInt("videoCount", videoCount);
        tag = obj.optString("tag", tag);
    }

    /**
     * List entries come either as a bare user object or as {"user": {...}, "relation": n,
     * "tag": "...", "channels": [channel, ...]}; both forms fill the same fields.
     */
    protected void parseEntry(JSONObject obj) {
        if (obj == null) {
            return;
        }
        // Null when "user" is missing or is not an object, so a bare user entry takes the else
        // branch.
        JSONObject user = obj.optJSONObject("user");
        if (user != null) {
            ResponseParser.fillUser(user, this);
            parseExtra(user);
            // Read from the wrapper after parseExtra(user), so the wrapper's relation and tag
            // override the inner user's: an inner relation of 0 with a wrapper relation of 1
            // leaves 1.
            relation = obj.optInt("relation", relation);
            tag = obj.optString("tag", tag);
        } else {
            ResponseParser.fillUser(obj, this);
            parseExtra(obj);
        }
        // Channels sit beside the user in both forms; a missing or non-array "channels" keeps the
        // current listPoChannel.
        JSONArray channels = obj.optJSONArray("channels");
        if (channels != null) {
            // A new list replaces the old one, so parsing twice does not double the channels;
            // items that are not objects are skipped.
            listPoChannel = new ArrayList<POChannel>();
            for (int i = 0; i < channels.length(); i++) {
                JSONObject item = channels.optJSONObject(i);
                if (item != null) {
                    listPoChannel.add(new POChannel(item));
                }
            }
        }
    }

    /** Recommended users, with their latest videos in listPoChannel. */
    public static POUser parseRecommendFollow(JSONObject obj) {
        // Starts from a new object, so every field the entry lacks keeps its default.
        POUser user = new POUser();
        user.parseEntry(obj);
        return user;
    }

    /**
     * Same parsing as parseRecommendFollow; recommend, search and relation entries share one
     * parser.
     */
    public static POUser parseUserRecommend(JSONObject obj) {
        return parseRecommendFollow(obj);
    }

    public static POUser parseUserSearch(JSONObject obj) {
        return parseRecommendFollow(obj);
    }

    /** A follow or fan entry: {"user": {...}, "relation": n}. */
    public static POUser parseUserRelation(JSONObject obj) {
        return parseRecommendFollow(obj);
    }

    /**
     * A phone contact to invite by SMS: the contact's name under "name" and the number under
     * "phone", with the app user's fields when the contact already has an account.
     */
    public static POUser parseSmsInviteList(JSONObject obj) {
        // A null obj still returns a default user, with contactUserName and phone left null.
        POUser user = parseRecommendFollow(obj);
        if (obj != null) {
            // Read from the top level after parseEntry, so "phone" here replaces any phone the
            // user object gave, and a missing key gives "".
            user.contactUserName = obj.optString("name");
            user.phone = obj.optString("phone");
        }
        return user;
    }

    /**
     * A Weibo friend. An entry carrying a "user" object already has an account (type 0, can be
     * followed); one without is only known on Weibo (type 1, can be invited) and shows its Weibo
     * nick. "weiboId", "weiboNick" and "vReason" sit at the entry's top level.
     */
    public static POUser parseV2WeiboFriends(JSONObject obj) {
        POUser user = new POUser();
        if (obj == null) {
            return user;
        }
        // Decided before parsing and from the raw entry: {"user": {...}} gives type 0, and an
        // entry with only weiboId and weiboNick gives type 1.
        boolean joined = obj.optJSONObject("user") != null;
        user.parseEntry(obj);
        user.weiboFriendsType = joined ? 0 : 1;
        // Top-level keys read after parseEntry override values from the user object; absent keys
        // keep those values.
        user.weiboId = obj.optString("weiboId", user.weiboId);
        user.weiboNick = obj.optString("weiboNick", user.weiboNick);
        user.weibovReason = obj.optString("vReason", user.weibovReason);
        // Only friends without an account fall back to the Weibo nick, and only when no nickname
        // was parsed; an empty nickname counts as missing.
        if (!joined && (user.nickname == null || user.nickname.length() == 0)) {
            user.nickname = user.weiboNick;
        }
        return user;
    }

    /**
     * A Weibo friend for the @ list: the name to mention is the Weibo nick when there is one.
     */
    public static POUser parseWeiboAt(JSONObject obj) {
        POUser user = parseV2WeiboFriends(obj);
        // Unlike parseV2WeiboFriends, this replaces the nickname even for friends who have an
        // account: a nickname "a" and weiboNick "b" give "b".
        if (user.weiboNick != null && user.weiboNick.length() > 0) {
            user.nickname = user.weiboNick;
        }
        return user;
    }

    /** Fills this user from a guess-like or month-talent entry, videos included. */
    public void parseMakeFriends(JSONObject obj) {
        parseEntry(obj);
    }

    /** Fills this user from a private-message friend entry. */
    public void parsePrivateFriends(JSONObject obj) {
        parseEntry(obj);
    }

    /**
     * The Weibo profile of the bound account (Weibo's users/show object: "idstr", "screen_name",
     * "verified", "verified_reason").
     */
    public void setWeiboUser(JSONObject obj) {
        if (obj == null) {
            return;
        }
        // The string "idstr" is preferred; the numeric "id" is only a fallback, stored as text,
        // and with neither key the current weiboId stays.
        weiboId = obj.has("idstr") ? obj.optString("idstr") : obj.optString("id", weiboId);
        weiboNick = obj.optString("screen_name", weiboNick);
        sinaV = obj.optBoolean("verified", sinaV);
        weibovReason = obj.optString("verified_reason", weibovReason);
    }

    /** The users guarding this user's page, each as a user object. */
    public void setPoUserGuarders(JSONArray array) {
        // Always builds a new list, so a null array leaves an empty list rather than null; items
        // that are not objects are skipped.
        List<POUser> list = new ArrayList<POUser>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    // Each guarder goes through the full user constructor, so fillUser and
                    // parseExtra run but no channels are read.
                    list.add(new POUser(item));
                }
            }
        }
        guarders = list;
    }

    public String getSuid() {
        return suid;
    }

    public String getWeiboToken() {
        return weiboToken;
    }

    public void setWeiboToken(String weiboToken) {
        this.weiboToken = weiboToken;
    }
}
