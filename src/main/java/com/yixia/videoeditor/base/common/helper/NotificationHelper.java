/*
 * Posts the upload success and failure notifications and starts or schedules MessageService. The
 * constructor fills a static NotificationManager on first use, and all instances share it. Success
 * opens FragmentTabsActivity with the media JSON; failure opens DraftActivity. Each notification
 * is cancelled and re-posted under a fixed id (6 or 16), so at most one of each is shown, then the
 * event is reported and stats are flushed. The three schedule methods build the same service
 * PendingIntent (request code 0, FLAG_UPDATE_CURRENT), so a later set replaces an alarm still
 * pending from an earlier one.
 */
package com.yixia.videoeditor.base.common.helper;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.analytics.StatsTracker;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.service.MessageService;
import com.yixia.videoeditor.ui.FragmentTabsActivity;
import com.yixia.videoeditor.ui.helper.EventReporter;
import com.yixia.videoeditor.ui.helper.PushStatReporter;
import com.yixia.videoeditor.ui.upload.DraftActivity;

/**
 * 通知帮助类
 */
public class NotificationHelper {

    /**
     * Used to build intents, load strings and create the builder, so the helper holds it for its
     * lifetime.
     */
    private Context context;

    /**
     * Static, so only the first constructor's context fetches it and every later instance reuses
     * it.
     */
    private static NotificationManager notificationManager;

    public NotificationHelper(Context context) {
        this.context = context;
        if (notificationManager == null) {
            notificationManager = (NotificationManager) this.context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }

    /**
     * Any exception is caught and dropped; a failure at one step skips every step after it,
     * including the stats flush.
     */
    public void showUploadSuccessNotification(String jsonMediaBean) {
        try {
            // 目标Activity
            long when = System.currentTimeMillis();
            Intent intent = new Intent(context, FragmentTabsActivity.class);
            intent.putExtra("action", jsonMediaBean);
            intent.putExtra("type", 12);
            intent.putExtra("message", context.getString(R.string.video_upload_success));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // 设置通知的事件消息
            int request = 6;
            // Request code 6 with FLAG_CANCEL_CURRENT cancels any earlier pending intent with that
            // code, so the notification carries the latest extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 6,
                                                                    intent,
                                                                    PendingIntent.FLAG_CANCEL_CURRENT);
            Notification notification = new Notification(
                    R.drawable.app_icon,
                    context.getString(R.string.video_upload_success),
                    when);
            Notification n = new Notification.Builder(context)
                    .setAutoCancel(true)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(context.getString(R.string.video_upload_success))
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.app_icon)
                    .setWhen(System.currentTimeMillis())
                    .setOngoing(true).getNotification();
            // Assigning flags replaces those set by the builder, including the ongoing flag from
            // setOngoing(true), leaving only auto-cancel, so the notification clears when tapped.
            n.flags = Notification.FLAG_AUTO_CANCEL;
            // Cancelling first removes a previous notification with the same id before the new one
            // is posted.
            notificationManager.cancel(request);
            notificationManager.notify(request, n);

            EventReporter.reportPushUploadComplete(context, "push");

            PushStatReporter.sendStatMessage(context.getString(R.string.video_upload_success));

            StatsTracker.getInstance().flush();
        } catch (Exception e) {
        }
    }

    /**
     * Unlike the success path, exceptions here are logged through Logger2.
     */
    public void showUploadErrorNotification() {
        if (notificationManager != null) {
            try {
                long when = System.currentTimeMillis();
                Intent intent = new Intent(context, DraftActivity.class);
                intent.putExtra("type", 16);
                intent.putExtra("message", context.getString(R.string.video_upload_error));
                // Request code 16 differs from the success path's 6, so the two pending intents do
                // not replace each other.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 16, intent,
                                                                        PendingIntent.FLAG_CANCEL_CURRENT);
                Notification notification = new Notification(R.drawable.app_icon,
                        context.getString(R.string.video_upload_error), when);
                Notification n = new Notification.Builder(context)
                        .setAutoCancel(true)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(context.getString(R.string.video_upload_error))
                        .setContentIntent(pendingIntent).setSmallIcon(R.drawable.app_icon)
                        .setWhen(System.currentTimeMillis()).setOngoing(true).getNotification();
                n.flags = Notification.FLAG_AUTO_CANCEL;
                notificationManager.cancel(16);
                notificationManager.notify(16, n);

                EventReporter.reportPushUploadDone(context, "push");

                PushStatReporter.sendStatMessage(context.getString(R.string.video_upload_error));

                StatsTracker.getInstance().flush();
            } catch (Exception e) {
                Logger2.logStackTrace(e);
            }
        }
    }

    /**
     * Any exception from startService is ignored, so the caller is never told whether the service
     * started.
     */
    public static void startMessageService(Context context) {
        Intent intent = new Intent(context, MessageService.class);
        try {
            context.startService(intent);
        } catch (Exception ignore) {

        }
    }

    public static void scheduleMessageService(Context context) {
        AlarmManager alarm_manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent static_activity_intent = new Intent(context,
                                                   MessageService.class);

        PendingIntent pending_intent_go = PendingIntent
                .getService(context, 0, static_activity_intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

        // The trigger time is the current elapsed time, so the alarm fires at once and wakes the
        // device if it is asleep.
        alarm_manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
                          pending_intent_go);
    }

    public static void scheduleMessageServiceSafely(Context context) {
        AlarmManager alarm_manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent static_activity_intent = new Intent(context,
                                                   MessageService.class);

        PendingIntent pending_intent_go = PendingIntent
                .getService(context, 0, static_activity_intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
        // Despite its name, this is the current time rather than an offset.
        long delay = SystemClock.elapsedRealtime();

        try {
            alarm_manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, delay, pending_intent_go);
        } catch (Exception e) {
        }

    }

    public static void scheduleMessageServiceDelayed(Context context, long intervalMillis) {
        AlarmManager alarm_manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent static_activity_intent = new Intent(context,
                                                   MessageService.class);

        PendingIntent pending_intent_go = PendingIntent
                .getService(context, 0, static_activity_intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

        // Example: intervalMillis 60000 makes the alarm fire one minute after now.
        long delay = SystemClock.elapsedRealtime() + intervalMillis;
        alarm_manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, delay, pending_intent_go);
    }
}
