/*
 * Holds a configuration object (A/B test key, session id, refresh intervals, feed display
 * settings, live plugin version, ad and wallet settings) as nested objects read through null-safe
 * getters, and mirrors it into PreferenceUtils so static methods can read it later without an
 * instance. setPreference is the write path: it copies the instance values into preferences and
 * into ProxyApplication fields. The static getLocal* methods are the read path; they fall back to
 * built-in defaults when the stored value is 0 or missing. Static fields such as abTest, innerTime
 * and maxLine act as process-wide caches that the read path updates. getABTestType and
 * getSingleRefreshType split the cached comma-separated test key and match each part against the
 * static key tables.
 */
package com.yixia.videoeditor.po;

import android.util.Log;

import com.yixia.videoeditor.ProxyApplication;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;

public class POGlobal {
	/**
	 * Used as the fallback test key when no "abtest" preference exists, and listed in
	 * KEY_NEW_SINGLE, so a fresh install classifies as ABTEST_SINGE.
	 */
	private static final String KEY_DEFAULT_SINGLE_0_0 = "0-0";
	private static final String KEY_NEW_SINGLE_18_1 = "18-1";
	private static final String KEY_NEW_SINGLE_5_1 = "5-1";
	private static final String KEY_NEW_SINGLE_6_1 = "6-1";
	private static final String KEY_NEW_SINGLE_16_1 = "16-1";
	private static final String KEY_NEW_SINGLE_13_1 = "13-1";
	private static final String KEY_NEW_SINGLE_14_1 = "14-1";
	private static final String KEY_NEW_SINGLE_21_1 = "21-1";
	private static final String KEY_NEW_SINGLE_22_1 = "22-1";
	private static final String KEY_NEW_SINGLE_23_1 = "23-1";
	private static final String KEY_NEW_SINGLE_24_1 = "24-1";
	private static final String KEY_NEW_SINGLE_25_1 = "25-1";
	private static final String KEY_NEW_SINGLE_26_1 = "26-1";
	private static final String KEY_NEW_SINGLE_27_1 = "27-1";
	private static final String KEY_NEW_SINGLE_28_1 = "28-1";
	private static final String KEY_NEW_SINGLE_29_1 = "29-1";
	private static final String KEY_NEW_SINGLE_30_1 = "30-1";
	private static final String KEY_NEW_SINGLE_34_101 = "34-101";
	private static final String KEY_NEW_SINGLE_35_101 = "35-101";
	private static final String KEY_NEW_SINGLE_36_101 = "36-101";
	private static final String KEY_NEW_SINGLE_37_101 = "37-101";
	private static final String KEY_NEW_SINGLE_38_102 = "38-102";
	private static final String KEY_NEW_SINGLE_39_102 = "39-102";
	private static final String KEY_NEW_SINGLE_40_102 = "40-102";
	private static final String KEY_NEW_SINGLE_41_102 = "41-102";
	private static final String KEY_NEW_SINGLE_42_103 = "42-103";
	private static final String KEY_NEW_SINGLE_43_103 = "43-103";
	private static final String KEY_NEW_SINGLE_44_103 = "44-103";
	private static final String KEY_NEW_SINGLE_45_103 = "45-103";
	private static final String KEY_NEW_SINGLE_46_103 = "46-103";
	private static final String KEY_NEW_SINGLE_47_103 = "47-103";
	private static final String KEY_NEW_SINGLE_48_103 = "48-103";
	private static final String KEY_NEW_SINGLE_49_103 = "49-103";
	private static final String KEY_NEW_STYLE_53_101 = "53-101";
	private static final String KEY_NEW_STYLE_54_101 = "54-101";
	private static final String KEY_NEW_STYLE_57_101 = "57-101";
	private static final String KEY_NEW_STYLE_58_101 = "58-101";
	private static final String KEY_NEW_DOUBLE_7_1 = "7-1";
	private static final String KEY_NEW_DOUBLE_17_1 = "17-1";
	private static final String KEY_NEW_DOUBLE_8_1 = "8-1";
	private static final String KEY_NEW_DOUBLE_10_1 = "10-1";
	private static final String KEY_NEW_DOUBLE_11_1 = "11-1";
	private static final String KEY_NEW_DOUBLE_12_1 = "12-1";
	private static final String KEY_NEW_STYLE_32_101 = "32-101";
	private static final String KEY_NEW_STYLE_33_101 = "33-101";

