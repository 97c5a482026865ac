/*
 * Has one method, which LoadStateLayout's click listener invokes for a failure state.
 */
package com.yixia.widget.load.callback;

/**
 * Called when the user taps a retryable state (empty, error or no network) of a
 * {@link com.yixia.widget.load.LoadStateLayout}.
 */
public interface LoadRetryCallback {
	void onRetry();
}
