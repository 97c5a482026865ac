/*
 * Drives LoginPresenter through a fake LoginView against StandInServer and checks both what the
 * screen is told and what the app stores. Each test starts from a reset server and a signed-out
 * app. It builds a fresh ScreenView, calls one presenter method, and then polls with Taps.waitFor
 * until a user or a message reaches the view, because the replies arrive asynchronously. The
 * registration test must keep its calls in order: it reads the image code from the server's store,
 * checks it through requestPhoneCode, sends the SMS with requestRegisterCode, and signs in with
 * the SMS code read back from the store, all before the password sign-in.
 */
package com.yixia.videoeditor.login.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.google.gson.JsonObject;
import com.yixia.videoeditor.Taps;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.commom.UserManager;
import com.yixia.videoeditor.po.POUser;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.server.StandInServer;
import stubs.server.Store;

/**
 * The phone screens as they run through LoginPresenter. Sign-in by phone and password:
 * loginWithPhonePassword checks the input and calls LoginApi.loginByPhone (login.json) with itself as
 * the callback, which stores the user and tells the screen (LoginView). Registration as
 * PhoneRegisterActivity runs it: the image code of ImageCaptchaDialog is checked (LoginApi.checkCaptcha,
 * chk_img_cap.json), the SMS code is asked for (LoginApi.sendSmsCode, sms_captcha.json) and the code
 * typed in signs the new account in (LoginApi.verifySmsCode, sms_auth.json); the password chosen then
 * signs it in again.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

    /**
     * One id serves the image request, the store lookup of its code, and both presenter calls,
     * since the image code is found in the store by this reqid.
     */
    private static final String REQUEST_ID = "captcha-request-1";

    private LoginPresenter presenter;

    @Before
    public void setUp() {
        // The server is reset and the app signed out before each test, so a user stored by an
        // earlier test cannot make isLogin true or change the seeded accounts.
        StandInServer.reset();
        VideoApplication.logout();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // setContext is called as well, so the presenter is bound to this test's new activity even
        // when getInstance returns an instance made earlier.
        presenter = LoginPresenter.getInstance(activity);
        presenter.setContext(activity);
    }

    @Test
    public void theRightPasswordSignsInAndKeepsTheUser() throws Exception {
        ScreenView screen = new ScreenView("13800000001", "kite-ana");
        presenter.loginWithPhonePassword(screen);
        // Either outcome ends the wait, so a refused sign-in stops polling at once and the
        // assertions below report the message instead of timing out.
        Taps.waitFor("the sign-in or a message", () -> screen.user != null || screen.message != null);

        assertEquals(4, screen.loginType);
        assertEquals("u1", screen.user.suid);
        assertEquals("token-u1", screen.user.token);
        // stored the way the app reads the signed-in user, also after a restart (preferences)
        assertTrue(VideoApplication.isLogin());
        assertEquals("token-u1", VideoApplication.getToken());
        // Clearing the in-memory user makes the reads below come from what was persisted, so suid
        // and token still matching shows the sign-in was saved.
        UserManager.getInstance().clearUser();
        assertEquals("u1", VideoApplication.getCurrentSuid());
        assertEquals("token-u1", VideoApplication.getToken());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        ScreenView screen = new ScreenView("13800000002", "kite-ana");
        presenter.loginWithPhonePassword(screen);
        Taps.waitFor("the sign-in or a message", () -> screen.user != null || screen.message != null);

        // The server's own text reaches the view unchanged, and isLogin staying false shows that
        // nothing was stored on the failed attempt.
        assertEquals("wrong phone number or password", screen.message);
        assertNull(screen.user);
        assertFalse(VideoApplication.isLogin());
    }

    @Test
    public void aNewNumberRegistersWithTheSmsCodeAndSignsInWithItsPassword() throws Exception {
        // the image the captcha dialog loads; its code is what the user reads off it
        HttpURLConnection image = (HttpURLConnection) new URL(
                "http://c.videoapp.example/sms_img_cap.json?reqid=" + REQUEST_ID).openConnection();
        // Reading the whole body completes the request before its content type is checked and
        // before the store is searched for the code kept under this reqid.
        try (InputStream in = image.getInputStream()) {
            in.readAllBytes();
        }
        assertEquals("image/png", image.getContentType());
        ScreenView screen = new ScreenView("13900000077", "paper-kite");
        // The code the user would read off the picture is taken from the server's imageCaptchas
        // list by reqid and becomes what getCaptcha returns.
        screen.captcha = storeValue("imageCaptchas", "reqid", REQUEST_ID, "cap");

        presenter.requestPhoneCode(REQUEST_ID, screen);
        // onCodeSent records the code that the presenter passes back after the check. It must
        // equal the typed code, and it is the code requestRegisterCode sends next.
        Taps.waitFor("the image code checked or a message", () -> screen.checkedCaptcha != null || screen.message != null);
        assertEquals(screen.captcha, screen.checkedCaptcha);

        presenter.requestRegisterCode(REQUEST_ID, screen.checkedCaptcha, true, screen);
        Taps.waitFor("the SMS code sent or a message", () -> screen.smsSent || screen.message != null);
        // The view's message doubles as the failure text, so a refused SMS request shows the
        // server's reason.
        assertTrue(screen.message, screen.smsSent);

        // The SMS code stored for this phone replaces the image code in the captcha field, because
        // loginWithPhoneCaptcha reads the code through getCaptcha.
        screen.captcha = storeValue("smsCodes", "phone", screen.phone, "code");
        presenter.loginWithPhoneCaptcha(0, screen);
        Taps.waitFor("the sign-in by SMS code or a message", () -> screen.user != null || screen.message != null);
        assertNotNull(screen.message, screen.user);
        // isFirstLogin being true marks this account as the one created by the SMS sign-in.
        assertTrue(screen.user.isFirstLogin);
        assertEquals(screen.phone, screen.user.phone);
        assertTrue(VideoApplication.isLogin());
        String suid = screen.user.suid;
        assertEquals(suid, VideoApplication.getCurrentSuid());

        // signed out, the number and the password chosen sign the same account in
        VideoApplication.logout();
        // user is cleared because the wait below ends as soon as user is non-null; left set, the
        // wait would pass before the password sign-in answers.
        screen.user = null;
        presenter.loginWithPhonePassword(screen);
        Taps.waitFor("the sign-in by password or a message", () -> screen.user != null || screen.message != null);
        assertNotNull(screen.message, screen.user);
        assertEquals(suid, screen.user.suid);
    }

    /**
     * Returns one field of the first item in a Store list whose field matches the value. The
     * store's monitor is held while reading, and a missing item fails the test with the list and
     * value named.
     */
    private static String storeValue(String list, String field, String value, String wanted) {
        Store store = StandInServer.store();
        synchronized (store) {
            JsonObject item = store.find(list, field, value);
            assertNotNull(list + " has no " + value, item);
            return item.get(wanted).getAsString();
        }
    }

    /** A phone screen as LoginPresenter sees it: typed number, password and code, and what it is told. */
    private static class ScreenView implements LoginView {
        final String phone;
        final String password;
        /**
         * Starts empty rather than null, so getCaptcha always returns a string until the test
         * types the image code and later the SMS code.
         */
        String captcha = "";
        String checkedCaptcha;
        boolean smsSent;
        /**
         * Stays -1 until onLoginSuccess records the type passed to it.
         */
        int loginType = -1;
        POUser user;
        String message;

        ScreenView(String phone, String password) {
            this.phone = phone;
            this.password = password;
        }

        @Override public String getPhoneNumber() { return phone; }
        @Override public String getPassword() { return password; }
        @Override public String getCaptcha() { return captcha; }
        /**
         * Reports type 0 whatever flow is running.
         */
        @Override public int getLoginType() { return 0; }
        @Override public String getInviteCode() { return null; }
        /**
         * Only the code is kept; the request id passed back is dropped.
         */
        @Override public void onCodeSent(String cap, String requestId) { checkedCaptcha = cap; }
        /**
         * This callback is taken as the sign that the SMS code went out, and the registration test
         * waits on it.
         */
        @Override public void onRefreshRequired() { smsSent = true; }
        @Override public void onLoginSuccess(int type, POUser user) { loginType = type; this.user = user; }
        /**
         * All four message routes write the same field, so any of them ends a wait; a toast given
         * as a resource is kept only as its id.
         */
        @Override public void showMessage(String msg) { message = msg; }
        @Override public void showToast(int resId) { message = "toast " + resId; }
        @Override public void showToastText(String toastText) { message = toastText; }
        @Override public void showWarning(String error) { message = error; }
        /**
         * These callbacks record nothing, so no wait in these tests can end on them.
         */
        @Override public void onLoginError(int status) { }
        @Override public void onRegisterSuccess(int type, POUser user) { }
        @Override public void onLogout() { }
        @Override public void onStatusChanged(int status) { }
    }
}
