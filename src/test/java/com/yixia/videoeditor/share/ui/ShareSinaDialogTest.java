package com.yixia.videoeditor.share.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.google.gson.JsonObject;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.Taps;
import com.yixia.videoeditor.TestVideoApplication;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.ui.FragmentTabsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.StandInServer;
import stubs.server.Store;

/** The Weibo composer (ShareSinaDialog, as a video's share menu opens it): Send posts the text. */
@RunWith(RobolectricTestRunner.class)
public class ShareSinaDialogTest {

    @Test
    public void sendPostsTheTextWithTheLink() throws Exception {
        StandInServer.reset();
        TestVideoApplication.signIn();
        PreferenceUtils.setFirstInstall(false);
        FragmentTabsActivity tabs = Robolectric.buildActivity(FragmentTabsActivity.class).setup().get();
        // the home feed's first video (v3): its menu, then Weibo
        Taps.waitFor(() -> tabs.findViewById(R.id.more_layout) != null);
        Taps.tap(tabs.findViewById(R.id.more_layout));
        Taps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.sina_weibo));
        // Robolectric records the launch but does not run it, so the test pops the recorded intent
        // and builds the composer from it itself.
        Intent composer = shadowOf(tabs).getNextStartedActivity();
        assertEquals(ShareSinaDialog.class.getName(), composer.getComponent().getClassName());
        ShareSinaDialog activity = Robolectric.buildActivity(ShareSinaDialog.class, composer).setup().get();
        Taps.tap(activity.findViewById(R.id.share_sina_send));
        // Sending completes asynchronously, so the test polls until the activity finishes before
        // reading its result code and intent.
        Taps.waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Store store = StandInServer.store();
        synchronized (store) {
            JsonObject post = store.find("weiboPosts", "weiboid", shadowOf(activity).getResultIntent().getStringExtra("weiboid"));
            assertEquals("u1", post.get("suid").getAsString());
            assertEquals("Noodles at midnight http://www.video.example/show/v3.htm", post.get("status").getAsString());
        }
    }
}
