/*
 * Ad settings record that is also an ORMLite table row, built in one of four ways. The constructor
 * taking a response object and a key parses a server response with three sections: a launch ad, a
 * home ad and a message ad. It fills the matching fields and writes the home and message fields to
 * the "adver" preference group. The constructor taking an int reads those same preference keys
 * back, so it yields stored values only after a response has been parsed and saved. Launch-ad
 * fields such as url and db_id are not written to preferences.
 */
package com.yixia.videoeditor.po;

import com.j256.ormlite.field.DatabaseField;
import com.yixia.videoeditor.ProxyApplication;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.log.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class POAds implements DontObs {

    /**
     * Keys inside the "adver" preference group; ADVER equals the group name that the constructors
     * spell out literally.
     */
    public static final String ADVER = "adver";
    public static final String ADVER_ID = "adver_id";
    public static final String ADVER_IMAGE_HOME = "adver_image_home";
    public static final String ADVER_IMAGE_MESSAGE = "adver_image_message";
    public static final String ADVER_SHOW_DATA_HOME = "adver_show_data_home";
    public static final String ADVER_SHOW_DATA_MESSAGE = "adver_show_data_message";
    public static final String ADVER_SHOW_HOME = "adver_show_home";
    public static final String ADVER_SHOW_HOME_LIST = "adver_show_home_list";
    public static final String ADVER_SHOW_ICON = "adver_show_icon";
    public static final String ADVER_SHOW_MESSAGE = "adver_show_message";
    public static final String ADVER_SHOW_TYPE_HOME = "adver_show_type_home";
    public static final String ADVER_SHOW_TYPE_MESSAGE = "adver_show_type_message";
    public static final String ADVER_TIME_HOME = "adver_time_home";

    /**
     * STATUS_INIT is 0, the default value of an int field, so downloadStatus starts at STATUS_INIT
     * unless it is set.
     */
    public static final int STATUS_INIT = 0;
    public static final int STATUS_DOWNLOADED = 200;

    /**
     * Selectors for the int constructor: type_ad and type_home both load the home-ad fields, and
     * type_message loads the message-ad fields.
     */
    public static final int type_ad = 0;
    public static final int type_home = 1;
    public static final int type_message = 2;

    @DatabaseField
    public String mp4Url;
    @DatabaseField
    public String middlePic_720;
    @DatabaseField
    public String bigPIc_1080;
    /**
     * ORMLite assigns this key when a row is inserted; the constructor that takes only a JSON
     * object sets it from the "id" key instead.
     */
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public String pic;
    @DatabaseField
    public String type;
    @DatabaseField
    public String data;
    @DatabaseField
    public int fileType;
    @DatabaseField
    public int loopTime;
    @DatabaseField
    public String smallPic_480;
    @DatabaseField
    public String sdcardPath;
    @DatabaseField
    public int downloadStatus;
    /**
     * Filled with the same value as url when the response's file_type is 0 or 1.
     */
    @DatabaseField
    public String db_id;


    @DatabaseField
    public String adId;

    @DatabaseField
    public String adGif;
    @DatabaseField
    public String url;
    @DatabaseField
    public String urlType;
    @DatabaseField
    public String urlMessageType;
    @DatabaseField
    public String urlData;
    @DatabaseField
    public String urlMessageData;
    @DatabaseField
    public int showTime;
    @DatabaseField
    public int timeInterval;
    @DatabaseField
    public long downloadTime;
    @DatabaseField
    public static long adver_show_lasttime;
    @DatabaseField
    public boolean isShowAd;
    @DatabaseField
    public boolean isShowHomeAd;
    @DatabaseField
    public boolean isShowMessageAd;

    @DatabaseField
    public boolean isShowSinaAd = false;

    /**
     * Kept as an int, not a boolean; it is copied unchanged from the response's "adver_type".
     */
    @DatabaseField
    public int isShowAdIcon = 0;

    public POAds() {
    }

    /**
     * Loads only the slot's four cached values from the "adver" group and leaves every other field
     * at its default. A type other than 0, 1 or 2 matches no case, so all fields keep their
     * defaults.
     */
    public POAds(int type) {
        switch (type) {
            case type_ad:
            case type_home:
                this.isShowHomeAd = PreferenceUtils.getBoolean(ProxyApplication.getInstance(), "adver", ADVER_SHOW_HOME);
                this.adGif = PreferenceUtils.getString(ProxyApplication.getInstance(), "adver", ADVER_IMAGE_HOME);
                this.urlType = PreferenceUtils.getString(ProxyApplication.getInstance(), "adver", ADVER_SHOW_TYPE_HOME);
                this.urlData = PreferenceUtils.getString(ProxyApplication.getInstance(), "adver", ADVER_SHOW_DATA_HOME);
                break;
            case type_message:
                this.isShowMessageAd = PreferenceUtils.getBoolean(ProxyApplication.getInstance(), "adver", ADVER_SHOW_MESSAGE);
                this.urlMessageData = PreferenceUtils.getString(ProxyApplication.getInstance(), "adver", ADVER_SHOW_DATA_MESSAGE);
                this.pic = PreferenceUtils.getString(ProxyApplication.getInstance(), "adver", ADVER_IMAGE_MESSAGE);
                this.urlMessageType = PreferenceUtils.getString(ProxyApplication.getInstance(), "adver", ADVER_SHOW_TYPE_MESSAGE);
                break;
        }
    }

    /**
     * optInt and optString never throw: a missing "id" gives 0 and a missing string key gives "".
     */
    public POAds(JSONObject obj) {
        this.id = obj.optInt("id");
        this.data = obj.optString("data");
        this.pic = obj.optString("pic");
        this.type = obj.optString("type");
    }

    public POAds(JSONObject obj, String key) {
        // Without a "result" key the object keeps its defaults and nothing is written to
        // preferences.
        boolean hasResult = obj.has("result");
        try {
            if (hasResult) {
                // getJSONObject throws when a section is missing; the catch below then stops
                // parsing. For example, if "hot_ad" is absent, the launch-ad fields are already
                // filled, but the home and message fields stay at their defaults and
                // saveMessageAndHomeData never runs.
                JSONObject resultObj = obj.getJSONObject("result");
                JSONObject init_ad = resultObj.getJSONObject("init_ad");
                this.isShowAd = init_ad.optBoolean("is_ad");
                this.isShowSinaAd = init_ad.optBoolean("sina_ad");
                if (isShowAd == true) {
                    JSONObject info = init_ad.getJSONObject("info");
                    this.fileType = info.optInt("file_type");
                    this.isShowAdIcon = info.optInt("adver_type");
                    // file_type 0 and 1 take the same path; any other value leaves url and db_id
                    // unset.
                    if (fileType == 0) {
                        url = info.optString("url");
                        Logger2.errorTagged("SplashActivity", "url:" + url);
                        db_id = url;
                    } else if (fileType == 1) {
                        url = info.optString("url");
                        Logger2.errorTagged("SplashActivity", "url:" + url);
                        db_id = url;
                    }
                    this.type = info.optString("type");
                    this.adId = info.optString("ad_id");
                    Logger2.error("POAds ad_id" + adId);
                    this.data = info.optString("data");
                    this.showTime = info.optInt("time");
                    this.timeInterval = info.optInt("time_interval");
                }
                // The home-ad section is parsed whether or not the launch ad was enabled.
                JSONObject hot_ad = resultObj.getJSONObject("hot_ad");
                this.isShowHomeAd = hot_ad.optBoolean("is_ad");
                if (isShowHomeAd == true) {
                    JSONObject info = hot_ad.getJSONObject("info");
                    this.adGif = info.optString("pic");
                    this.loopTime = info.optInt("time");
                    this.urlType = info.optString("type");
                    this.urlData = info.optString("data");
                }
                JSONObject msg_ad = resultObj.getJSONObject("msg_ad");
                this.isShowMessageAd = msg_ad.optBoolean("is_ad");
                if (isShowMessageAd == true) {
                    JSONObject info = msg_ad.getJSONObject("info");
                    // Unlike the home section, getString is used here, so a missing pic, type or
                    // data throws and skips the save below.
                    this.pic = info.getString("pic");
                    this.urlMessageType = info.getString("type");
                    this.urlMessageData = info.getString("data");
                }
                // Runs only after all three sections parse. When a section's is_ad is false, its
                // fields are saved with whatever values the object still holds.
                saveMessageAndHomeData(this);
            }
        } catch (JSONException e) {
            Logger2.logStackTrace(e);
        }
    }

    /**
     * Each key is removed and then written again, message keys first and home keys second. The
     * only call shown passes this object as ad.
     */
    private void saveMessageAndHomeData(POAds ad) {
        PreferenceUtils.remove(ProxyApplication.getInstance(), "adver", ADVER_IMAGE_MESSAGE);
        PreferenceUtils.putString(ProxyApplication.getInstance(), "adver", ADVER_IMAGE_MESSAGE, ad.pic);
        PreferenceUtils.remove(ProxyApplication.getInstance(), "adver", ADVER_SHOW_MESSAGE);
        PreferenceUtils.putBoolean(ProxyApplication.getInstance(), "adver", ADVER_SHOW_MESSAGE, ad.isShowMessageAd);
        PreferenceUtils.remove(ProxyApplication.getInstance(), "adver", ADVER_SHOW_TYPE_MESSAGE);
        PreferenceUtils.putString(ProxyApplication.getInstance(), "adver", ADVER_SHOW_TYPE_MESSAGE, ad.urlMessageType);
        PreferenceUtils.remove(ProxyApplication.getInstance(), "adver", ADVER_SHOW_DATA_MESSAGE);
        PreferenceUtils.putString(ProxyApplication.getInstance(), "adver", ADVER_SHOW_DATA_MESSAGE, ad.urlMessageData);

        PreferenceUtils.remove(ProxyApplication.getInstance(), "adver", ADVER_SHOW_HOME);
        PreferenceUtils.putBoolean(ProxyApplication.getInstance(), "adver", ADVER_SHOW_HOME, ad.isShowHomeAd);
        PreferenceUtils.remove(ProxyApplication.getInstance(), "adver", ADVER_IMAGE_HOME);
        PreferenceUtils.putString(ProxyApplication.getInstance(), "adver", ADVER_IMAGE_HOME, ad.adGif);
        PreferenceUtils.remove(ProxyApplication.getInstance(), "adver", ADVER_SHOW_TYPE_HOME);
        PreferenceUtils.putString(ProxyApplication.getInstance(), "adver", ADVER_SHOW_TYPE_HOME, ad.urlType);
        PreferenceUtils.remove(ProxyApplication.getInstance(), "adver", ADVER_SHOW_DATA_HOME);
        PreferenceUtils.putString(ProxyApplication.getInstance(), "adver", ADVER_SHOW_DATA_HOME, ad.urlData);
    }

    @Override
    public String toString() {
        // No separator is placed between fields, so db_id "a" with fileType 1 prints as
        // "db_id=a_fileType=1url=a".
        return "db_id=" + db_id + "_fileType" + "=" + fileType + "url=" + url;

    }
}
