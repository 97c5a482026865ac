/*
 * Taps real views of LoginActivity and PhoneRegisterActivity under Robolectric and checks where
 * each tap leads. Server state is reset and the user signed out before each test, so both screens
 * open signed out.
 */
package com.yixia.videoeditor.login.newui;

import static com.yixia.videoeditor.Taps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.Taps;
import com.yixia.videoeditor.VideoApplication;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.server.StandInServer;

/** The sign-in dialog (LoginActivity) and the picture-code dialog of the phone registration, tapped. */
@RunWith(RobolectricTestRunner.class)
public class SignInDialogTest {

    @Before
    public void setUp() {
        StandInServer.reset();
        VideoApplication.logout();
    }

    @Test
    public void thePhoneSignInButtonOpensThePhoneSignIn() {
        // setup takes the activity through create, start and resume, so its buttons are laid out
        // and can take a tap.
        LoginActivity dialog = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Taps.tap(dialog.findViewById(R.id.login_phone_button));
        // Robolectric records the started intent instead of launching it, so the next started
        // activity's component names where the tap leads.
        assertEquals(PhoneLoginActivity.class.getName(),
                shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The picture's code is typed and Next is tapped: the server checks it. (The picture itself
     * does not load on the host yet, so the code typed is a wrong one, which the server refuses.)
     */
    @Test
    public void nextSendsThePictureCodeToTheServersCheck() throws Exception {
        PhoneRegisterActivity register = Robolectric.buildActivity(PhoneRegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.phone_number)).setText("13900000077");
        Taps.tap(register.findViewById(R.id.send_captcha));
        // Tapping send_captcha with a phone typed in opens the picture-code dialog, which is
        // picked up here as the latest dialog shown.
        Dialog captcha = ShadowDialog.getLatestDialog();
        assertTrue(captcha.isShowing());
        ((EditText) captcha.findViewById(R.id.imageCodeText)).setText("0000");
        Taps.tap(captcha.findViewById(R.id.next_step));
        // The check answers asynchronously, so the test polls for the toast before asserting; the
        // dialog staying open shows that a refused code does not move on.
        waitFor(() -> "wrong image code".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("wrong image code", ShadowToast.getTextOfLatestToast());
        assertTrue(captcha.isShowing());
    }
}
