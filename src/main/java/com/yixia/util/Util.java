package com.yixia.util;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;

import org.json.JSONObject;

import java.util.Collection;
import java.util.Map;

/**
 * Small helpers of the ad SDK.
 */
public class Util {

	private Util() {
	}

	/** Whether the collection is null or has no elements. */
	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	/**
	 * The map as JSON object text. Values that are JSON values already (JSONObject, JSONArray,
	 * strings, numbers, booleans) go in as they are, collections, arrays and maps become JSON
	 * arrays and objects, null becomes JSON null, and other objects their text.
	 */
	public static String map2Json(Map<String, ?> map) {
		JSONObject json = new JSONObject();
		if (map != null) {
			for (Map.Entry<String, ?> entry : map.entrySet()) {
				if (entry.getKey() == null) {
					continue;
				}
				try {
					Object value = entry.getValue();
					Object wrapped = value == null ? JSONObject.NULL : JSONObject.wrap(value);
					json.put(entry.getKey(), wrapped != null ? wrapped : String.valueOf(value));
				} catch (Exception e) {
					Logger.e("map2Json", e);
				}
			}
		}
		return json.toString();
	}

	/**
	 * The User-Agent of the system WebView, so the SDK's requests look like the ad pages it shows;
	 * the system http.agent when the WebView cannot tell, else "".
	 */
	public static String getWebUserAgent(Context context) {
		String agent = null;
		try {
			if (Build.VERSION.SDK_INT >= 17) {
				agent = WebSettings.getDefaultUserAgent(context);
			}
		} catch (Throwable e) {
			Logger.e("getWebUserAgent", e);
		}
		if (agent == null || agent.length() == 0) {
			agent = System.getProperty("http.agent");
		}
		return agent == null ? "" : agent;
	}
}
