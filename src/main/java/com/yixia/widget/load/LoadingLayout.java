/*
 * Behaves like LoadStateLayout in every way. The nested LoadRetryCallback only adds a type name,
 * and since it extends the shared callback, any implementation of it can go to setRetryCallback.
 */
package com.yixia.widget.load;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Load-state layout of the list screens: the same states and retry behaviour as
 * {@link LoadStateLayout}, with the retry callback also reachable under this name.
 */
public class LoadingLayout extends LoadStateLayout {

	/**
	 * Called when the user taps a retryable state; the same as
	 * {@link com.yixia.widget.load.callback.LoadRetryCallback}.
	 */
	public interface LoadRetryCallback extends com.yixia.widget.load.callback.LoadRetryCallback {
	}

	public LoadingLayout(Context context, ViewGroup root) {
		super(context, root);
	}
}
