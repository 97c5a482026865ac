package com.yixia.videoeditor.timingtask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.service.PushSDKService;
import com.yixia.videoeditor.timingtask.BroadCastReceivers.AlarmReceiver;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;

@RunWith(RobolectricTestRunner.class)
public class ReminderSchedulerTest {

    @Test
    public void alarmIsSetForTheHourAndItsReceiverStartsThePushService() {
        VideoApplication app = VideoApplication.getInstance();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        ReminderScheduler.scheduleAlarm(app, ReminderScheduler.eveningHour, ReminderScheduler.eveningMinute);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(ReminderScheduler.eveningHour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        long ahead = alarm.triggerAtTime - System.currentTimeMillis();
        assertTrue(ahead > 0 && ahead <= AlarmManager.INTERVAL_DAY);

        ShadowPendingIntent pending = shadowOf(alarm.operation);
        Intent fired = pending.getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());

        new AlarmReceiver().onReceive(app, fired);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PushSDKService.class.getName(), started.getComponent().getClassName());
    }
}
