/*
 * Drives SettingActivity under Robolectric against StandInServer with a signed-in user. It checks
 * that turning on the Wi-Fi auto-cache switch starts AutoDownloadVideoService, which writes each
 * listed video byte for byte into the cache directory, and that the logout row sends the logout
 * broadcast. setUp resets the server and signs in before it builds the screen, so the screen's
 * first requests already carry the user.
 */
package com.yixia.videoeditor.setting.ui;

import static com.yixia.videoeditor.Taps.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.Taps;
import com.yixia.videoeditor.TestVideoApplication;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.cachevideo.downvideocontroller.AutoDownloadVideoService;
import com.yixia.videoeditor.cachevideo.downvideocontroller.VideoDownloadManager;
import com.yixia.videoeditor.videoplay.HomeFeedList;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import stubs.server.StandInServer;
import stubs.server.Store;

/** The settings screen: what its rows start and send. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private SettingActivity activity;

    @Before
    public void setUp() {
        // The reset runs before the sign-in and before the activity is built, so both run against
        // a freshly reset server.
        StandInServer.reset();
        TestVideoApplication.signIn();
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void autoCacheAndSignOutReachTheirParts() throws Exception {
        // the Wi-Fi auto-cache switch starts the auto-download service, which on Wi-Fi, with room
        // (200 MB, blocks of 4 KB), caches the videos the stand-in lists, each file whole
        HomeFeedList.onWifi();
        // 100000 blocks of 4096 bytes is about 409 MB, both free and available, which is more than
        // the 200 MB the download needs.
        ShadowStatFs.registerStats(VideoApplication.getInstance().getBaseDirectory(), 100000, 100000, 100000);
        ((CheckBox) activity.findViewById(R.id.setting_wifi_auto_download)).setChecked(true);
        Intent started = Taps.startedService(activity, AutoDownloadVideoService.class);
        // Robolectric only records a started service and does not run it, so the test builds the
        // service from the recorded intent.
        Robolectric.buildService(AutoDownloadVideoService.class, started).create();
        Store store = StandInServer.store();
        List<JsonObject> videos = new ArrayList<JsonObject>();
        // The video entries are copied while the store's monitor is held, and the slow waits below
        // then run on that copy outside the monitor.
        synchronized (store) {
            for (JsonElement video : store.list("videos")) {
                videos.add(video.getAsJsonObject());
            }
        }
        for (JsonObject video : videos) {
            final byte[] served;
            // Each expected body is read from the same stream address the service fetches, so the
            // comparison needs no fixed bytes.
            try (InputStream in = new URL(video.get("stream").getAsString()).openStream()) {
                served = in.readAllBytes();
            }
            File cached = new File(VideoApplication.getInstance().getVideoCacheDir(), video.get("scid").getAsString() + ".mp4");
            // The cached file grows while it downloads, so the test waits for its full length
            // before it compares the contents.
            waitFor(() -> cached.length() >= served.length);
            assertArrayEquals(served, Files.readAllBytes(cached.toPath()));
        }
        // with the last one cached nothing downloads any more, so the next Wi-Fi change starts a new round
        waitFor(() -> !VideoDownloadManager.isDownloading());
        assertFalse(VideoDownloadManager.isDownloading());

        // signing out tells the main screen (FragmentTabsActivity listens for the logout broadcast)
        activity.findViewById(R.id.setting_logout).performClick();
        List<String> actions = new ArrayList<String>();
        for (Intent sent : shadowOf(VideoApplication.getInstance()).getBroadcastIntents()) {
            actions.add(sent.getAction());
        }
        // The list of actions goes into the failure message so that a failure shows what was
        // broadcast instead.
        assertTrue(actions.toString(), actions.contains("com.yixia.vdieoeditor.broadcast.activity.logout"));
    }
}
