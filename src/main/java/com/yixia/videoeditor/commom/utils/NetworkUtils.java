/*
 * Answers questions about the device's network from two sources. The ConnectivityManager's active
 * NetworkInfo, fetched and null-guarded by getActiveNetworkInfo, serves the connected checks and
 * the type name. The Java NetworkInterface list serves the local IP address. Every method turns a
 * missing context, a missing service or a failure into the no-network answer (false, "none" or "")
 * instead of throwing, and the class holds no state.
 */
package com.yixia.videoeditor.commom.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Network state of the device.
 */
public class NetworkUtils {

	private NetworkUtils() {
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		if (context == null) {
			return null;
		}
		// Any exception from the service lookup is treated as no active network, so callers only
		// ever see null.
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			return cm == null ? null : cm.getActiveNetworkInfo();
		} catch (Exception e) {
			return null;
		}
	}

	/** Whether a network is connected at all. A null context counts as no network. */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/** Whether the connected network is Wi-Fi. */
	public static boolean isWifiAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * The kind of the connected network for logs and reports: "wifi", "2g", "3g", "4g", "mobile"
	 * (a mobile network of another or unknown generation), "other", or "none" when nothing is
	 * connected.
	 */
	public static String getNetworkTypeName(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// Checked before the type, so a network that is not connected reports "none" even when it
		// is Wi-Fi.
		if (info == null || !info.isConnected()) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		// Every non-Wi-Fi, non-mobile type falls into "other".
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return "other";
		}
		// The subtype is read only for mobile networks, which is why the type checks come first;
		// any subtype not listed below gives "mobile".
		switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_GSM:
				return "2g";
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
				return "3g";
			case TelephonyManager.NETWORK_TYPE_LTE:
			// IWLAN is grouped with LTE here.
			case TelephonyManager.NETWORK_TYPE_IWLAN:
				return "4g";
			default:
				return "mobile";
		}
	}

	/**
	 * The first address of the device that is not a loopback address: an IPv4 address when
	 * useIPv4 is true, else an IPv6 address (without its zone suffix). "" when there is none.
	 */
	public static String getIPAddress(boolean useIPv4) {
		try {
			// Interfaces and their addresses are scanned in the order the platform lists them and
			// the first match wins, so with several active interfaces the result depends on that
			// order.
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
				for (InetAddress addr : addrs) {
					if (addr.isLoopbackAddress()) {
						continue;
					}
					String host = addr.getHostAddress();
					boolean isIPv4 = addr instanceof Inet4Address;
					if (useIPv4) {
						if (isIPv4) {
							return host;
						}
					} else if (!isIPv4) {
						// Strips the scope suffix and upper-cases the hex digits, e.g.
						// "fe80::1%wlan0" becomes "FE80::1".
						int zone = host.indexOf('%');
						return zone < 0 ? host.toUpperCase() : host.substring(0, zone).toUpperCase();
					}
				}
			}
		} catch (Exception e) {
			// no address available
		}
		// Also reached when listing fails, e.g. getNetworkInterfaces returning null makes
		// Collections.list throw, which the catch turns into "".
		return "";
	}
}
