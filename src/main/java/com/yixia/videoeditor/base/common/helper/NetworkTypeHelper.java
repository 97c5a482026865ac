/*
 * Classifies the active connection into a small integer code and keeps the last two distinct codes
 * in AppGlobals: requestCodeM is the current code and requestCodeN the one before it. Wi-Fi maps
 * to 5, mobile subtypes map to 2, 3 or 4, and anything else to 0.
 */
package com.yixia.videoeditor.base.common.helper;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.yixia.videoeditor.base.common.AppGlobals;

/**
 * 网络类型帮助类
 */
public class NetworkTypeHelper {

	public Activity activity;

	public NetworkTypeHelper(Activity activity) {
		this.activity = activity;
	}

	public void setNetworkType(Context mContext, int pNetworkType) {
		// Shifts only on a change. Example: with M=5, setting 4 gives N=5 and M=4; setting 4 again
		// leaves both untouched.
		if (pNetworkType != AppGlobals.requestCodeM) {
			AppGlobals.requestCodeN = AppGlobals.requestCodeM;
			AppGlobals.requestCodeM = pNetworkType;
		}
	}
	
	public void setNetworkTypeCode(int pNetworkType) {
		if (pNetworkType != AppGlobals.requestCodeM) {
			AppGlobals.requestCodeN = AppGlobals.requestCodeM;
			AppGlobals.requestCodeM = pNetworkType;
		}
	}

	/**
	 * 获取当前网络状态
	 * 
	 * @param context
	 * @return 5 为 WIFI，移动网络按子类型映射
	 */
	public static int getNetworkType(Context context) {
		if (context != null) {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager != null) {
				NetworkInfo info = manager.getActiveNetworkInfo();
				if (info != null) {
					// Connection types other than Wi-Fi and mobile leave the switch and end at the
					// final return, which gives 0.
					switch (info.getType()) {
					case ConnectivityManager.TYPE_WIFI:
						return 5;
					case ConnectivityManager.TYPE_MOBILE:
						return mapNetworkSubtype(info.getSubtype());
					}
				}
			}
		}
		return mapNetworkSubtype(0);
	}

	/**
	 * Any subtype outside the listed groups, including 0, maps to 0.
	 */
	public static int mapNetworkSubtype(int subtype) {
		int type = 0;
		switch (subtype) {
		case 1:
		case 2:
		case 4:
		case 7:
		case 11:
			type = 2;
			break;
		case 3:
		case 5:
		case 6:
		case 8:
		case 9:
		case 10:
		case 12:
		case 14:
		case 15:
			type = 3;
			break;
		case 13:
			type = 4;
			break;
		default:
			type = 0;
		}

		return type;
	}

}