	private static final String KEY_NEW_STYLE_63_105 = "63-105";
	private static final String KEY_NEW_STYLE_64_105 = "64-105";
	private static final String KEY_NEW_STYLE_65_105 = "65-105";
	private static final String KEY_NEW_STYLE_66_105 = "66-105";
	private static final String KEY_NEW_STYLE_67_105 = "67-105";
	private static final String KEY_NEW_STYLE_68_105 = "68-105";
	/**
	 * Result codes of getABTestType; ABTEST_DOUBLE_OLD doubles as the "no match" value, returned
	 * when no key part is found in either table.
	 */
	public static final int ABTEST_DOUBLE = 2;
	public static final int ABTEST_SINGE = 1;
	public static final int ABTEST_DOUBLE_OLD = 3;
	/**
	 * getSingleRenderType returns only SINGLE_RENDER_TYPE_B, whatever the current test key.
	 */
	private static final int SINGLE_RENDER_TYPE_A = 1;
	private static final int SINGLE_RENDER_TYPE_B = 2;
	private static final int SINGLE_RENDER_TYPE_C = 3;
	private static final int SINGLE_RENDER_TYPE_D = 4;

	/**
	 * Cache for the "test_mode" preference; getTestMode re-reads it only while it is false, so
	 * once true it stays true for the process.
	 */
	private static boolean mTestMode = false;

	/**
	 * Keys that make getABTestType return ABTEST_SINGE; this table is searched before
	 * KEY_NEW_DOUBLE, so a key listed in both would count as single.
	 */
	private static String[] KEY_NEW_SINGLE = { //
	KEY_DEFAULT_SINGLE_0_0, KEY_NEW_SINGLE_5_1, KEY_NEW_SINGLE_18_1, //
			KEY_NEW_SINGLE_6_1, KEY_NEW_SINGLE_16_1, KEY_NEW_SINGLE_13_1, // 
			KEY_NEW_SINGLE_14_1, KEY_NEW_SINGLE_21_1, KEY_NEW_SINGLE_22_1, //
			KEY_NEW_SINGLE_23_1, KEY_NEW_SINGLE_24_1, KEY_NEW_SINGLE_25_1, //
			KEY_NEW_SINGLE_26_1, KEY_NEW_SINGLE_27_1, KEY_NEW_SINGLE_28_1, // 
			KEY_NEW_SINGLE_29_1, KEY_NEW_SINGLE_30_1, KEY_NEW_STYLE_32_101, //
			KEY_NEW_STYLE_33_101, KEY_NEW_SINGLE_38_102, KEY_NEW_SINGLE_39_102, //
			KEY_NEW_SINGLE_40_102, KEY_NEW_SINGLE_41_102, KEY_NEW_SINGLE_34_101, //
			KEY_NEW_SINGLE_35_101, KEY_NEW_SINGLE_36_101, KEY_NEW_SINGLE_37_101, //
			KEY_NEW_SINGLE_42_103, KEY_NEW_SINGLE_43_103, KEY_NEW_SINGLE_44_103, //
			KEY_NEW_SINGLE_45_103, KEY_NEW_SINGLE_46_103, KEY_NEW_SINGLE_47_103, //
			KEY_NEW_SINGLE_48_103, KEY_NEW_SINGLE_49_103, KEY_NEW_STYLE_53_101, //
			KEY_NEW_STYLE_54_101, KEY_NEW_STYLE_57_101, KEY_NEW_STYLE_58_101, //
			KEY_NEW_STYLE_63_105, KEY_NEW_STYLE_64_105, KEY_NEW_STYLE_65_105, //
			KEY_NEW_STYLE_66_105, KEY_NEW_STYLE_67_105, KEY_NEW_STYLE_68_105 };
	private static String[] KEY_SINGLE_TYPE_B = { //
	KEY_NEW_SINGLE_21_1, KEY_NEW_SINGLE_22_1, KEY_NEW_SINGLE_23_1, //
			KEY_NEW_SINGLE_24_1, KEY_NEW_SINGLE_36_101, KEY_NEW_SINGLE_37_101, KEY_DEFAULT_SINGLE_0_0 };

