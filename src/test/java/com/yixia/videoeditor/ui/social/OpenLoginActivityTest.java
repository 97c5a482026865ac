/*
 * Checks OpenLoginActivity as the target of another app's sign-in request. The first test logs out
 * and builds the screen with the asking app's id, secret, package and activity name as extras. It
 * waits out the server check, signs in by phone and password, and reads the broadcast the screen
 * sends back. answer() scans every broadcast the application has sent for the login action. The
 * second test only checks that an intent without extras leaves the screen open.
 */
package com.yixia.videoeditor.ui.social;

import static com.yixia.videoeditor.Taps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.Taps;
import com.yixia.videoeditor.VideoApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.StandInServer;

/**
 * Another app (one the server lets sign in through this app, seed "openApps") opens OpenLoginActivity
 * with its extras; the user signs in there by phone and the screen answers the app with the user's
 * live-app account.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenLoginActivityTest {

    /** The answer broadcast to the asking app, or null. */
    private static Intent answer() {
        // Robolectric records broadcasts instead of delivering them to another app, so the answer
        // is found among the application's sent broadcasts. The first one with the login action
        // wins.
        for (Intent sent : shadowOf(VideoApplication.getInstance()).getBroadcastIntents()) {
            if ("com.yixia.live.activity.Login".equals(sent.getAction())) {
                return sent;
            }
        }
        return null;
    }

    @Test
    public void aSignInAskedForByAnotherAppIsAnsweredWithTheUsersLiveAccount() throws Exception {
        StandInServer.reset();
        VideoApplication.logout();
        Intent ask = new Intent().putExtra("appID", "live-app").putExtra("appSecret", "live-secret")
                .putExtra("package", "com.example.liveapp").putExtra("activityname", "com.example.liveapp.Main");
        OpenLoginActivity screen = Robolectric.buildActivity(OpenLoginActivity.class, ask).setup().get();
        // the server's check of the asking app runs under a progress dialog
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        ((EditText) screen.findViewById(R.id.phone_textview)).setText("13800000001");
        ((EditText) screen.findViewById(R.id.password_textview)).setText("kite-ana");
        Taps.tap(screen.findViewById(R.id.login_button));
        waitFor(() -> answer() != null);

        Intent answer = answer();
        assertNotNull(answer);
        // The answer is addressed only to the package named in the request. It carries the
        // account's mid and nickname plus a non-empty sign.
        assertEquals("com.example.liveapp", answer.getPackage());
        assertEquals("mid-u1", answer.getStringExtra("mid"));
        assertEquals("Ana", answer.getStringExtra("nickname"));
        assertFalse(answer.getStringExtra("sign").isEmpty());
    }

    @Test
    public void openedWithoutExtrasTheScreenStaysOpen() {
        OpenLoginActivity screen = Robolectric.buildActivity(OpenLoginActivity.class, new Intent()).setup().get();
        assertFalse(screen.isFinishing());
    }
}
