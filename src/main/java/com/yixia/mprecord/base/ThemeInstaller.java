/*
 * Unpacks the bundled theme archives into a theme directory, one root folder per entry. A root is
 * reinstalled when the version bundled in resources is newer than the version saved in preferences
 * for that root, or when its folder is missing or empty.
 */
package com.yixia.mprecord.base;

import android.content.Context;

import com.yixia.mprecord.R;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.AssetCopier;
import com.yixia.videoeditor.commom.utils.FileUtils;
import com.yixia.videoeditor.commom.utils.ZipUtils;

import java.io.File;

public class ThemeInstaller {

    /**
     * 安装模板
     */
    public static File installThemes(Context ctx,File themeDir) {

        // Returns null on every path, including success, so callers cannot use the result to
        // detect failure.
        if (ctx == null) {
            return null;
        }
        if (!themeDir.exists()) {
            if (!themeDir.mkdirs()) {
                return null;
            }
        }
        // These names run parallel to the mprecord_theme_version array: the version for
        // rootDirs[i] is rootVersions[i], so the array needs at least as many entries.
        String[] rootDirs = {"Common","Filter"};
        int[] rootVersions = ctx.getResources().getIntArray(R.array.mprecord_theme_version);

        int rootCount = rootDirs.length;
        for (int i = 0; i < rootCount; i++) {
            String rootName = rootDirs[i];
            File rootDir = new File(themeDir, rootName);
            if (rootDir.exists()) {
                // A plain file occupying a root's name is left alone and that root is skipped.
                if (rootDir.isFile()) {
                    continue;
                }

                // Bundled version 3 against a saved 2 deletes the folder and reinstalls it. A
                // saved 3 keeps a non-empty folder, while an empty folder falls through and is
                // reinstalled.
                if (rootVersions[i] > PreferenceUtils.getInt("theme_current_version_" + rootName, 0)) {
                    // 素材有更新
                    FileUtils.deleteDirectory(rootDir);
                } else if (rootDir.isDirectory() && rootDir.list() != null && rootDir.list().length > 0) {
                    continue;
                }
            }

            if (rootName.endsWith(".png")) {
                AssetCopier.copyAssetToFile(ctx, rootName, rootDir.getAbsolutePath());
            } else {
                File zipFile = new File(themeDir, rootName + ".zip");
                // The archive "<root>.zip" is copied out of assets into themeDir and unpacked into
                // themeDir itself. Nothing is installed if the copy fails.
                if (AssetCopier.copyAssetToFile(ctx, zipFile.getName(), zipFile.getAbsolutePath())) {
                    try {
                        ZipUtils.unzip(zipFile.getAbsolutePath(), themeDir.getAbsolutePath());
                        FileUtils.deleteFile(zipFile);
                        // The version is saved only after unzip succeeds, so a failed extraction
                        // is retried on the next run.
                        PreferenceUtils.putInt("theme_current_version_" + rootName, rootVersions[i]);
                    } catch (Exception e) {
                        Logger2.errorTagged("theme_dev", "预处理失败>>>" + e.getMessage());
                    }
                }
            }
        }
        return null;
    }
}
