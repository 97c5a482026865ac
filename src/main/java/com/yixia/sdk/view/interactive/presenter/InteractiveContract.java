/*
 * Presenter contract that adds nothing beyond InteractiveSource.
 */
package com.yixia.sdk.view.interactive.presenter;

import com.yixia.sdk.view.interactive.callback.InteractiveSource;

public interface InteractiveContract extends InteractiveSource {

}