	/**
	 * Keys that make getABTestType return ABTEST_DOUBLE when no part of the test key matched
	 * KEY_NEW_SINGLE.
	 */
	private static String[] KEY_NEW_DOUBLE = { KEY_NEW_DOUBLE_7_1, //
			KEY_NEW_DOUBLE_17_1, KEY_NEW_DOUBLE_8_1, KEY_NEW_DOUBLE_10_1,//
			KEY_NEW_DOUBLE_11_1, KEY_NEW_DOUBLE_12_1 }; //

	private static String[] KEY_SINGLE_TYPE_C = { KEY_NEW_STYLE_32_101, KEY_NEW_STYLE_33_101, KEY_NEW_STYLE_53_101,
			KEY_NEW_STYLE_54_101 };

	/**
	 * Keys that make getSingleRefreshType true, which is the only case where
	 * getLocalRecommendRefreshCount returns a non-zero value.
	 */
	private static String[] KEY_SINGLE_TYPE_REFRESH = { KEY_NEW_STYLE_67_105, KEY_NEW_STYLE_68_105 };

	private static String[] KEY_SINGLE_TYPE_D = { KEY_NEW_STYLE_57_101, KEY_NEW_STYLE_58_101 };

	/** 默认拉取时间 */
	private static int innerTime = 15 * 60;
	/**
	 * Built-in defaults returned by the matching getLocal* reader when the stored preference is 0;
	 * a non-zero stored value is written back into the field, so later fallbacks return the last
	 * non-zero value read. allTime is 2*12*60*60 = 86400.
	 */
	private static int outTime = 60 * 60;
	private static int allTime = 2 * 12 * 60 * 60;
	private static int redPointTime = 5 * 60;
	private static int breathLightTime = 5 * 60;
	private static int maxLine = 2;

	/**
	 * Fallback returned by getLiveRefreshCount when yzb is not positive, and the default for the
	 * "live_refresh_time" preference.
	 */
	private static int LIVE_REFRESH_TIME = 30000;

	/** YZB插件新老版本 */
	private static int LIVE_PLUGIN_VEROIN = 1;

	/**
	 * Cached comma-separated test key; empty means not loaded yet, which makes getLocalABTestKey
	 * read the preference.
	 */
	private static String abTest = "";
	/**
	 * Cached refresh count; stays 0 until a non-zero "RECOMMENTD_REFRESH_COUNT" is read.
	 */
	private static int refreshShow = 0;

	public ShowStyle showStyle;

	private RefreshTime refreshTime;
	private ABTest abtest;

	private String sessionId = "";

	public RefreshTime getRefreshTime() {
		return refreshTime;
	}

	public void setRefreshTime(RefreshTime refreshTime) {
		this.refreshTime = refreshTime;
	}

	/**
	 * Its fields have no setters and are read only through the outer getters, which return 0 when
	 * this block or its recommend part is missing.
	 */
	protected class RefreshTime {

		private Recommend recommend;

		private long yzb;

		protected class Recommend {
			private int inner;
			private int out;
			private int all;
			private int redPoint;
			private int breathLight;
		}

	}

	/**
	 * Returns "" instead of null when abtest or its key is missing, so setPreference always stores
	 * a non-null string.
	 */
	public String getAbTestKey() {
		if (abtest != null)
			return StringUtils.isNotEmpty(abtest.key) ? abtest.key : "";
		else
			return "";
	}

	/**
	 * A missing block yields 0, which the getLocal* readers treat as unset. After setPreference
	 * stores 0, the cached or default interval stays in effect.
	 */
	public int getRefreshTimeRecommendInner() {
		return (refreshTime != null && refreshTime.recommend != null) ? refreshTime.recommend.inner : 0;
	}

	public int getRefreshTimeRecommendOut() {
		return (refreshTime != null && refreshTime.recommend != null) ? refreshTime.recommend.out : 0;
	}

	public int getRefreshTimeRecommendAll() {
		return (refreshTime != null && refreshTime.recommend != null) ? refreshTime.recommend.all : 0;
	}

