package com.yixia.videoeditor.share.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import com.google.gson.JsonObject;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.Taps;
import com.yixia.videoeditor.TestVideoApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.server.StandInServer;
import stubs.server.Store;

/** The Weibo composer (ShareSinaDialog, as a video's share menu opens it): Send posts the text. */
@RunWith(RobolectricTestRunner.class)
public class ShareSinaDialogTest {

    @Test
    public void sendPostsTheTextWithTheLink() throws Exception {
        StandInServer.reset();
        TestVideoApplication.signIn();
        Intent composer = new Intent().putExtra("title", "A cat meets a kite")
                .putExtra("share_end_title", "http://www.video.example/show/v1.htm");
        ShareSinaDialog activity = Robolectric.buildActivity(ShareSinaDialog.class, composer).setup().get();
        Taps.tap(activity.findViewById(R.id.share_sina_send));
        for (int i = 0; i < 400 && !activity.isFinishing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Store store = StandInServer.store();
        synchronized (store) {
            JsonObject post = store.find("weiboPosts", "weiboid", shadowOf(activity).getResultIntent().getStringExtra("weiboid"));
            assertEquals("u1", post.get("suid").getAsString());
            assertEquals("A cat meets a kite http://www.video.example/show/v1.htm", post.get("status").getAsString());
        }
    }
}
