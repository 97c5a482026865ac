/*
 * Keeps one in-memory account for the app and mirrors it in three places: the USERINFO
 * SharedPreferences file, a local database table of POUser rows, and a JSON list of accounts in
 * the ACCOUNT file. getUser fills the cache lazily from USERINFO through loadUserFromPrefs, while
 * setUser and clearUser replace or drop the cache and tell the one registered listener.
 * saveUserToPrefs is the writer whose keys loadUserFromPrefs reads back, so a key added to one
 * needs its twin in the other. The put methods write single keys straight to USERINFO without
 * touching the cached user, and the DbHelper methods upsert, list and delete rows keyed by suid.
 */
package com.yixia.videoeditor.commom;

import android.content.Context;
import android.content.SharedPreferences;

import com.thirdparty.weibo.auth.store.WeiboTokenStore;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.yixia.mpcommon.R;
import com.yixia.videoeditor.ProxyApplication;
import com.yixia.videoeditor.commom.db.DbHelper;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.po.POUser.TOKEN;
import com.yixia.videoeditor.po.POUserAt;
import com.yixia.videoeditor.po.PoYizhiboSign;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton holding the cached current user and a single change listener, all reached through
 * getInstance.
 */
public final class UserManager {

    /**
     * Only one listener is held; a later setListener call replaces the earlier one, and passing
     * null stops notifications.
     */
    private UserChangeListener listener = null;
    /**
     * Created eagerly when the class loads, so getInstance needs no locking and always returns
     * this same object.
     */
    private static UserManager instance = new UserManager();
    /**
     * Cached user; null means the next getUser call will rebuild it from USERINFO.
     */
    private POUser currentUser;

    public static UserManager getInstance() {
        return instance;
    }

