/*
 * Chooses the display language for an activity's resources and records the choice in preferences.
 * applyLanguage is the entry point. Until the "setLanguage" flag is stored, it derives a language
 * from the current configuration locale and saves "language", "languagId" and a display name. Once
 * the flag is set, it replays the stored code through setLanguage. setLanguage applies a locale,
 * saves its name, stores the code and sets the flag, so every later applyLanguage call takes the
 * stored-code path. getCurrentLocale reads the first locale of the application-wide configuration.
 */
package com.yixia.videoeditor.base.common.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;

import java.util.Locale;

/**
 * 多语言切换帮助类
 */
public class LocaleSwitcher {

	/**
	 * The activity whose Resources are read and updated; every instance method dereferences it, so
	 * it must be non-null.
	 */
	public Activity activity;

	public LocaleSwitcher(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 根据当前系统语言设置设定软件语言
	 */
	public void applyLanguage() {
		if (!PreferenceUtils.getBoolean("setLanguage", false)) {
			Resources resources = activity.getResources();
			// The configuration object obtained here gets its locale set below and is then passed
			// to updateConfiguration together with the unchanged display metrics.
			Configuration newConfig = resources.getConfiguration();
			DisplayMetrics metrics = resources.getDisplayMetrics();
			String languageCode;
			// Takes the locale from the same resources, so on the "en" and "zh" branches the
			// applied locale stays whatever the system gave; only the preference entries change.
			newConfig.locale = activity.getResources().getConfiguration().locale;
			languageCode = newConfig.locale.getLanguage();

			// Example: language "zh" with country "TW" stores "zh-Hant"; language "fr" falls to
			// the default branch and is switched to simplified Chinese.
			switch (languageCode) {
			case "en":
				saveLanguageName(R.string.setting_selectlanguage_english);
				PreferenceUtils.putString("language",
						"en");
				PreferenceUtils.putInt("languagId",
						R.id.setting_selectlanguage_english);
				break;
			case "zh":
				// Only the countries HK and TW select traditional Chinese; any other "zh" country,
				// such as CN, gets simplified.
				if (StringUtils.equals(newConfig.locale.getCountry(), "HK")
						|| StringUtils.equals(newConfig.locale.getCountry(),
								"TW")) {
					saveLanguageName(R.string.setting_selectlanguage_traditional);
					PreferenceUtils.putString("language",
							"zh-Hant");
					PreferenceUtils.putInt("languagId",
							R.id.setting_selectlanguage_traditional);
				} else {
					saveLanguageName(R.string.setting_selectlanguage_simplified);
					PreferenceUtils.putString(
							"language",
							"zh-Hans");
					PreferenceUtils.putInt("languagId",
							R.id.setting_selectlanguage_simplified);
				}
				break;
			// The default branch is the only one here that changes the locale itself rather than
			// just recording it.
			default:
				newConfig.locale = Locale.SIMPLIFIED_CHINESE;
				saveLanguageName(R.string.setting_selectlanguage_simplified);
				PreferenceUtils.putString("language",
						"zh-Hans");
				PreferenceUtils.putInt("languagId",
						R.id.setting_selectlanguage_english);
				break;
			}
			resources.updateConfiguration(newConfig, metrics);
		} else {
			// 根据用户自己设置的语言进行设置
			String language = PreferenceUtils.getString("language",
					"zh-Hans");
			// A missing stored code falls back to "zh-Hans", which setLanguage applies as
			// simplified Chinese.
			setLanguage(language);
		}

	}

	/**
	 * Maps "zh-Hans", "zh-Hant" and "en" to their locales; any other code gets simplified Chinese
	 * but is still stored unchanged below. A null code throws NullPointerException at the String
	 * switch.
	 */
	public void setLanguage(String language) {
		Resources resources = activity.getResources();
		Configuration newConfig = resources.getConfiguration();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		switch (language) {
		case "zh-Hans":
			// On API 24 and above the locale is set with setLocale, on older versions through the
			// locale field; both then call updateConfiguration.
			if (Build.VERSION.SDK_INT >= 24){
				newConfig.setLocale(Locale.SIMPLIFIED_CHINESE);
				resources.updateConfiguration(newConfig, metrics);
			}else{
				newConfig.locale = Locale.SIMPLIFIED_CHINESE;
				resources.updateConfiguration(newConfig, metrics);
			}
            // Runs after updateConfiguration, so the label is looked up with the locale just
            // applied.
            saveLanguageName(R.string.setting_selectlanguage_simplified);
			break;
		case "zh-Hant":
			if (Build.VERSION.SDK_INT >= 24){
				newConfig.setLocale(Locale.TRADITIONAL_CHINESE);
				resources.updateConfiguration(newConfig, metrics);
			}else{
				newConfig.locale = Locale.TRADITIONAL_CHINESE;
				resources.updateConfiguration(newConfig, metrics);
			}
            saveLanguageName(R.string.setting_selectlanguage_traditional);
			break;
		case "en":
			if (Build.VERSION.SDK_INT >= 24){
				newConfig.setLocale(Locale.ENGLISH);
				resources.updateConfiguration(newConfig, metrics);
			}else{
				newConfig.locale = Locale.ENGLISH;
				resources.updateConfiguration(newConfig, metrics);
			}
			saveLanguageName(R.string.setting_selectlanguage_english);
			break;
		default:
			if (Build.VERSION.SDK_INT >= 24){
				newConfig.setLocale(Locale.SIMPLIFIED_CHINESE);
				resources.updateConfiguration(newConfig, metrics);
			}else{
				newConfig.locale = Locale.SIMPLIFIED_CHINESE;
				resources.updateConfiguration(newConfig, metrics);
			}
			saveLanguageName(R.string.setting_selectlanguage_simplified);
			break;
		}
		// Storing the code and the flag last means applyLanguage will take the stored-code path
		// from now on.
		PreferenceUtils.putString("language", language);
		PreferenceUtils.putBoolean("setLanguage", true);
	}

	/**
	 * Stores the label text resolved through the activity's resources, so the saved name depends
	 * on the locale active at the time of the call.
	 */
	private void saveLanguageName(int resId) {
		PreferenceUtils.putString("languagName",
				activity.getResources().getString(resId));
	}
	
	public static Locale getCurrentLocale(Context context) {
		Resources resources = VideoApplication.getContext().getResources();
        Configuration config = resources.getConfiguration();
        Locale locale = null;
        // On API 24 and above the locale list is read and its first, highest-priority entry is
        // returned.
        if (Build.VERSION.SDK_INT >= 24) {
            locale = config.getLocales().get(0);
        }else {
        	locale = config.locale;
		}
        return locale;
    }
	
}
