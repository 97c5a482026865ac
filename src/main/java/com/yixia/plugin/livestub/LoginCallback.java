/*
 * Single callback the live plug-in calls once a sign-in attempt ends, successful or not.
 */
package com.yixia.plugin.livestub;

/**
 * Result of a sign-in into the live plug-in (FakeYZBLoader.goYZBLogin): whether it worked, the
 * message to show, and the plug-in's own result object (handed on unchanged).
 */
public interface LoginCallback {
    void onFinish(boolean success, String msg, Object object);
}
