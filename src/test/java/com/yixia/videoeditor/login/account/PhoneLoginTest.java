package com.yixia.videoeditor.login.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.commom.UserManager;
import com.yixia.videoeditor.po.POUser;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.server.StandInServer;

/**
 * Sign-in by phone and password as the login screen does it: LoginPresenter.loginWithPhonePassword
 * checks the input and calls LoginApi.loginByPhone (login.json) with itself as the callback, which
 * stores the user and tells the screen (LoginView).
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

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
    public void theRightPasswordSignsInAndKeepsTheUser() throws Exception {
        ScreenView screen = new ScreenView("13800000001", "kite-ana");
        presenter.loginWithPhonePassword(screen);
        screen.await();

        assertEquals(4, screen.loginType);
        assertEquals("u1", screen.user.suid);
        assertEquals("token-u1", screen.user.token);
        // stored the way the app reads the signed-in user, also after a restart (preferences)
        assertTrue(VideoApplication.isLogin());
        assertEquals("token-u1", VideoApplication.getToken());
        UserManager.getInstance().clearUser();
        assertEquals("u1", VideoApplication.getCurrentSuid());
        assertEquals("token-u1", VideoApplication.getToken());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        ScreenView screen = new ScreenView("13800000002", "kite-ana");
        presenter.loginWithPhonePassword(screen);
        screen.await();

        assertEquals("wrong phone number or password", screen.message);
        assertNull(screen.user);
        assertFalse(VideoApplication.isLogin());
    }

    /** The login screen as LoginPresenter sees it: typed phone and password, and what it is told. */
    private static class ScreenView implements LoginView {
        final String phone;
        final String password;
        int loginType = -1;
        POUser user;
        String message;

        ScreenView(String phone, String password) {
            this.phone = phone;
            this.password = password;
        }

        void await() throws InterruptedException {
            for (int i = 0; i < 200 && user == null && message == null; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }

        @Override public String getPhoneNumber() { return phone; }
        @Override public String getPassword() { return password; }
        @Override public void onLoginSuccess(int type, POUser user) { loginType = type; this.user = user; }
        @Override public void showMessage(String msg) { message = msg; }
        @Override public void showToast(int resId) { message = "toast " + resId; }
        @Override public void showToastText(String toastText) { message = toastText; }
        @Override public int getLoginType() { return 0; }
        @Override public void onLoginError(int status) { }
        @Override public void showWarning(String error) { }
        @Override public void onCodeSent(String captchaId, String codeUrl) { }
        @Override public void onRegisterSuccess(int type, POUser user) { }
        @Override public void onLogout() { }
        @Override public void onStatusChanged(int status) { }
        @Override public void onRefreshRequired() { }
        @Override public String getInviteCode() { return ""; }
        @Override public String getCaptcha() { return ""; }
    }
}