	public int getRedPointTime() {
		return (refreshTime != null && refreshTime.recommend != null) ? refreshTime.recommend.redPoint : 0;
	}

	public int getBreathLightTime() {
		return (refreshTime != null && refreshTime.recommend != null) ? refreshTime.recommend.breathLight : 0;
	}

	/**
	 * Its nested objects may each be null; every outer getter checks both showStyle and the nested
	 * object before reading.
	 */
	public class ShowStyle {
		private YZBSdk yzbSdk;
		private FeedList feedList;
	    private MyWallet myWallet;
	     private ADSdk adSdk;

		public MyWallet getMyWallet() {
			return myWallet;
		}

		public void setMyWallet(MyWallet myWallet) {
			this.myWallet = myWallet;
		}

		public ADSdk getAdSdk() {
			return adSdk;
		}

		public void setAdSdk(ADSdk adSdk) {
			this.adSdk = adSdk;
		}

		public class ADSdk {
		    private boolean showAll;
		    private boolean openScreen;

			public boolean isShowAll() {
				return showAll;
			}

			public void setShowAll(boolean showAll) {
				this.showAll = showAll;
			}

			public boolean isOpenScreen() {
				return openScreen;
			}

			public void setOpenScreen(boolean openScreen) {
				this.openScreen = openScreen;
			}

		}
		
		public class MyWallet {

		    private String img;
		    private String imgUrl;

			public String getImg() {
				return img;
			}

			public void setImg(String img) {
				this.img = img;
			}

			public String getImgUrl() {
				return imgUrl;
			}

			public void setImgUrl(String imgUrl) {
				this.imgUrl = imgUrl;
			}
			
		}

		/**
		 * ver below 1 is ignored by getLivePluginVersion.
		 */
		protected class YZBSdk {
			private int ver;
		}

		/**
		 * titleLine feeds the max-lines value; refreshTipsCount feeds the stored refresh count.
		 */
		protected class FeedList {
			private int titleLine;
			private int refreshTipsCount;
		}
	}

	protected class ABTest {
		private String key;
	}

	public int getRecommendTextViewMAXLines() {
		return (showStyle != null && showStyle.feedList != null) ? showStyle.feedList.titleLine : 0;
	}

	public int getRecommendRefreshCount() {
		return (showStyle != null && showStyle.feedList != null) ? showStyle.feedList.refreshTipsCount : 0;
	}

	/**
	 * yzb is a long narrowed to int; 0 or negative gives LIVE_REFRESH_TIME, e.g. yzb = 0 returns
	 * 30000.
	 */
	public int getLiveRefreshCount() {
		return (refreshTime != null && refreshTime.yzb > 0) ? (int) refreshTime.yzb : LIVE_REFRESH_TIME;
	}
	
	/**
	 * Versions below 1 fall back to LIVE_PLUGIN_VEROIN (1); e.g. ver = 0 gives 1, ver = 2 gives 2.
	 */
	public int getLivePluginVersion() {
		return (showStyle != null && showStyle.yzbSdk != null && showStyle.yzbSdk.ver >= 1)?showStyle.yzbSdk.ver:LIVE_PLUGIN_VEROIN;
		
	}

	/**
	 * Returns "" only when the wallet block is missing; a present wallet without an image returns
	 * its null img.
	 */
	public String getSinaCreditBanner(){
		return (showStyle != null && showStyle.myWallet != null)?showStyle.myWallet.getImg():"";
	}
	
	public String getSinaCreditH5Url(){
		return (showStyle != null && showStyle.myWallet != null)?showStyle.myWallet.getImgUrl():"";
	}
	
	public String getSessionId() {
		return sessionId;
	}
	/**
	 * These static readers use the "sina_credit_banner" and "sina_credit_h5url" preference keys;
	 * setPreference writes the banner and URL to ProxyApplication fields instead of these keys.
	 */
	public static String getSinaBanner(){
		return PreferenceUtils.getString("sina_credit_banner", "");
	}
	
	public static String getSinaH5Url(){
		return PreferenceUtils.getString("sina_credit_h5url", "");
	}


