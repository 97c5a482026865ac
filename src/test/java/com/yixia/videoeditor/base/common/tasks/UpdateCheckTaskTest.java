package com.yixia.videoeditor.base.common.tasks;

import static com.yixia.videoeditor.Taps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.Taps;
import com.yixia.videoeditor.base.common.AppGlobals;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.po.Version;
import com.yixia.videoeditor.recorder.ui.DownloadApkService;
import com.yixia.videoeditor.setting.ui.SettingActivity;
import com.yixia.videoeditor.ui.FragmentTabsActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.server.StandInServer;
import stubs.server.Store;

/**
 * UpdateCheckTask: ver.json from the stand-in compared with the app's version code (1); the main
 * screen checks silently at start, the settings screen's row with progress and dialog; a newer
 * version's "Update now" downloads the APK (DownloadApkService) and opens the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTaskTest {

    /**
     * A receiver's filter matches on the action string exactly, so this must equal the action the
     * app's update check broadcasts.
     */
    private static final String NEW_VERSION = "com.yixia.videoeditor.broadcast.action.new.version";

    private Activity activity;
    /**
     * Filled by the receiver registered in setUp; the tests read its size and extras after waiting
     * for the check to finish.
     */
    private final List<Intent> broadcasts = new ArrayList<Intent>();

    @Before
    public void setUp() {
        // Restores the seed data, in which the version is 1, so a version raised by an earlier
        // test does not make the check find an update.
        StandInServer.reset();
        // Static state survives between tests in the same process, so a flag set by the "newer
        // version" test would otherwise make the "latest" test fail.
        AppGlobals.shareFlagK = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // FragmentTabsActivity listens for the new-version broadcast
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(NEW_VERSION));
    }

    @Test
    public void aNewerVersionFoundAtStartIsBroadcastFlaggedAndShown() throws Exception {
        Store store = StandInServer.store();
        synchronized (store) {
            JsonObject version = store.object("version");
            version.addProperty("ver", 2);
            version.addProperty("text", "2.0: kites in the feed");
            version.addProperty("location", "http://www.download.example/download/2");
            version.getAsJsonObject("info").addProperty("desc", "Kites in the feed");
        }
        // the main screen's silent check at start: no progress, the broadcast, the "my" tab's red
        // point flag, and the main screen's dialog (the version kept by an earlier start: the first
        // start keeps it and shows nothing)
        PreferenceUtils.putInt("newversioncode", 1);
        // Per the comment above, a first start only keeps the version; marking the install as not
        // first makes this start compare versions and show the dialog.
        PreferenceUtils.setFirstInstall(false);
        Robolectric.buildActivity(FragmentTabsActivity.class).setup();
        // The check runs off the main thread, so the test polls until the dialog has appeared.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        assertTrue(AppGlobals.shareFlagK);
        assertEquals(1, broadcasts.size());
        // The broadcast carries the parsed Version as a serializable extra; its fields must mirror
        // ver, text and location as seeded.
        Version version = (Version) broadcasts.get(0).getSerializableExtra("version");
        assertNotNull(version);
        assertEquals(2, version.ver);
        assertEquals("2.0: kites in the feed", version.text);
        assertEquals("http://www.download.example/download/2", version.location);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Kites in the feed", ((TextView) dialog.findViewById(R.id.new_version_info)).getText().toString());
    }

    @Test
    public void updateNowFromTheSettingsRowDownloadsTheApkAndStartsItsInstall() throws Exception {
        synchronized (StandInServer.store()) {
            // Version 2 against the app's version code 1 makes the settings check find an update.
            StandInServer.store().object("version").addProperty("ver", 2);
            StandInServer.store().object("version").addProperty("text", "2.0: kites in the feed");
        }
        // the system's side of binding: the app's download service, created as the system would
        Application app = RuntimeEnvironment.getApplication();
        // onBind(null) takes the binder from a really created service. Registering it below makes
        // the app's bindService connect to this instance, because nothing plays the system's part
        // in the test.
        IBinder binder = Robolectric.buildService(DownloadApkService.class).create().get().onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadApkService.class), binder);
        // the settings screen's row: the check with its progress, then the new version's dialog
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Taps.tap(settings.findViewById(R.id.setting_check_update));
        // The progress dialog appears first and is also the latest dialog, so the wait also
        // requires the alert_message view, which only the new-version dialog has.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.alert_message) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("2.0: kites in the feed", ((TextView) dialog.findViewById(R.id.alert_message)).getText().toString());
        // Clicking "Update now" starts the download through the bound service; the installer
        // starts only once the APK has been fetched, hence the wait below.
        dialog.findViewById(R.id.alert_positive).performClick();

        waitFor("the install", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // This MIME type is what tells Android to open the file in its package installer.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void theSameVersionIsReportedAsLatest() throws Exception {
        // the check from the settings screen's row (progress shown, not silent), seed version 1
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Taps.tap(settings.findViewById(R.id.setting_check_update));
        // The settings check reports "latest" with a toast, so the test waits for any toast text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        // With the seeded version equal to the app's, the check must neither set the red-point
        // flag nor broadcast.
        assertFalse(AppGlobals.shareFlagK);
        assertTrue(broadcasts.isEmpty());
        assertEquals(activity.getString(R.string.latest_version), ShadowToast.getTextOfLatestToast());
    }
}
