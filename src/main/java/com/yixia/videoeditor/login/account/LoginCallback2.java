/*
 * Declares one callback that reports success or failure with a message.
 */
package com.yixia.videoeditor.login.account;

public interface LoginCallback2 {

    void onResult(boolean success, String message);
}
