package com.yixia.videoeditor.detail.callback;

/**
 * Callback
 */
public interface ResultCallback {

	/**
	 * Delivers an action code with its data
	 */
	void onResult(int action, String data);
}