    public void setListener(UserChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Builds a fresh POUser from the USERINFO file, with defaults for absent keys (gender -1,
     * message flag 1, birthday "1995-01-01", cover null, counts 0). It then installs the result
     * through setUser, so the listener's onUserChanged fires even for a plain lazy load.
     */
    public void loadUserFromPrefs() {
        currentUser = new POUser();
        SharedPreferences prefs = ProxyApplication.getInstance().getSharedPreferences(
                TOKEN.USERINFO.toString(), Context.MODE_MULTI_PROCESS);
        currentUser.token = prefs.getString(TOKEN.TOKEN_YIXIA.toString(), "");
        currentUser.suid = prefs.getString(TOKEN.SUID_YIXIA.toString(), "");
        currentUser.nickname = prefs.getString(TOKEN.NICK_YIXIA.toString(), "");
        currentUser.icon = prefs.getString(TOKEN.ICON_YIXIA.toString(), "");
        currentUser.cover = prefs.getString(TOKEN.USER_COVER.toString(), null);
        currentUser.url = prefs.getString(TOKEN.URL.toString(), "");
        currentUser.area = prefs.getString(TOKEN.AREA.toString(), "");
        currentUser.desc = prefs.getString(TOKEN.USER_DESC.toString(), "");
        currentUser.gender = prefs.getInt(TOKEN.GENDER.toString(), -1);
        currentUser.phone = prefs.getString(TOKEN.MOBILE_PHONE_YIXIA.toString(), "");
        currentUser.gold = prefs.getInt(TOKEN.GOLD.toString(), 0);
        currentUser.message_receive_flag = prefs.getInt(TOKEN.MESSAGE_RECEIVE_FLAG.toString(), 1);
        currentUser.reg_time_nice = prefs.getString(TOKEN.REG_TIME_NICE.toString(), "");
        currentUser.birthday = prefs.getString(TOKEN.BIRTHDAY.toString(), "1995-01-01");
        // The constructor may or may not create the nested sign object, so it is created here
        // before its fields are filled.
        if (currentUser.mPoYizhiboSign == null) {
            currentUser.mPoYizhiboSign = new PoYizhiboSign();
        }
        // These nested fields use bare key names rather than TOKEN constants; saveUserToPrefs
        // writes them under the same literals, so both sides must change together.
        currentUser.mPoYizhiboSign.mid = prefs.getString("mid", "");
        currentUser.mPoYizhiboSign.openid = prefs.getString("openid", "");
        currentUser.mPoYizhiboSign.avatar = prefs.getString("avatar", "");
        currentUser.mPoYizhiboSign.sex = prefs.getInt("sex", 0);
        currentUser.mPoYizhiboSign.birthday = prefs.getLong("birthday", 0);
        currentUser.mPoYizhiboSign.nickname = prefs.getString("nickname", "");
        currentUser.mPoYizhiboSign.mtoken = prefs.getString("mtoken", "");
        currentUser.mPoYizhiboSign.sign = prefs.getString("sign", "");
        // Read through PreferenceUtils against the same USERINFO file; putRewardJoinCnt and
        // putRewardRaiseCnt write these two keys.
        currentUser.rewardJoinCnt = PreferenceUtils.getInt(ProxyApplication.getInstance(),
                TOKEN.USERINFO.toString(), TOKEN.rewardJoinCnt.toString());
        currentUser.rewardRaiseCnt = PreferenceUtils.getInt(ProxyApplication.getInstance(),
                TOKEN.USERINFO.toString(), TOKEN.rewardRaiseCnt.toString());
        currentUser.followTopicCnt = prefs.getLong(TOKEN.FOLLOWTOPIC_CNT.toString(), 0);
        currentUser.topic_num = prefs.getInt(TOKEN.TOPIC_CNT.toString(), 0);
        currentUser.event_cnt_fans = prefs.getLong(TOKEN.FANS_CNT.toString(), 0);
        currentUser.event_cnt_follow = prefs.getLong(TOKEN.FOLLOW_CNT.toString(), 0);
        currentUser.likeChannelCnt = prefs.getLong(TOKEN.likeChannelCnt.toString(), 0);
        currentUser.media_cnt_forward = prefs.getInt(TOKEN.FORWARD_CNT.toString(), 0);
        // SharedPreferences throws ClassCastException if the key was stored under a different
        // type; the catch then leaves media_cnt_total at its default.
        try {
            currentUser.media_cnt_total = prefs.getLong(TOKEN.MEDIA_CNT.toString(), 0);
        } catch (Exception e) {
        }
        currentUser.liked_video = prefs.getInt(TOKEN.LIKE_CNT.toString(), 0);
        currentUser.username = prefs.getString(TOKEN.USERNAME.toString(), "");
        currentUser.otherLoginMethod = prefs.getInt(TOKEN.OTHERLOGINMODE.toString(), 0);

        // Status 200 is the value isLoggedIn checks, so a stored non-empty token is what marks the
        // loaded user as logged in.
        if (null != currentUser.token && currentUser.token.length() > 0) {
            currentUser.status = 200;
        }

        currentUser.weiboNick = PreferenceUtils.getString(ProxyApplication.getInstance(),
                TOKEN.USERINFO.toString(), TOKEN.WEIBO_USERNAME.toString());
        currentUser.setWeiboToken(PreferenceUtils.getString(ProxyApplication.getInstance(),
                TOKEN.USERINFO.toString(), TOKEN.WEIBO_TOKEN.toString()));
        currentUser.weiboId = PreferenceUtils.getString(ProxyApplication.getInstance(),
                TOKEN.USERINFO.toString(), TOKEN.WEIBOID.toString());
        // The Weibo token's expiry lives in WeiboTokenStore, not in USERINFO; saveUserToPrefs
        // writes it there.
        currentUser.accessToken = WeiboTokenStore.getAccessToken(ProxyApplication.getInstance());
        if (null != currentUser.accessToken && currentUser.accessToken.getExpiresTime() > 0) {
            // Turns the absolute expiry in milliseconds into seconds left: an expiry 3,600,000 ms
            // after now gives 3600. A token that has already expired gives a negative count.
            currentUser.weiboExpiresTime = (currentUser.accessToken.getExpiresTime() - new Date()
                    .getTime()) / 1000;
            Logger2.errorMessage("\r\n有效期："
                    + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(
                            currentUser.accessToken.getExpiresTime()))
                    + " \r\n" + "accessToken.getExpiresTime() " + currentUser.weiboExpiresTime);
        }
        if (StringUtils.isNotEmpty(currentUser.getWeiboToken())) {
            currentUser.isWeibo = true;
        }
        try {
            currentUser.isWeibo = PreferenceUtils.getBoolean(ProxyApplication.getInstance(),
                    TOKEN.USERINFO.toString(), TOKEN.ISBUILD_WEIBO.toString());
        } catch (Exception e) {
        }
        Logger2.debug("[VideoApplication isweibo = ]" + currentUser.isWeibo);

        String tencenttoken = PreferenceUtils.getString(ProxyApplication.getInstance(),
                TOKEN.USERINFO.toString(), TOKEN.TENCENT_TOKEN.toString());
        currentUser.tencentUsername = PreferenceUtils.getString(ProxyApplication.getInstance(),
                TOKEN.USERINFO.toString(), TOKEN.TENCENT_USERNAME.toString());
        // The QQ-bound flag is derived from a non-empty stored token, not from the ISBUILD_TENCENT
        // entry that saveUserToPrefs writes as a string.
        if (StringUtils.isNotEmpty(tencenttoken)) {
            currentUser.isQq = true;
        }

        currentUser.renrenUsername = PreferenceUtils.getString(ProxyApplication.getInstance(),
                TOKEN.USERINFO.toString(), TOKEN.RENREN_USERNAME.toString());
        currentUser.isRenRen = PreferenceUtils.getBoolean(ProxyApplication.getInstance(),
                TOKEN.USERINFO.toString(), TOKEN.ISBUILD_RENREN.toString());

        // 解除授权设置
        currentUser.unbindWeibo = PreferenceUtils.getBoolean(ProxyApplication.getInstance(),
                TOKEN.USERINFO.toString(), TOKEN.UNBIND_WEIBO.toString());
        currentUser.unbindQWeibo = PreferenceUtils.getBoolean(ProxyApplication.getInstance(),
                TOKEN.USERINFO.toString(), TOKEN.UNBIND_TENCENT_WEIBO.toString());
        currentUser.unbindRenRen = PreferenceUtils.getBoolean(ProxyApplication.getInstance(),
                TOKEN.USERINFO.toString(), TOKEN.UNBINDRENWEIBO.toString());

        // Caches the user and notifies the listener.
        setUser(currentUser);
    }

