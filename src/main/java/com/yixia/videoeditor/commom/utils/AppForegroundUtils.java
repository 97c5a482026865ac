/*
 * Storage helpers and a check for whether this app is in the foreground. On API 21 and above the
 * check goes to ActivityCallbacks. Older versions compare the top running task's package with the
 * app's own package.
 */
package com.yixia.videoeditor.commom.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.yixia.videoeditor.ProxyApplication;
import com.yixia.videoeditor.commom.log.Logger2;

import java.util.List;

public class AppForegroundUtils {
	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static int getAvailableStorageMb() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Free space is available blocks times block size, in MB. For example, 1,000,000 blocks of
		// 4096 bytes is 3906.25, which is truncated to 3906.
		double sdAvailSize = (double) stat.getAvailableBlocks() * (double) stat.getBlockSize() / 1024 / 1024;

		return (int) sdAvailSize;// return unit is (MB)
	}

	// 获取前台活跃的包名
	private static String[] getTopPackageNames(ActivityManager am) {
		String[] packageNames = null;

		try {
			// Only the top task is asked for. Any exception, such as an empty list, leaves the
			// result null, which the caller treats as not foreground.
			List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
			packageNames = new String[]{taskInfo.get(0).topActivity.getPackageName()};
		} catch (Exception ignore) {
		}

		return packageNames;
	}

	// 前台是否活跃
	public static boolean isAppForeground(Context context) {
		boolean result = false;

		if (Build.VERSION.SDK_INT >= 21) {
			result = ActivityCallbacks.isForeground();
		} else {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			String packageNames[] = getTopPackageNames(am);
			if (packageNames != null && packageNames.length > 0) {
				for (String package_name : packageNames) {
					Logger2.error("DeliverStatistics activePackage:" + package_name);
					// Compares against the package name the application object reports for itself.
					if (ProxyApplication.getInstance().appInfo.packageName.equals(package_name)) {
						result = true;
						break;
					}
				}
			}
		}

		Logger2.error("DeliverStatistics is foreground:" + result);
		return result;

	}
}
