/*
 * Decides whether automatic download is on by reading a comma-separated value from a file in the
 * app cache directory and matching each entry against channel-activity pairs. The first entry
 * found in openValues turns it on, and the first found in closeValues turns it off. Anything else,
 * including a missing file, leaves it on.
 */
package com.yixia.videoeditor.autodownload;

import android.content.Context;
import android.util.Log;

import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;

public class AutoDownloadSwitch {

	/**
	 * 开--》渠道-活动
	 */
	public static String[] openValues = {"59-104", "60-104" };

	/**
	 * 不开--》渠道-活动
	 */
	public static String[] closeValues = {"61-104", "62-104"};

	public static boolean isAutoDownloadOn(Context mContext) {
		if (mContext == null) {
			return true;// 如果是null 就直接开了
		}

		return checkAutoDownload(mContext);
	}

	public static boolean checkAutoDownload(Context activity) {
		String vToCheck = readAutoDownloadValue(activity);
		Log.e("autodl", "----- 下载进程 value = " + vToCheck);

		// Entries are checked in file order, so "61-104,59-104" returns false at the first entry.
		// A missing or empty file reads as an empty string, whose split gives one empty entry that
		// is skipped, so the result is true.
		String[] vs = vToCheck.split(",");

		if (vs != null) {

			for (String v : vs) {

				if (StringUtils.isNotEmpty(v)) {
					try {

						// step 1 match open values
						for (String i : openValues) {
							if (i.equalsIgnoreCase(v)) {
								Log.e("autodl", "下载 进程 open v = " + i);// 59-104
								return true;
							}
						}

						// step 2 match close values
						for (String i : closeValues) {
							if (i.equalsIgnoreCase(v)) {
								Log.e("autodl", "下载 进程 close v = " + i);// 61-104
								return false;
							}
						}

					} catch (Exception ex) {
						Logger2.logStackTrace(ex);
					}
				}
			}
		}

		Log.e("autodl", "下载 进程 匹配不成功    直接打開下載");
		return true;
	}

	public static String readAutoDownloadValue(Context activity) {
		return readCacheFile(activity,"autodownabid");
	}

	/**
	 *读取cache文件内容
	 */
	public static String readCacheFile(Context context, String cacheKey) {
		String content = "";
		try {
			FileInputStream fis = new FileInputStream(new File(context.getCacheDir()+ File.separator + cacheKey));
			byte[] buffer = new byte[fis.available()];
			fis.read(buffer);
			content = new String(buffer, "UTF-8");
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}

}