    /**
     * Returns the given name when it is non-empty. Otherwise it returns the current user's trimmed
     * nickname, or the app name when there is no nickname. For example, "" with nickname " abc "
     * gives "abc". The call to getUser may trigger a load from prefs.
     */
    public String getDisplayName(String name) {
        if (!StringUtils.isNotEmpty(name)) {
            POUser user = getUser();
            if (user != null && !StringUtils.isEmpty(user.nickname)) {
                name = StringUtils.trim(user.nickname);
            } else if (!StringUtils.isNotEmpty(name)) {
                name = ProxyApplication.getInstance().getString(R.string.app_name);
            }
        }
        return name;
    }

    /**
     * 修改关注数量
     */
    public void putFollowCnt(long cnt) {
        // Writes only the stored value; the cached user's event_cnt_follow stays as it was until
        // the user is rebuilt from prefs.
        Context context = ProxyApplication.getInstance();
        SharedPreferences prefs = context.getSharedPreferences(TOKEN.USERINFO.toString(),
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(TOKEN.FOLLOW_CNT.toString(), cnt);
        // commit writes synchronously, so the new value is on disk before the method returns.
        editor.commit();
    }

    /**
     * 修改User信息中的String信息
     */
    public void putString(String key, String value) {
        Context context = ProxyApplication.getInstance();
        SharedPreferences prefs = context.getSharedPreferences(TOKEN.USERINFO.toString(),
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * 修改User信息中的Int信息
     */
    public void putInt(String key, int value) {
        Context context = ProxyApplication.getInstance();
        SharedPreferences prefs = context.getSharedPreferences(TOKEN.USERINFO.toString(),
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * 修改打赏参与数量
     */
    public void putRewardJoinCnt(int cnt) {
        Context context = ProxyApplication.getInstance();
        SharedPreferences prefs = context.getSharedPreferences(TOKEN.USERINFO.toString(),
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(TOKEN.rewardJoinCnt.toString(), cnt);
        editor.commit();
    }

    /**
     * 修改User信息中的Long信息
     */
    public void putLong(String key, long value) {
        Context context = ProxyApplication.getInstance();
        SharedPreferences prefs = context.getSharedPreferences(TOKEN.USERINFO.toString(),
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * 修改打赏发起数量
     */
    public void putRewardRaiseCnt(int cnt) {
        Context context = ProxyApplication.getInstance();
        SharedPreferences prefs = context.getSharedPreferences(TOKEN.USERINFO.toString(),
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(TOKEN.rewardRaiseCnt.toString(), cnt);
        editor.commit();
    }

    /**
     * 获取token
     */
    public String getToken() {
        // getUser loads from prefs when the cache is empty, so this returns the stored token, or
        // "" when none was saved.
        return this.getUser() != null ? this.getUser().token : "";
    }

    public String getSuid() {
        return this.getUser() != null ? this.getUser().suid : "";
    }

    /**
     * Drops only the cache and notifies the listener. USERINFO is left untouched, so the next
     * getUser rebuilds the same user unless the prefs were cleared first.
     */
    public void clearUser() {
        currentUser = null;
        if (listener != null) {
            listener.onUserCleared();
        }
    }

    /**
     * Lazy accessor: an empty cache triggers a full prefs load, which also fires onUserChanged.
     */
    public POUser getUser() {
        if (currentUser == null) {
            loadUserFromPrefs();
        }
        return currentUser;
    }

    /**
     * Replaces the cache without writing anything to disk; persisting is done separately by
     * saveUserToPrefs or saveUser.
     */
    public void setUser(POUser user) {
        currentUser = user;
        if (listener != null) {
            listener.onUserChanged(user);
        }
    }

    /**
     * Upsert keyed by suid: it updates when a row with this suid already exists and inserts
     * otherwise. This takes two separate database calls.
     */
    public void saveUser(POUser user) {
        DbHelper<POUser> helper = new DbHelper<POUser>();
        if (existsInDb(user.suid)) {
            helper.update(user);
        } else {
            helper.create(user);
        }
    }

    public void saveUserBatch(List<POUser> objects) {
        new DbHelper<POUser>().createBatch(objects);
    }

    /**
     * Checks the local table for a POUser row whose suid column matches.
     */
    public boolean existsInDb(String suid) {
        return hasUserWithSuid(null, suid);
    }

    /**
     * Creates a fresh DbHelper when none is passed, which is the case for every caller shown here.
     */
    private boolean hasUserWithSuid(DbHelper<POUser> helper, String suid) {
        if (helper == null) {
            helper = new DbHelper<POUser>();
        }
        return (POUser) helper.query(POUser.class, "suid", suid) != null;
    }

    public boolean isLoggedIn() {
        // True only when a user exists and its status is 200. Loads from prefs set that status for
        // a non-empty token, while users passed to setUser keep whatever status the caller gave
        // them.
        return getUser() != null && getUser().status == 200;
    }

    /**
     * Empties the POUserAt table and logs any failure instead of throwing it.
     */
    public void clearAtUsers() {
        try {
            new DbHelper<POUserAt>().clear(POUserAt.class);
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }
    }

    public List<POUser> getAllUsers() {
        return new DbHelper<POUser>().queryForAll(POUser.class);
    }

    public void clearUsers() {
        new DbHelper<POUser>().clear(POUser.class);
    }

    /**
     * Deletes rows by suid and returns true unless DbHelper reports -1.
     */
    public boolean removeUser(POUser user) {
        return new DbHelper<POUser>().remove(POUser.class, "suid", user.suid) != -1;
    }

    /**
     * Wipes every entry in the ACCOUNT file, including the account list kept by saveAccountJson.
     */
    public static void clearAccountPrefs() {
        Context context = ProxyApplication.getInstance();
        SharedPreferences prefs = context.getSharedPreferences(TOKEN.ACCOUNT.toString(),
                Context.MODE_MULTI_PROCESS);
        if (prefs != null && prefs.edit() != null)
            prefs.edit().clear().commit();
    }

    /**
     * Wipes all of USERINFO, so the next load after clearUser yields an empty, logged-out user. A
     * null context does nothing.
     */
    public static void clearUserInfoPrefs(Context context) {

        if (context == null)
            return;
        SharedPreferences prefs = context.getSharedPreferences(TOKEN.USERINFO.toString(),
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Writes the user to USERINFO in one commit. String fields in the first block are written only
     * when non-null, so a partial user keeps the values already stored. Fields after that block
     * are written unconditionally, so zeros or nulls there overwrite or clear what was stored.
     */
    public static void saveUserToPrefs(Context context, POUser user) {
        if (context == null || user == null)
            return;
        SharedPreferences prefs = context.getSharedPreferences(TOKEN.USERINFO.toString(),
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        if (user.token != null) {
            editor.putString(TOKEN.TOKEN_YIXIA.toString(), user.token);
        }
        if (user.suid != null) {
            editor.putString(TOKEN.SUID_YIXIA.toString(), user.suid);
        }
        if (user.nickname != null) {
            editor.putString(TOKEN.NICK_YIXIA.toString(), user.nickname);
        }
        if (user.icon != null) {
            editor.putString(TOKEN.ICON_YIXIA.toString(), user.icon);
        }
        if (user.cover != null) {
            editor.putString(TOKEN.USER_COVER.toString(), user.cover);
        }
        if (user.email != null) {
            editor.putString(TOKEN.USER_MAIL.toString(), user.email);
        }
        if (user.desc != null) {
            editor.putString(TOKEN.USER_DESC.toString(), user.desc);
        }
        if (user.url != null) {
            editor.putString(TOKEN.URL.toString(), user.url);
        }
        // Zero is treated as "not set", so a count that has really dropped to zero is not written.
        if (0 != user.likeChannelCnt) {
            editor.putLong(TOKEN.likeChannelCnt.toString(), user.likeChannelCnt);
        }
        if (user.username != null) {
            editor.putString(TOKEN.USERNAME.toString(), user.username);
        }
        if (user.phone != null) {
            editor.putString(TOKEN.MOBILE_PHONE_YIXIA.toString(), user.phone);
        }
        if (user.area != null) {
            editor.putString(TOKEN.AREA.toString(), user.area);
        }
        if (user.birthday != null) {
            editor.putString(TOKEN.BIRTHDAY.toString(), user.birthday);
        }
        if (user.reg_time_nice != null) {
            editor.putString(TOKEN.REG_TIME_NICE.toString(), user.reg_time_nice);
        }

        editor.putInt(TOKEN.GOLD.toString(), user.gold);
        editor.putBoolean(TOKEN.V.toString(), user.sinaV);
        editor.putInt(TOKEN.ORG_V.toString(), user.org_v);
        editor.putString(TOKEN.TALENT_NAME.toString(), user.talent_name);
        editor.putInt(TOKEN.TALENT_V.toString(), user.talent_v);
        editor.putString(TOKEN.TENCENT_USERNAME.toString(), user.tencentUsername);
        editor.putInt(TOKEN.OTHERLOGINMODE.toString(), user.otherLoginMethod);
        editor.putString(TOKEN.TENCENT_TOKEN.toString(), user.tencentToken);
        editor.putString(TOKEN.TENCENT_TOKEN_SECRET.toString(), user.tencentTokenSecret);
        editor.putString(TOKEN.WEIBO_USERNAME.toString(), user.weiboNick);
        editor.putString(TOKEN.WEIBO_TOKEN.toString(), user.getWeiboToken());
        editor.putString(TOKEN.WEIBO_TOKEN_SECRET.toString(), user.weiboTokenSecret);
        editor.putString(TOKEN.WEIBOID.toString(), user.weiboId);

        editor.putString(TOKEN.RENREN_USERNAME.toString(), user.renrenUsername);
        editor.putString(TOKEN.RENREN_TOKEN.toString(), user.renrenToken);
        editor.putString(TOKEN.RENREN_TOKEN_SECRE.toString(), user.renrenTokenSecret);

        editor.putLong(TOKEN.FANS_CNT.toString(), user.event_cnt_fans);
        editor.putLong(TOKEN.FOLLOW_CNT.toString(), user.event_cnt_follow);
        editor.putLong(TOKEN.FOLLOWTOPIC_CNT.toString(), user.followTopicCnt);
        editor.putInt(TOKEN.TOPIC_CNT.toString(), user.topic_num);

        editor.putLong(TOKEN.MEDIA_CNT.toString(), user.media_cnt_total);
        editor.putInt(TOKEN.LIKE_CNT.toString(), user.liked_video);
        editor.putInt(TOKEN.GENDER.toString(), user.gender);
        editor.putBoolean(TOKEN.UNBIND_WEIBO.toString(), user.unbindWeibo);
        editor.putBoolean(TOKEN.ISBUILD_WEIBO.toString(), user.isWeibo);

        // Stored as a string, so reading this key with getBoolean would throw.
        editor.putString(TOKEN.ISBUILD_TENCENT.toString(), Boolean.toString(user.isQq));
        editor.putBoolean(TOKEN.UNBIND_TENCENT_WEIBO.toString(), user.unbindQWeibo);
        editor.putBoolean(TOKEN.ISBUILD_RENREN.toString(), user.isRenRen);
        editor.putBoolean(TOKEN.UNBINDRENWEIBO.toString(), user.unbindRenRen);

        editor.putBoolean(TOKEN.UNBINDRENWEIBO.toString(), user.unbindRenRen);

        editor.putBoolean(TOKEN.UPLOADED_CONTACTS.toString(), user.uploaded_contact);
        editor.putInt(TOKEN.MESSAGE_RECEIVE_FLAG.toString(), user.message_receive_flag);

        if (user.mPoYizhiboSign != null) {
            editor.putString("mid", user.mPoYizhiboSign.mid);
            editor.putString("openid", user.mPoYizhiboSign.openid);
            editor.putString("avatar", user.mPoYizhiboSign.avatar);
            editor.putInt("sex", user.mPoYizhiboSign.sex);
            editor.putLong("birthday", user.mPoYizhiboSign.birthday);
            editor.putString("nickname", user.mPoYizhiboSign.nickname);
            editor.putString("mtoken", user.mPoYizhiboSign.mtoken);
            editor.putString("sign", user.mPoYizhiboSign.sign);
        }
        editor.commit();
        // These two go through PreferenceUtils outside this editor, so they are not part of the
        // commit above. A timeLimit of 15 is stored as 15000.
        PreferenceUtils.putInt("video_time_limit", user.timeLimit * 1000);
        PreferenceUtils.putInt("user_group", user.userGroup);
        try {
            // Passes the seconds-left count that loadUserFromPrefs derived from WeiboTokenStore
            // back into it as the expiry; any exception is swallowed.
            WeiboTokenStore.saveAccessToken(context, new Oauth2AccessToken(user.getWeiboToken(),
                    String.valueOf(user.weiboExpiresTime)));
        } catch (Exception e) {
        }
    }

    /**
     * Removes the Weibo token, secret, nickname and bind flags from USERINFO. WEIBOID and the
     * WeiboTokenStore entry are left in place.
     */
    public static void clearWeiboPrefs(Context context) {
        if (context == null)
            return;
        SharedPreferences prefs = context.getSharedPreferences(TOKEN.USERINFO.toString(),
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(TOKEN.WEIBO_TOKEN.toString());
        editor.remove(TOKEN.WEIBO_TOKEN_SECRET.toString());
        editor.remove(TOKEN.WEIBO_USERNAME.toString());
        editor.remove(TOKEN.ISBUILD_WEIBO.toString());
        editor.remove(TOKEN.UNBIND_WEIBO.toString());
        editor.commit();
    }

    /**
     * Delegates to clearUserInfoPrefs with the same null-context guard.
     */
    public static void clearUserPrefs(Context context) {
        clearUserInfoPrefs(context);
    }

    /**
     * onUserChanged fires from setUser, including every prefs load, and onUserCleared fires from
     * clearUser.
     */
    public interface UserChangeListener {
        void onUserChanged(POUser user);

        void onUserCleared();
    }

    /**
     * Stores the user as a JSON object in the "user" array under ACCOUNT_INFO, placing it first
     * and removing older entries with the same suid. For example, saving B over [A, B] gives [B,
     * A]. Other accounts stay in their old order.
     */
    public static void saveAccountJson(Context context, POUser user) {
        SharedPreferences prefs = context.getSharedPreferences(TOKEN.ACCOUNT.toString(),
                Context.MODE_PRIVATE);
        try {
            JSONObject object = new JSONObject();
            object.put("loginName", user.username);
            object.put("nick", user.nickname);
            object.put("suid", user.suid);
            object.put("token", user.token);
            object.put("otherLoginMode", user.otherLoginMethod);
            object.put("url", user.url);
            object.put("desc", user.desc);
            object.put("email", user.email);
            object.put("gender", user.gender);
            object.put("phone", user.phone);
            object.put("area", user.area);
            object.put("birthday", user.birthday);
            object.put("bindSinaPaike", user.isWeibo);
            object.put("sinaPaikeId", user.weiboId);
            object.put("unbindSinaPaike", user.unbindWeibo);

            object.put("bindQWeibo", user.isQq);
            object.put("unbindQWeibo", user.unbindQWeibo);

            object.put("bindRenWeibo", user.isRenRen);
            object.put("unbindRenren", user.unbindRenRen);

            object.put("fansCnt", user.event_cnt_fans);
            object.put("followCnt", user.event_cnt_follow);
            object.put("cover", user.cover);
            object.put("isFirstLogin", user.isFirstLogin);
            object.put("icon", user.icon);
            object.put("gold", user.gold);
            // Each linked account becomes a nested object only when its nickname is non-empty; the
            // same three key names are reused for every provider.
            if (StringUtils.isNotEmpty(user.renrenUsername)) {
                JSONObject obj = new JSONObject();
                obj.put("weiboNick", user.renrenUsername);
                obj.put("weiboToken", user.renrenToken);
                obj.put("weiboTokenSecret", user.renrenTokenSecret);
                object.put("renWeibo", obj);
            }
            if (StringUtils.isNotEmpty(user.weiboNick)) {
                JSONObject obj = new JSONObject();
                obj.put("weiboNick", user.weiboNick);
                obj.put("weiboToken", user.getWeiboToken());
                obj.put("weiboTokenSecret", user.weiboTokenSecret);
                obj.put("weiboExpire", user.weiboExpiresTime);
                obj.put("weiboId", user.weiboId);
                object.put("sinaPaike", obj);
            }
            if (StringUtils.isNotEmpty(user.tencentUsername)) {
                JSONObject obj = new JSONObject();
                obj.put("weiboNick", user.tencentUsername);
                obj.put("weiboToken", user.tencentToken);
                obj.put("weiboTokenSecret", user.tencentTokenSecret);
                object.put("qWeibo", obj);
            }
            String userinfo = prefs.getString(TOKEN.ACCOUNT_INFO.toString(), "");
            JSONObject jsonDate;
            // With no stored list, a new one holding just this user is created in the else branch.
            if (StringUtils.isNotEmpty(userinfo)) {
                jsonDate = new JSONObject(userinfo);
                if (jsonDate.has("user")) {
                    JSONArray userArray = jsonDate.getJSONArray("user");
                    List<JSONObject> objectlist = new ArrayList<JSONObject>();
                    // An empty or missing array makes the method return without saving, so this
                    // user is not added in that case.
                    if (userArray == null || userArray.length() == 0) {
                        return;
                    }

                    try {
                        for (int i = 0; i < userArray.length(); i++) {
                            // A null suid on the user makes equals throw. The catch below then
                            // keeps the stored array as it was, and it is written back unchanged.
                            if (!user.suid.equals(userArray.getJSONObject(i).optString("suid"))) {
                                objectlist.add(userArray.getJSONObject(i));
                            }
                        }
                        JSONArray array2 = new JSONArray();
                        array2.put(object);
                        for (int i = 0; i < objectlist.size(); i++) {
                            array2.put(objectlist.get(i));
                        }
                        // Replaces the whole array, since JSONArray offers no insert at the front.
                        jsonDate.remove("user");
                        jsonDate.put("user", array2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                jsonDate = new JSONObject();
                JSONArray array = new JSONArray();
                array.put(object);
                jsonDate.put("user", array);
            }
            // When the stored object has no "user" key, it is written back as read, without this
            // user.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(TOKEN.ACCOUNT_INFO.toString(), jsonDate.toString());
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
