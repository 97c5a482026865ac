/*
 * Produces a per-install device identifier and keeps it in two places: preferences under kg_uu_id,
 * and a uuid.data file under the public Downloads folder. resolveUuid tries those caches first.
 * Only when both give nothing does it hash, with Md5Utils, the secure android_id, a network
 * hardware address, the model and the manufacturer, and then store the hash in both places.
 * Because the file sits on shared storage, it can restore the identifier after preferences are
 * cleared.
 */
package com.yixia.videoeditor.commom.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.yixia.videoeditor.ProxyApplication;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.plugin.ActivityTracker;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.net.NetworkInterface;
import java.util.Locale;
import java.util.Random;

public class DeviceUuid2 {

	public static String getUuid(Context context) {
		// resolveUuid never reads its flag, so passing true changes nothing.
		return resolveUuid(context, true);
	}

	private static String resolveUuid(Context context,boolean flag) {
		String szImei = readCachedUuid(context);
		if (szImei == null || szImei.length() == 0) {
			// Concatenation order defines the hash input; reordering it changes every newly
			// generated identifier.
			String str = Settings.Secure.getString(
					context.getContentResolver(), "android_id")
					+ getMacAddress(context) + getModel() + getManufacturer();
			str = str.trim();
			// Only if every part trims to nothing is the persisted random 16-character string
			// hashed instead.
			if (str.equals("")) {
				str = generateRandomString(context, 16);
			}
			szImei = Md5Utils.md5(str);
			// saveUuidFile leaves an existing uuid.data untouched, so only the preference is
			// certain to hold this new value.
			saveUuidFile(szImei);
			PreferenceUtils.putString("kg_uu_id", szImei);
		}
		return szImei;
	}

	/**
	 * 获取设备型号
	 */
	private static String getModel() {
		String model = Build.MODEL;
		model = model == null ? "" : model;
		return model;
	}

	/* 获取设备厂商 */
	private static String getManufacturer() {
		String Manufacturer = Build.MANUFACTURER;
		Manufacturer = Manufacturer == null ? "" : Manufacturer;
		return Manufacturer;
	}

	private static String generateRandomString(Context context, int paramInt) {
		// The string is cached under uuid_random, so later fallbacks hash the same text and
		// produce the same identifier.
		String value = PreferenceUtils.getString("uuid_random", null);
		if (value == null) {
			StringBuffer localStringBuffer1 = new StringBuffer(
					"0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
			StringBuffer localStringBuffer2 = new StringBuffer("");
			Random localRandom = new Random();
			int k = localStringBuffer1.length();
			// Each of the paramInt rounds appends one character picked uniformly from the 62
			// digits and letters.
			for (int i = 0;; i++) {
				if (i >= paramInt) {
					value = localStringBuffer2.toString();
					PreferenceUtils.putString("uuid_random", value);
					break;
				}
				int j = localRandom.nextInt(k);
				localStringBuffer2.append(localStringBuffer1.charAt(j));
			}
		}
		return value;
	}

	public static void saveUuidFile(String uuid) {
		// Skips null or empty values, and skips writing when external storage is not mounted.
		if ((uuid == null) || (uuid.equals("")) || (!"mounted".equals(Environment.getExternalStorageState()))) return;
		String str = getUuidDirectory(ProxyApplication.getContext());
		if (!new File(str + "uuid.data").exists())
			writeTextFile(uuid, str, "uuid.data");
	}

	private static String readCachedUuid(Context context) {
		String uuid = PreferenceUtils.getString("kg_uu_id", null);
		// The file is read only when the preference is missing or holds the literal NULL; a value
		// found there is copied back into preferences.
		if (uuid == null || "NULL".equals(uuid)) {
			if ("mounted".equals(Environment.getExternalStorageState())) {
					String str = getUuidDirectory(context);
					File file = new File(str + "uuid.data");
					if (file.exists()) {
						uuid = readTextFile(file);
						PreferenceUtils.putString("kg_uu_id", uuid);
					}
			}
			if ("NULL".equals(uuid))
				uuid = null;
		}
		return uuid;
	}

	private static void writeTextFile(String content, String dirPath,
			String fileName) {
		// Recreates the file and copies the content through a 2048-char buffer; on IOException the
		// partial file is deleted.
		File file = new File(dirPath + fileName);
		BufferedReader bReader = null;
		BufferedWriter bWriter = null;
		try {
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			bReader = new BufferedReader(new StringReader(content));
			bWriter = new BufferedWriter(new FileWriter(file));
			char buf[] = new char[1024 * 2];
			int len;
			while ((len = bReader.read(buf)) != -1) {
				bWriter.write(buf, 0, len);
			}
			bWriter.flush();
		} catch (IOException e) {
			e.printStackTrace();
			if ((file != null) && (file.exists())) {
				file.delete();
			}
		} finally {
			if (bWriter != null) {
				try {
					bWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bReader != null) {
				try {
					bReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static String readTextFile(File file) {
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(file));
			String line;
			StringBuilder ss = new StringBuilder(32);
			// Lines are joined without separators, so a trailing newline never reaches the
			// identifier; IOException yields null.
			while ((line = br.readLine()) != null) {
				ss.append(line);
			}
			return ss.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static String getUuidDirectory(Context context) {
		String dirPath = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DOWNLOADS) + "";
		ActivityTracker.getInstance();
		// The resulting path ends in a slash, so callers append uuid.data directly; missing
		// directories are created below.
		dirPath = dirPath + "/" + (ActivityTracker.getPackageInfo(context).packageName) + "/KGUUID/";
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dirPath;
	}
	
	public static String getMacAddress(Context context) {
		// WifiInfo is fetched first so it can serve as the fallback for the interface lookup.
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo =wm.getConnectionInfo();
		String macAddress = "";
		StringBuffer buf = new StringBuffer();
		try {
			NetworkInterface networkInterface = NetworkInterface.getByName("eth1");
			if (networkInterface == null) {
				networkInterface = NetworkInterface.getByName("wlan0");
			}
			if (networkInterface == null) {
				macAddress = wifiInfo.getMacAddress();
			}else{
				byte[] addr = networkInterface.getHardwareAddress();
				for (byte b : addr) {
					// Each byte becomes two uppercase hex digits and a colon, e.g. 0A:1B: before
					// the last colon is trimmed.
					buf.append(String.format("%02X:", b));
				}
				if (buf.length() > 0) {
					buf.deleteCharAt(buf.length() - 1);
				}
				macAddress = buf.toString();
			}
		} catch (Exception e) {
			macAddress = wifiInfo.getMacAddress();
		}
		// Null or empty becomes empty; anything else is lowercased with the English locale, so
		// 0A:1B gives 0a:1b on any device locale.
		macAddress = TextUtils.isEmpty(macAddress) ? "" : macAddress.toLowerCase(Locale.ENGLISH);
		return macAddress;
	}

}
