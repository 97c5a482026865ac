package com.yixia.videoeditor.ui.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.Taps;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.commom.UserManager;
import com.yixia.videoeditor.login.newui.LoginActivity;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.ui.base.RelationCallback;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.Call;
import stubs.server.StandInServer;

/**
 * A follow button bound by RelationButtons.bindUserRelation: a tap follows through follow.json, a
 * tap on a followed user asks first and then unfollows (_method=delete); signed out, past the
 * ten follows kept on the phone, the tap asks to sign in and opens LoginActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class RelationButtonsTest {

    /**
     * Filled by the callback, which can run after the click returns, so the tests poll its size
     * instead of reading it at once.
     */
    private final List<Object> results = new ArrayList<Object>();
    private final RelationCallback callback = new RelationCallback() {
        @Override
        public void onRelationResult(int resultCode, int actionCode, Object data, String text) {
            // Only the data argument is kept; the signed-in test reads it as the new relation
            // code.
            results.add(data);
        }
    };

    @Before
    public void setUp() {
        StandInServer.reset();
        // Clearing the log after the reset makes followCalls see only this test's requests.
        StandInServer.clearRequests();
    }

    @Test
    public void signedInTheButtonFollowsAndUnfollowsOnTheServer() throws Exception {
        // signed in as u1 (a stored sign-in, read back as after a restart)
        POUser me = new POUser();
        me.suid = "u1";
        me.token = "token-u1";
        UserManager.saveUserToPrefs(VideoApplication.getInstance(), me);
        // clearUser drops the in-memory user, so the next getUser and isLogin read back what was
        // just saved.
        UserManager.getInstance().clearUser();
        assertTrue(VideoApplication.isLogin());
        // A plain Activity is enough, because the button is a bare TextView.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Cho (u3) follows u1, u1 does not follow Cho yet
        POUser cho = new POUser();
        cho.suid = "u3";
        // Relation 2 becomes 3 on follow and returns to 2 on unfollow, as asserted below.
        cho.relation = 2;
        TextView button = new TextView(activity);

        // Binding labels the button from the relation and sets its click handling; it is called
        // again below to relabel the button after the relation changes.
        RelationButtons.bindUserRelation(activity, callback, button, cho);
        assertEquals(activity.getString(R.string.relation_follow), button.getText().toString());
        button.performClick();
        Taps.waitFor("the follow's result", () -> results.size() == 1);
        assertEquals(3, cho.relation);
        // The callback's data is the new relation code, 3.
        assertEquals(3, results.get(0));
        assertTrue(followedBy("u1").contains("u3"));
        // a follow that makes the relation mutual still counts as one more followed user
        assertEquals(1, UserManager.getInstance().getUser().event_cnt_follow);

        // now each follows the other: the tap asks first, the confirmation unfollows
        RelationButtons.bindUserRelation(activity, callback, button, cho);
        assertEquals(activity.getString(R.string.relation_followed), button.getText().toString());
        button.performClick();
        // getLatestDialog returns the dialog shown last, here the unfollow confirmation.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals(activity.getString(R.string.relation_follow_cancel_confirm), text(confirm, R.id.alert_message));
        // Only the confirmation's positive button sends the unfollow.
        confirm.findViewById(R.id.alert_positive).performClick();
        Taps.waitFor("the unfollow's result", () -> results.size() == 2);
        assertEquals(2, cho.relation);
        assertFalse(followedBy("u1").contains("u3"));
        // The local follow count goes back to 0 after the unfollow.
        assertEquals(0, UserManager.getInstance().getUser().event_cnt_follow);
        List<Call> calls = followCalls();
        assertEquals(2, calls.size());
        // The second call, the unfollow, goes to the same path with the saved token and
        // _method=delete.
        assertEquals("token-u1", calls.get(1).params.get("token"));
        assertEquals("delete", calls.get(1).params.get("_method"));
    }

    @Test
    public void signedOutPastTheFollowsKeptOnThePhoneItAsksToSignIn() {
        // Logging out first ensures the test starts signed out.
        VideoApplication.logout();
        assertFalse(VideoApplication.isLogin());
        // signed out, follows are kept on the phone; ten are already there
        for (int i = 1; i <= 10; i++) {
            POUser kept = new POUser();
            kept.suid = "local" + i;
            // Saved while signed out, each user is kept on the phone; ten fill the local list.
            UserManager.getInstance().saveUser(kept);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        POUser ben = new POUser();
        ben.suid = "u2";
        TextView button = new TextView(activity);

        RelationButtons.bindUserRelation(activity, callback, button, ben);
        button.performClick();
        // The tap shows a sign-in prompt instead of following.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(activity.getString(R.string.relation_follow_nologin_tips), text(ask, R.id.alert_message));
        assertEquals(activity.getString(R.string.follow_login_text), text(ask, R.id.alert_positive));
        ask.findViewById(R.id.alert_positive).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // The login screen receives the loginFromType extra with the value that this button sets.
        assertEquals(-10101, started.getIntExtra("loginFromType", 0));
        // Confirming the prompt also dismisses it.
        assertFalse(ask.isShowing());
        // The list still holds ten, so u2 was not kept locally, and no follow.json request was
        // sent.
        assertEquals(10, UserManager.getInstance().getAllUsers().size());
        assertEquals(0, followCalls().size());
    }

    private static String text(Dialog dialog, int id) {
        // The view under id is cast to TextView, so id must name a text view in the dialog's
        // layout.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Whom the stand-in has suid following. */
    private static List<String> followedBy(String suid) {
        List<String> targets = new ArrayList<String>();
        // Rows of the store's follows collection, where suid is the follower and target the
        // followed user.
        for (JsonObject follow : StandInServer.store().findAll("follows", "suid", suid)) {
            targets.add(follow.get("target").getAsString());
        }
        return targets;
    }

    private static List<Call> followCalls() {
        List<Call> calls = new ArrayList<Call>();
        for (Call call : StandInServer.requests()) {
            if (call.path.equals("/follow.json")) {
                calls.add(call);
            }
        }
        return calls;
    }
}
