package com.yixia.videoeditor.login.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import com.google.gson.JsonObject;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.po.POUser;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.server.Store;
import stubs.server.StandInServer;

/**
 * Registration with a phone number as PhoneRegisterActivity runs it through LoginPresenter: the
 * image code of ImageCaptchaDialog is checked (LoginApi.checkCaptcha, chk_img_cap.json), the SMS
 * code is asked for (LoginApi.sendSmsCode, sms_captcha.json) and the code typed in signs the new
 * account in (LoginApi.verifySmsCode, sms_auth.json); the password chosen then signs it in again.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsRegisterTest {

    private static final String PHONE = "13900000077";
    private static final String REQUEST_ID = "captcha-request-1";

    private LoginPresenter presenter;

    @Before
    public void setUp() {
        StandInServer.reset();
        VideoApplication.logout();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        presenter = LoginPresenter.getInstance(activity);
        presenter.setContext(activity);
    }

    @Test
    public void aNewNumberRegistersWithTheSmsCodeAndSignsInWithItsPassword() throws Exception {
        // the image the captcha dialog loads; its code is what the user reads off it
        HttpURLConnection image = (HttpURLConnection) new URL(
                "http://c.videoapp.example/sms_img_cap.json?reqid=" + REQUEST_ID).openConnection();
        try (InputStream in = image.getInputStream()) {
            in.readAllBytes();
        }
        assertEquals("image/png", image.getContentType());
        RegisterView screen = new RegisterView();
        screen.captcha = storeValue("imageCaptchas", "reqid", REQUEST_ID, "cap");

        presenter.requestPhoneCode(REQUEST_ID, screen);
        screen.await(() -> screen.checkedCaptcha != null);
        assertEquals(screen.captcha, screen.checkedCaptcha);

        presenter.requestRegisterCode(REQUEST_ID, screen.checkedCaptcha, true, screen);
        screen.await(() -> screen.smsSent);
        assertTrue(screen.message, screen.smsSent);

        screen.captcha = storeValue("smsCodes", "phone", PHONE, "code");
        presenter.loginWithPhoneCaptcha(0, screen);
        screen.await(() -> screen.user != null);
        assertNotNull(screen.message, screen.user);
        assertTrue(screen.user.isFirstLogin);
        assertEquals(PHONE, screen.user.phone);
        assertTrue(VideoApplication.isLogin());
        String suid = screen.user.suid;
        assertEquals(suid, VideoApplication.getCurrentSuid());

        // signed out, the number and the password chosen sign the same account in
        VideoApplication.logout();
        screen.user = null;
        presenter.loginWithPhonePassword(screen);
        screen.await(() -> screen.user != null);
        assertNotNull(screen.message, screen.user);
        assertEquals(suid, screen.user.suid);
    }

    private static String storeValue(String list, String field, String value, String wanted) {
        Store store = StandInServer.store();
        synchronized (store) {
            JsonObject item = store.find(list, field, value);
            assertNotNull(list + " has no " + value, item);
            return item.get(wanted).getAsString();
        }
    }

    private interface Condition {
        boolean met();
    }

    /** The registration screen as LoginPresenter sees it: typed number, code, password. */
    private static class RegisterView implements LoginView {
        String captcha = "";
        String checkedCaptcha;
        boolean smsSent;
        POUser user;
        String message;

        void await(Condition condition) throws InterruptedException {
            for (int i = 0; i < 200 && !condition.met() && message == null; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }

        @Override public String getPhoneNumber() { return PHONE; }
        @Override public String getPassword() { return "paper-kite"; }
        @Override public String getCaptcha() { return captcha; }
        @Override public int getLoginType() { return 0; }
        @Override public String getInviteCode() { return null; }
        @Override public void onCodeSent(String cap, String requestId) { checkedCaptcha = cap; }
        @Override public void onRefreshRequired() { smsSent = true; }
        @Override public void onLoginSuccess(int type, POUser user) { this.user = user; }
        @Override public void showMessage(String msg) { message = msg; }
        @Override public void showToast(int resId) { message = "toast " + resId; }
        @Override public void showToastText(String toastText) { message = toastText; }
        @Override public void showWarning(String error) { message = error; }
        @Override public void onLoginError(int status) { }
        @Override public void onRegisterSuccess(int type, POUser user) { }
        @Override public void onLogout() { }
        @Override public void onStatusChanged(int status) { }
    }
}