	/**
	 * Returns as soon as a key part matches. Example: "9-9,7-1" skips "9-9" (in no table), then
	 * finds "7-1" in KEY_NEW_DOUBLE and returns ABTEST_DOUBLE. "0-0,7-1" returns ABTEST_SINGE,
	 * because "0-0" is seen first. Matching ignores case.
	 */
	public static int getABTestType() {
		// Empty parts, as in ",5-1", are skipped by the isNotEmpty check below.
		String[] keys = getLocalABTestKey().split(",");
		if (keys != null) {
			for (String key : keys) {
				if (StringUtils.isNotEmpty(key)) {
					try {
						int type = ABTEST_DOUBLE_OLD;
						for (String keyNew : KEY_NEW_SINGLE) {
							// type is recomputed for each table entry and returned on the first
							// equal entry, so the loop acts as a membership test.
							type = keyNew.equalsIgnoreCase(key) ? ABTEST_SINGE : ABTEST_DOUBLE_OLD;
							if (type != ABTEST_DOUBLE_OLD) {
								return type;
							}
						}
						for (String keyNew : KEY_NEW_DOUBLE) {
							type = keyNew.equalsIgnoreCase(key) ? ABTEST_DOUBLE : ABTEST_DOUBLE_OLD;
							if (type != ABTEST_DOUBLE_OLD) {
								return type;
							}
						}
					} catch (Exception e) {
						Logger2.logStackTrace(e);
					}
				}
			}
		}
		return ABTEST_DOUBLE_OLD;
	}

	/**
	 * Loads lazily. If the "abtest" preference is absent the default "0-0" is cached; an empty
	 * cached value is re-read from preferences on every call.
	 */
	public static String getLocalABTestKey() {
		if (StringUtils.isEmpty(abTest)) {
			abTest = PreferenceUtils.getString("abtest", KEY_DEFAULT_SINGLE_0_0);
		}
		return abTest;
	}

	/**
	 * Writes the preference and the static cache together, so later static reads see the new key
	 * without another preference lookup.
	 */
	public void setLocalABTest(String abTest) {
		PreferenceUtils.putString("abtest", abTest);
		POGlobal.abTest = abTest;
	}

	public static String getLocalSessionId() {
		return PreferenceUtils.getString("session_id", "");
	}

	/**
	 * Example: a stored value of 1200 sets allTime to 1200 and returns it; a later stored 0 still
	 * returns 1200 from the field, not 86400.
	 */
	public static int getLocalRefreshTimeRecommendAll() {
		if (PreferenceUtils.getInt("recommentd_refresh_all_time", 0) == 0) {
			return allTime;
		} else {
			return allTime = PreferenceUtils.getInt("recommentd_refresh_all_time", 0);
		}

	}

	public static int getLocalRefreshTimeRecommendOut() {
		if (PreferenceUtils.getInt("recommentd_refresh_out_time", 0) == 0) {
			return outTime;
		} else {
			return outTime = PreferenceUtils.getInt("recommentd_refresh_out_time", 0);
		}

	}

	public static int getLocalRefreshTimeRecommendInner() {
		if (PreferenceUtils.getInt("recommentd_refresh_in_time", 0) == 0) {
			return innerTime;
		} else {
			return innerTime = PreferenceUtils.getInt("recommentd_refresh_in_time", 0);
		}

	}

	public static int getLocalRedPointTime() {
		if (PreferenceUtils.getInt("red_point_time", 0) == 0) {
			return redPointTime;
		} else {
			return redPointTime = PreferenceUtils.getInt("red_point_time", 0);
		}

	}

	public static int getLocalBreathLightTime() {
		if (PreferenceUtils.getInt("breath_light_time", 0) == 0) {
			return breathLightTime;
		} else {
			return breathLightTime = PreferenceUtils.getInt("breath_light_time", 0);
		}

	}

	public static int getLocalRecommendTextViewMAXLines() {
		if (PreferenceUtils.getInt("recommentd_textview_maxlines", 0) == 0) {
			return maxLine;
		} else {
			return maxLine = PreferenceUtils.getInt("recommentd_textview_maxlines", 0);
		}

	}

