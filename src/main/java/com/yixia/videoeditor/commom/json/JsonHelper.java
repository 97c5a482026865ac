/*
 * Lazily creates a single holder of the Gson built by GsonUtils and hands it to the whole app.
 */
package com.yixia.videoeditor.commom.json;

import com.google.gson.Gson;

/**
 * One shared Gson for the app, configured as {@link GsonUtils#getGson()} (dates as epoch
 * milliseconds).
 */
public class JsonHelper {

	private static volatile JsonHelper instance;

	private final Gson gson;

	private JsonHelper() {
		gson = GsonUtils.getGson();
	}

	/**
	 * Double-checked locking: the volatile field lets later callers skip the lock once the
	 * instance exists.
	 */
	public static JsonHelper getInstance() {
		if (instance == null) {
			synchronized (JsonHelper.class) {
				if (instance == null) {
					instance = new JsonHelper();
				}
			}
		}
		return instance;
	}

	public Gson getGson() {
		return gson;
	}
}
