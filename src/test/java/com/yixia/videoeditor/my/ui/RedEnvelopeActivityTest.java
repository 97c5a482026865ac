package com.yixia.videoeditor.my.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.TestVideoApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.server.StandInServer;

/**
 * The red envelope centre (RedEnvelopeActivity, opened without extras): the signed-in user's
 * received red envelopes (the income list) show as rows with their sender, time and money, under
 * the screen's title.
 */
@RunWith(RobolectricTestRunner.class)
public class RedEnvelopeActivityTest {

    @Test
    public void showsTheRedEnvelopesReceived() throws Exception {
        StandInServer.reset();
        TestVideoApplication.signIn();
        RedEnvelopeActivity activity = Robolectric.buildActivity(RedEnvelopeActivity.class).setup().get();

        TextView name = null;
        for (int i = 0; i < 400 && (name == null || !name.isShown()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            name = (TextView) activity.findViewById(R.id.enchashment_name);
        }
        assertTrue("a red envelope row shows", name != null && name.isShown());
        assertEquals("Red envelope", name.getText().toString());
        assertEquals("Ben", ((TextView) activity.findViewById(R.id.enchashment_from_username)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.enchashment_time)).getText().toString().startsWith("2020-09-1"));
        assertTrue(((TextView) activity.findViewById(R.id.enchashment_count)).getText().toString().contains("1.5"));
        assertEquals(activity.getString(R.string.red_envelope_title), ((TextView) activity.findViewById(R.id.titleText)).getText().toString());
    }
}
