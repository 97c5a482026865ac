/*
 * Holds, per download key, the listeners waiting on that download, so several callers of one
 * resource share one request. Listeners are appended with addListener, and all of a key's
 * listeners are told once when the result arrives, after which the key is dropped.
 */
package com.yixia.sdk.download;

import com.yixia.sdk.download.DownloadHandler.DownloadError;
import com.yixia.sdk.download.DownloadHandler.DownloadSuccess;
import com.yixia.sdk.download.MaterialDownloader.DownloadListener2;
import com.yixia.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("serial")
public class DownloadCallbacks extends HashMap<String, ArrayList<DownloadListener2>> {

	void dispatchError(String key, DownloadError error) {
		if (containsKey(key)) {
			// super.remove detaches the list before the loop, so each listener is notified only
			// once and a later addListener for this key starts a new list.
			for (DownloadListener2 listener : super.remove(key)) {
				listener.onDownloadFailed(error);
			}
		}
	}

	void dispatchSuccess(String key, DownloadSuccess success) {
		if (containsKey(key)) {
			for (DownloadListener2 listener : super.remove(key)) {
				listener.onDownloadSucceeded(success);
			}
		}
	}

	public boolean addListener(String key, DownloadListener2 listener) {
		ArrayList<DownloadListener2> listeners = null;
		// super.containsKey is used so that a key holding an empty list reuses that list instead
		// of replacing it.
		if (super.containsKey(key)) {
			listeners = super.get(key);
		}

		if (listeners == null) {
			listeners = new ArrayList<DownloadListener2>();
			super.put(key, listeners);
		}

		return listeners.add(listener);
	}

	@Override
	public boolean containsKey(Object key) {
		// A key whose list is present but reported empty by Util.isEmpty counts as absent, which
		// makes download start a new request for it.
		return super.containsKey(key) && !Util.isEmpty(get(key));
	}

}
