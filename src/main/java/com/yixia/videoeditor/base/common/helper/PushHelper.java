/*
 * Reports push registration status to the server through MessageApi for three type codes, running
 * each report on its own AsyncTask off the main thread. Any other type code is ignored.
 * getNotificationManager returns the system notification service.
 */
package com.yixia.videoeditor.base.common.helper;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.api.MessageApi;

/**
 * Push Helper
 */
public class PushHelper {

    private static NotificationManager notificationManager;

    public static void handlePushAction(int mipushType, String regId) {
        switch (mipushType) {
            case 3:
                // Type 3 ignores the regId argument and reads the id from MiPushClient using the
                // application instance.
                final String regId1 = MiPushClient.getRegId(VideoApplication.getInstance());
                // Each call starts a fresh task.
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        return MessageApi.reportDeviceStatus(
                                3,
                                regId1);
                    }
                }.execute();
                break;
            case 14:
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        return MessageApi.reportDeviceStatus(
                                14,
                                regId);
                    }
                }.execute();
                break;
            case 15:
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        return MessageApi.reportDeviceStatus(
                                15,
                                regId);
                    }
                }.execute();
                break;
        }
    }

    /**
     * Returns the cached manager when set; otherwise it fetches one from the context on every call
     * without storing it.
     */
    public static NotificationManager getNotificationManager(Context context) {
        return notificationManager == null
                ? (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)
                : notificationManager;
    }

}
