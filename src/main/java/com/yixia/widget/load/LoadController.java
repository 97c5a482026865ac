/*
 * Adds nothing to LoadStateLayout but its own name for the retry callback; construction places the
 * layout beside the root's list, or over the whole root, exactly as the parent does.
 */
package com.yixia.widget.load;

import android.content.Context;
import android.view.ViewGroup;

/**
 * The load-state view of a screen that is not a list fragment (it builds the view itself and
 * switches states by hand): the same states and retry behaviour as {@link LoadStateLayout}.
 */
public class LoadController extends LoadStateLayout {

	/**
	 * Called when the user taps a retryable state; the same as
	 * {@link com.yixia.widget.load.callback.LoadRetryCallback}.
	 */
	public interface LoadRetryCallback extends com.yixia.widget.load.callback.LoadRetryCallback {
	}

	public LoadController(Context context, ViewGroup root) {
		super(context, root);
	}
}
