/*
 * Switches the app's resource locale to simplified Chinese, traditional Chinese or English
 * according to a language tag, and remembers the choice in preferences. applySavedLanguage reads
 * the stored tag, defaulting to "zh-Hans", and passes it to applyLanguage. applyLanguage edits the
 * current Resources configuration in place, then saves the tag and a flag recording that a
 * language was set.
 */
package com.yixia.mprecord.base;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.yixia.videoeditor.commom.preferences.PreferenceUtils;

import java.util.Locale;

/**
 * 语言切换
 *
 */

public class LanguageHelper {
 /**
  * It must run before views are inflated, as MpRecordBaseActivity.onCreate does, so that layouts
  * resolve their strings in the saved locale.
  */
 public static void applySavedLanguage(Context context) {
           String language = PreferenceUtils.getString("language", "zh-Hans");
           applyLanguage(context, language);
       }

       /**
        * language must not be null, because a switch on a null String throws NullPointerException.
        * Only "zh-Hant" and "en" lead away from simplified Chinese; "zh-Hans" and any other tag,
        * such as "fr", select simplified Chinese.
        */
       public static void applyLanguage(Context context, String language) {
           Resources resources = context.getResources();
           Configuration configuration = resources.getConfiguration();
           DisplayMetrics displayMetrics = resources.getDisplayMetrics();

           switch (language) {
               case "zh-Hant":
                   // On N and above setLocale changes the Configuration object; on every version
                   // updateConfiguration then pushes the change into the Resources.
                   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                       configuration.setLocale(Locale.TRADITIONAL_CHINESE);
                       resources.updateConfiguration(configuration, displayMetrics);
                   } else {
                       configuration.locale = Locale.TRADITIONAL_CHINESE;
                       resources.updateConfiguration(configuration, displayMetrics);
                   }
                   break;
               case "en":
                   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                       configuration.setLocale(Locale.ENGLISH);
                       resources.updateConfiguration(configuration, displayMetrics);
                   } else {
                       configuration.locale = Locale.ENGLISH;
                       resources.updateConfiguration(configuration, displayMetrics);
                   }
                   break;
               case "zh-Hans":
                   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                       configuration.setLocale(Locale.SIMPLIFIED_CHINESE);
                       resources.updateConfiguration(configuration, displayMetrics);
                   } else {
                       configuration.locale = Locale.SIMPLIFIED_CHINESE;
                       resources.updateConfiguration(configuration, displayMetrics);
                   }
                   break;
               // An unknown tag falls back to simplified Chinese but is still saved unchanged
               // below, so it falls back again on every later applySavedLanguage.
               default:
                   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                       configuration.setLocale(Locale.SIMPLIFIED_CHINESE);
                       resources.updateConfiguration(configuration, displayMetrics);
                   } else {
                       configuration.locale = Locale.SIMPLIFIED_CHINESE;
                       resources.updateConfiguration(configuration, displayMetrics);
                   }
                   break;
           }

           // The tag is saved only after the configuration has changed, and "setLanguage" is set
           // true on every call, including the default case.
           PreferenceUtils.putString("language", language);
           PreferenceUtils.putBoolean("setLanguage", true);
       }
}
