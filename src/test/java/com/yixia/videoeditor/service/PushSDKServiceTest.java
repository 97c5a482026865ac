package com.yixia.videoeditor.service;

import static com.yixia.videoeditor.Taps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import com.q.util.AppUtils;
import com.yixia.videoeditor.Taps;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.timingtask.BroadCastReceivers.AlarmReceiver;
import com.yixia.videoeditor.timingtask.ReminderScheduler;
import com.yixia.videoeditor.ui.FragmentTabsActivity;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import stubs.server.Call;
import stubs.server.StandInServer;
import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class PushSDKServiceTest {

    @Test
    public void theMainScreenSchedulesThePushServiceWhichStartsTheStatisticsWithItsChannel() throws Exception {
        VideoApplication app = VideoApplication.getInstance();
        Robolectric.buildActivity(FragmentTabsActivity.class).setup();

        // the main screen set the daily alarm at its hour, within a day; when it fires, AlarmReceiver
        // starts the push service
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = pushAlarm(am);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(ReminderScheduler.randomHour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(ReminderScheduler.randomMinute, at.get(Calendar.MINUTE));
        long ahead = alarm.triggerAtTime - System.currentTimeMillis();
        assertTrue(ahead > 0 && ahead <= AlarmManager.INTERVAL_DAY);
        shadowOf(am).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = Taps.startedService(app, PushSDKService.class);
        // the fired alarm is replaced by the next one (at the same hour; the clock here stands still)
        assertEquals(alarm.triggerAtTime, pushAlarm(am).triggerAtTime);
        Robolectric.buildService(PushSDKService.class, started).create().startCommand(0, 1);

        // it asks qm.php, then starts the statistics, whose session report carries the channel
        String channel = AppUtils.encode(VideoApplication.mUmengChannel);
        Store store = StandInServer.store();
        waitFor(() -> !store.findAll("sessions", "channel", channel).isEmpty());
        assertFalse(store.findAll("sessions", "channel", channel).isEmpty());
    }

    @Test
    public void aStartAfterAFailedChannelRequestAsksAgain() throws Exception {
        PushSDKService service = Robolectric.buildService(PushSDKService.class).create().get();
        StandInServer.clearRequests();
        StandInServer.failNext("sdk.pushhost.example", "/qm.php", 500);
        service.onStart(null, 1);
        // each later start (the daily alarm's) asks again once the failed request has ended
        waitFor(() -> {
            service.onStart(null, 2);
            return channelRequests() >= 2;
        });
        assertEquals(2, channelRequests());
    }

    private static int channelRequests() {
        int n = 0;
        for (Call c : StandInServer.requests()) {
            if (c.path.equals("/qm.php")) n++;
        }
        return n;
    }

    /** The last scheduled alarm for AlarmReceiver; fails when there is none. */
    private static ShadowAlarmManager.ScheduledAlarm pushAlarm(AlarmManager am) {
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            if (AlarmReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) alarm = a;
        }
        assertNotNull(alarm);
        return alarm;
    }
}
