/*
 * Gson bean for the signed-in app user, read from the live service's login answer or assembled
 * from the local sign-in, then written as JSON for the live plug-in. All fields are plain strings
 * except gender and sex, the two forms of the user's sex. Field names are the JSON keys both ways,
 * so renaming one breaks reading and writing alike.
 */
package tv.xiaoka.user.miaopai;

/**
 * The app user as the live service knows it: read with Gson from 1/user/mploginyzb.json or built
 * from the signed-in user's live sign, and handed to the live plug-in as Gson JSON.
 * <p>
 * gender is the server's number (1 man, 2 woman); sex is the plug-in's form of it and is filled
 * from gender when the server sends none. birthday is text, e.g. "631152000".
 */
public class MiaoPaiUserBean {

    /**
     * Gson writes and reads an enum by its constant name, so the plug-in sees "MAN", "WOMAN" or
     * "UNKNOWN".
     */
    public enum Sex {
        MAN, WOMAN, UNKNOWN
    }

    private String mid;
    private String openid;
    private String mtoken;
    private String nickname;
    private String avatar;
    private String birthday;
    private String sign;
    private String mobile;
    /**
     * An int left at 0 when the server sends no gender, a value that maps to neither man nor
     * woman.
     */
    private int gender;
    /**
     * Stays null until it is set or read from JSON, so code that reads it must allow for null as
     * well as UNKNOWN.
     */
    private Sex sex;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getMtoken() {
        return mtoken;
    }

    public void setMtoken(String mtoken) {
        this.mtoken = mtoken;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * gender has no setter, so only Gson's direct field writing fills it.
     */
    public int getGender() {
        return gender;
    }

    public Sex getSex() {
        return sex;
    }

    public void setSex(Sex sex) {
        this.sex = sex;
    }
}
