/*
 * Builds the settings screen in onCreate, where each control applies its choice at once. The
 * auto-download box writes the "setting" preferences and starts or stops downloading. The language
 * group goes through LocaleSwitcher and then recreate. The buttons go through onClick. The
 * language choice is read and written in the app's default preferences ("language", "setLanguage",
 * "languagId"), apart from the auto-download flag's file.
 */
package com.yixia.videoeditor.setting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.base.common.helper.LocaleSwitcher;
import com.yixia.videoeditor.base.common.tasks.UpdateCheckTask;
import com.yixia.videoeditor.cachevideo.downvideocontroller.AutoDownloadVideoService;
import com.yixia.videoeditor.cachevideo.presenter.CacheManager;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.ui.base.BaseActivity;

/**
 * The settings: caching videos automatically on Wi-Fi (the "wifi_auto_download" flag of the
 * "setting" preferences that the auto-download service and the cache screen read), the app's
 * language, checking for a new version (UpdateCheckTask with its progress and dialog), and
 * signing out.
 * <p>
 * Extra "isBind" (optional): true when opened from the operator's free-data link.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /** The preferences file and key of the auto-download flag. */
    public static final String PREFS_SETTING = "setting";
    /**
     * Changing either constant makes the box forget the flag users already saved.
     */
    public static final String KEY_WIFI_AUTO_DOWNLOAD = "wifi_auto_download";

    /**
     * Kept as a field so onClick can hide it after signing out.
     */
    private View logoutView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        CheckBox autoDownload = (CheckBox) findViewById(R.id.setting_wifi_auto_download);
        // The box is restored before its listener is attached, so showing the stored flag does not
        // start or stop downloading.
        autoDownload.setChecked(PreferenceUtils.getBooleanFromPrefs(this, PREFS_SETTING, KEY_WIFI_AUTO_DOWNLOAD));
        autoDownload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtils.putBoolean(SettingActivity.this, PREFS_SETTING, KEY_WIFI_AUTO_DOWNLOAD, isChecked);
                // Turning on starts the service and announces it; turning off only tells
                // CacheManager, with no stopService here.
                if (isChecked) {
                    startService(new Intent(SettingActivity.this, AutoDownloadVideoService.class));
                    CacheManager.sendOpenAutoDownload();
                } else {
                    CacheManager.closeAutoDownload();
                }
            }
        });

        RadioGroup languages = (RadioGroup) findViewById(R.id.setting_language_group);
        // Checked before the listener is set, so showing the current language triggers no switch
        // and no recreate.
        languages.check(checkedLanguageId());
        languages.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String language;
                // Any id other than English or Traditional maps to Simplified Chinese.
                if (checkedId == R.id.setting_selectlanguage_english) {
                    language = "en";
                } else if (checkedId == R.id.setting_selectlanguage_traditional) {
                    language = "zh-Hant";
                } else {
                    language = "zh-Hans";
                }
                // The switch happens only if the language differs from the stored one or
                // "setLanguage" is not yet true; re-picking the applied language does nothing.
                if (!language.equals(PreferenceUtils.getString("language", "zh-Hans"))
                        || !PreferenceUtils.getBoolean("setLanguage", false)) {
                    new LocaleSwitcher(SettingActivity.this).setLanguage(language);
                    // Stored under the key exactly as spelled here.
                    PreferenceUtils.putInt("languagId", checkedId);
                    // The screen is built again in the new language.
                    recreate();
                }
            }
        });

        findViewById(R.id.setting_check_update).setOnClickListener(this);
        logoutView = findViewById(R.id.setting_logout);
        logoutView.setOnClickListener(this);
        logoutView.setVisibility(VideoApplication.isLoggedIn() ? View.VISIBLE : View.GONE);
    }

    /** The language radio button to show checked: the user's choice, else the one from the locale. */
    private int checkedLanguageId() {
        // With nothing stored, "zh-Hans" applies, so Simplified is checked.
        String language = PreferenceUtils.getString("language", "zh-Hans");
        if ("en".equals(language)) {
            return R.id.setting_selectlanguage_english;
        } else if ("zh-Hant".equals(language)) {
            return R.id.setting_selectlanguage_traditional;
        }
        return R.id.setting_selectlanguage_simplified;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.setting_check_update) {
            new UpdateCheckTask(this, true, false).execute();
        } else if (v.getId() == R.id.setting_logout) {
            // The login is ended and its stored info cleared first. The broadcast then lets other
            // screens react, and its action string must match their receivers exactly as spelled.
            VideoApplication.logout();
            VideoApplication.clearLoginInfo();
            sendBroadcast(new Intent("com.yixia.vdieoeditor.broadcast.activity.logout"));
            logoutView.setVisibility(View.GONE);
            finish();
        }
    }
}