	/**
	 * Returns 0 unless the current test key contains a KEY_SINGLE_TYPE_REFRESH entry. Inside that
	 * case a stored 0 returns the cached refreshShow.
	 */
	public static int getLocalRecommendRefreshCount() {

		if (POGlobal.getSingleRefreshType()) {
			if (PreferenceUtils.getInt("RECOMMENTD_REFRESH_COUNT", 0) == 0) {
				return refreshShow;
			} else {
				return refreshShow = PreferenceUtils.getInt("RECOMMENTD_REFRESH_COUNT", 0);
			}
		}
        return 0;
		
	}

	/**
	 * Unlike the other readers, a stored 0 is returned as is; the default applies only when the
	 * key is absent.
	 */
	public static int getLocalLiveRefshTime() {
		return PreferenceUtils.getInt("live_refresh_time", LIVE_REFRESH_TIME);
	}

	/**
	 * The session id is stored first. The test key is then replaced unless test mode is on, so a
	 * key chosen locally in test mode survives. Each interval and display value is then stored,
	 * including the 0 returned for missing blocks. The log lines read values back through the
	 * static readers, so they show the effective values after fallback.
	 */
	public void setPreference() {
		PreferenceUtils.putString("session_id", getSessionId());
        if(!POGlobal.getTestMode()){
        	String data = getAbTestKey();
        	Log.e("devuser"," 设置 数据 :"+data);
        	setLocalABTest(data);
        }
		
		PreferenceUtils.putInt("recommentd_refresh_all_time", getRefreshTimeRecommendAll());
		PreferenceUtils.putInt("recommentd_refresh_in_time", getRefreshTimeRecommendInner());
		PreferenceUtils.putInt("recommentd_refresh_out_time", getRefreshTimeRecommendOut());
		PreferenceUtils.putInt("red_point_time", getRedPointTime());
		PreferenceUtils.putInt("recommentd_textview_maxlines", getRecommendTextViewMAXLines());
		PreferenceUtils.putInt("RECOMMENTD_REFRESH_COUNT", getRecommendRefreshCount());
		PreferenceUtils.putInt("breath_light_time", getBreathLightTime());
		PreferenceUtils.putInt("live_refresh_time", getLiveRefreshCount());
		PreferenceUtils.putInt("live_plugin_version", getLivePluginVersion());
		// These values go to ProxyApplication fields only and are not written to preferences here.
		ProxyApplication.getInstance().sinaCreditBanner = getSinaCreditBanner();
		ProxyApplication.getInstance().sinaCreditH5Url = getSinaCreditH5Url();

		
		Logger2.error("BaseApi sessionid:" + getLocalSessionId());
		Logger2.error("BaseApi abtest:" + getAbTestKey());
		Logger2.error("BaseApi alltime:" + POGlobal.getLocalRefreshTimeRecommendAll());
		Logger2.error("BaseApi innertime:" + POGlobal.getLocalRefreshTimeRecommendInner());
		Logger2.error("BaseApi redpoint:" + POGlobal.getLocalRedPointTime());
		Logger2.error("BaseApi outtime:" + POGlobal.getLocalRefreshTimeRecommendOut());
		Logger2.error("BaseApi maxline:" + getRecommendTextViewMAXLines());
		Logger2.error("BaseApi BreathLight:" + POGlobal.getLocalBreathLightTime());
	}
	
	/**
	 * Reads "test_mode" only while the cached flag is false.
	 */
	private static boolean getTestMode(){
		if(!mTestMode){
			mTestMode = PreferenceUtils.getBoolean("test_mode", false);
		}
		return mTestMode;
		
	}

	public static int getSingleRenderType() {
		return SINGLE_RENDER_TYPE_B;
	}

	/**
	 * True when any non-empty part of the test key equals a KEY_SINGLE_TYPE_REFRESH entry,
	 * ignoring case; e.g. "5-1,67-105" gives true.
	 */
	private static boolean getSingleRefreshType() {
		String[] keys = getLocalABTestKey().split(",");
		if (keys != null) {
			for (String key : keys) {
				if (StringUtils.isNotEmpty(key)) {
					try {
						for (String keyType : KEY_SINGLE_TYPE_REFRESH) {
							if (keyType.equalsIgnoreCase(key)) {
								return true;
							}
						}
					} catch (Exception e) {
						Logger2.logStackTrace(e);
					}
				}
			}
		}
		return false;
	}
	

}
