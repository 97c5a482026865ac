package com.yixia.videoeditor.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import com.q.util.AppUtils;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.timingtask.BroadCastReceivers.AlarmReceiver;
import com.yixia.videoeditor.ui.FragmentTabsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import stubs.server.StandInServer;
import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class PushSDKServiceTest {

    @Test
    public void theMainScreenSchedulesThePushServiceWhichStartsTheStatisticsWithItsChannel() throws Exception {
        VideoApplication app = VideoApplication.getInstance();
        Robolectric.buildActivity(FragmentTabsActivity.class).setup();

        // the main screen set the daily alarm; when it fires, AlarmReceiver starts the push service
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            if (AlarmReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) alarm = a;
        }
        assertNotNull(alarm);
        shadowOf(am).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !started.getComponent().getClassName().equals(PushSDKService.class.getName()));
        assertNotNull(started);
        Robolectric.buildService(PushSDKService.class, started).create().startCommand(0, 1);

        // it asks qm.php, then starts the statistics, whose session report carries the channel
        String channel = AppUtils.encode(VideoApplication.mUmengChannel);
        Store store = StandInServer.store();
        for (int i = 0; i < 500 && store.findAll("sessions", "channel", channel).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(store.findAll("sessions", "channel", channel).isEmpty());
    }
}
