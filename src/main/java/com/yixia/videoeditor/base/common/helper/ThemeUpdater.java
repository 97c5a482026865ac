/*
 * Clears the theme directory once when the stored app version is older than the running one and
 * below 624, then records the running version so the check does not fire again.
 */
package com.yixia.videoeditor.base.common.helper;

import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.utils.FileUtils;

import java.io.File;

/**
 * 更新主题
 */
public class ThemeUpdater {

	/**
	 * 版本升级且旧版本号低于 624 时删除主题目录，并记录当前版本
	 */
	public static void updateThemeIfNeeded() {
		final String TAG = "THEME_VERSION";
		final String KEY = "theme_current_version";
		// The stored version defaults to 0, so on a first run with any positive versionCode the
		// directory is deleted if present.
		int versionCode = PreferenceUtils.getInt(VideoApplication.getApp(), TAG, KEY, 0);
		File updateDir = VideoApplication.getApp().getThemeDir();
		try {
			int version = VideoApplication.getApp().versionCode;
			// Requires a newer versionCode than the stored (old) one, and the old one below 624.
			if (versionCode < version && versionCode < 624) {
				if (updateDir.exists()) {
					try {
						// A failed delete is ignored and the new version is still recorded.
						FileUtils.deleteFile(updateDir);

					} catch (Exception e) {
					}
				}
				// Written only inside the branch. Once the recorded version reaches 624 or more,
				// the directory is never cleared again.
				PreferenceUtils.putInt(VideoApplication.getApp(), TAG, KEY, VideoApplication.getApp().versionCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
