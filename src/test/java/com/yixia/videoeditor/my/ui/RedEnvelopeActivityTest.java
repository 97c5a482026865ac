/*
 * Drives the main screen through one reminder poll so its red envelope tip shows, then taps the
 * tip. It checks that the screen this starts lists the seeded income row and shows its title. A
 * second poll must then hide the tip. The same service intent is replayed for both polls, and the
 * main looper is drained after each so the poll's result reaches the tip view.
 */
package com.yixia.videoeditor.my.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.Taps;
import com.yixia.videoeditor.TestVideoApplication;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.service.MessageService;
import com.yixia.videoeditor.ui.FragmentTabsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.server.StandInServer;

/**
 * The red envelope centre (RedEnvelopeActivity), opened from the main screen's tip that shows
 * when the reminder counts tell of a red envelope: the signed-in user's received red envelopes
 * (the income list) show as rows with their sender, time and money, under the screen's title;
 * once listed, the tip no longer shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RedEnvelopeActivityTest {

    @Test
    public void showsTheRedEnvelopesReceived() throws Exception {
        // Reset first so no data left by an earlier test is seen by this one.
        StandInServer.reset();
        TestVideoApplication.signIn();
        PreferenceUtils.setFirstInstall(false);
        FragmentTabsActivity tabs = Robolectric.buildActivity(FragmentTabsActivity.class).setup().get();
        // the reminder counts the main screen asks for (MessageService), fetched as it fetches them
        Intent started = Taps.startedService(tabs, MessageService.class);
        // Robolectric does not run the requested IntentService, so handleIntent does its work on
        // this thread with the intent the main screen asked for.
        Robolectric.buildIntentService(MessageService.class, started).handleIntent();
        // Idling the main looper delivers what the service posted back, so the tip's visibility
        // now reflects the poll.
        shadowOf(Looper.getMainLooper()).idle();
        View tip = tabs.findViewById(R.id.ll_red_tips);
        assertEquals(View.VISIBLE, tip.getVisibility());
        Taps.tap(tip);
        // The tap only records the start; the intent is pulled from the shadow and used below to
        // build the activity for real.
        Intent opened = shadowOf(tabs).getNextStartedActivity();
        assertEquals(RedEnvelopeActivity.class.getName(), opened.getComponent().getClassName());
        RedEnvelopeActivity activity = Robolectric.buildActivity(RedEnvelopeActivity.class, opened).setup().get();

        // Rows appear only after the list loads, and findViewById returns null until the first row
        // is inflated, so the wait checks both that the view exists and that it is shown.
        Taps.waitFor("a red envelope row", () -> activity.findViewById(R.id.enchashment_name) != null
                && activity.findViewById(R.id.enchashment_name).isShown());
        TextView name = (TextView) activity.findViewById(R.id.enchashment_name);
        assertEquals("Red envelope", name.getText().toString());
        assertEquals("Ben", ((TextView) activity.findViewById(R.id.enchashment_from_username)).getText().toString());
        // Only a prefix of the time text is compared, so any later digits of the shown time pass.
        assertTrue(((TextView) activity.findViewById(R.id.enchashment_time)).getText().toString().startsWith("2020-09-1"));
        // contains rather than equals, so text around the amount, such as a unit, does not matter.
        assertTrue(((TextView) activity.findViewById(R.id.enchashment_count)).getText().toString().contains("1.5"));
        assertEquals(activity.getString(R.string.red_envelope_title), ((TextView) activity.findViewById(R.id.titleText)).getText().toString());

        // once listed the red envelope is seen: the next reminder poll shows no tip
        Robolectric.buildIntentService(MessageService.class, started).handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        // The same tip view is checked and the main screen is not rebuilt, so only the second poll
        // can have hidden it.
        assertEquals(View.GONE, tip.getVisibility());
    }
}
