package com.yixia.videoeditor.setting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.TestVideoApplication;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.cachevideo.downvideocontroller.AutoDownloadVideoService;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.server.StandInServer;

/** The settings screen: what its rows start and send. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private SettingActivity activity;

    @Before
    public void setUp() {
        StandInServer.reset();
        TestVideoApplication.signIn();
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void autoCacheAndSignOutReachTheirParts() {
        // the Wi-Fi auto-cache switch starts the auto-download service
        ((CheckBox) activity.findViewById(R.id.setting_wifi_auto_download)).setChecked(true);
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(AutoDownloadVideoService.class.getName(), started.getComponent().getClassName());

        // signing out tells the main screen (FragmentTabsActivity listens for the logout broadcast)
        activity.findViewById(R.id.setting_logout).performClick();
        List<String> actions = new ArrayList<String>();
        for (Intent sent : shadowOf(VideoApplication.getInstance()).getBroadcastIntents()) {
            actions.add(sent.getAction());
        }
        assertTrue(actions.toString(), actions.contains("com.yixia.vdieoeditor.broadcast.activity.logout"));
    }
}
