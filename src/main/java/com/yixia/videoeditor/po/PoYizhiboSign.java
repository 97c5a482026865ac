/*
 * Holds the identity and token of a live-streaming account. It is built either empty, so code can
 * set the fields one by one, or in one step from a JSON object. Being Serializable, it can travel
 * with a user through Java serialization.
 */
package com.yixia.videoeditor.po;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The live-streaming (Yizhibo) account that comes with a user as "yizhibo_sign". UserManager keeps
 * the same fields in the preferences under the same names.
 */
public class PoYizhiboSign implements Serializable {
    /**
     * Fixed at 1 so that copies written earlier still read back as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    public String mid;
    public String openid;
    public String avatar;
    public int sex;
    public long birthday;
    public String nickname;
    public String mtoken;
    public String sign;

    /**
     * Leaves every string null and every number 0, unlike the JSON constructor, which gives empty
     * strings.
     */
    public PoYizhiboSign() {
    }

    /** Missing keys read as empty strings and zeros. */
    public PoYizhiboSign(JSONObject json) {
        mid = json.optString("mid");
        openid = json.optString("openid");
        avatar = json.optString("avatar");
        sex = json.optInt("sex");
        // optLong gives 0 when the key is missing or not a number.
        birthday = json.optLong("birthday");
        nickname = json.optString("nickname");
        mtoken = json.optString("mtoken");
        sign = json.optString("sign");
    }
}
