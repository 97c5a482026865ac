package com.yixia.videoeditor.videoplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.Taps;
import com.yixia.videoeditor.TestVideoApplication;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.commom.utils.LikeMark;
import com.yixia.videoeditor.login.newui.LoginActivity;
import com.yixia.videoeditor.videoplay.videoplayer.MPVideoPlayer;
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
 * The like button on the player of a home feed row (SingleChannelVideoRenderB's
 * MPVideoPlayerControllerStandard): PlayItemViewHolder.onLikeClick passes the tap to the row's
 * bottom bar, whose LikeClickListener likes through FeedUtils (channel_mark.json) when signed in,
 * and keeps the like on the device when signed out, asking to sign in past 20 local likes.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerLikeTest {

    /**
     * Host activity, built fresh for each test; after the sign-in dialog, its next started
     * activity shows where the positive button led.
     */
    private Activity activity;
    /**
     * Built inside each test, only after that test has set the sign-in state.
     */
    private HomeFeedList home;

    @Before
    public void setUp() {
        StandInServer.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void signedInTheLikeReachesTheServer() throws Exception {
        TestVideoApplication.signIn();
        home = new HomeFeedList(activity);
        int row = home.positionOf("v1");
        // Read before the tap so the check after it is relative: with 3 stored likes on v1,
        // exactly 4 must follow.
        int likes = StandInServer.store().findAll("likes", "scid", "v1").size();
        // Drops the requests made while the list was built, so marks() sees only what the tap
        // sends.
        StandInServer.clearRequests();

        playerLikeButton(row).performClick();

        // The stored like is polled for rather than checked at once.
        Taps.waitFor("the like on the server", () -> likedOnServer("u1", "v1"));
        assertTrue(likedOnServer("u1", "v1"));
        assertEquals(likes + 1, StandInServer.store().findAll("likes", "scid", "v1").size());
        // Exactly one channel_mark.json request: a repeated request would make this 2.
        assertEquals(1, marks().size());
        Call mark = marks().get(0);
        assertEquals("token-u1", mark.param("token"));
        assertEquals("1", mark.param("mark"));
        // Runs the main looper's pending tasks before the row's data and count text are read.
        idle();
        assertEquals(6, home.feeds.get(row).channel.selfmark);
        assertEquals(String.valueOf(likes + 1), likeCount(row));
    }

    @Test
    public void signedOutTheLikeStaysOnTheDeviceUntilTheLimit() throws Exception {
        VideoApplication.logout();
        home = new HomeFeedList(activity);
        int row = home.positionOf("v1");
        // Signed out, the starting count comes from the row's own data, not from the server store.
        int likes = home.feeds.get(row).channel.like_count;
        StandInServer.clearRequests();

        playerLikeButton(row).performClick();
        idle();

        LikeMark likeMark = new LikeMark();
        assertTrue(likeMark.isLiked("", "v1"));
        assertEquals(6, home.feeds.get(row).channel.selfmark);
        assertEquals(likes + 1, home.feeds.get(row).channel.like_count);
        // Signed out, the like must not reach the server at all.
        assertEquals(0, marks().size());

        // 20 likes kept on the device: the next like asks to sign in instead
        for (int i = 2; i <= 20; i++) {
            // Adds other2 to other20, which is 19 likes; with v1 that makes the 20 the limit
            // allows.
            likeMark.addLike("", "other" + i);
        }
        int other = home.positionOf("v2");
        playerLikeButton(other).performClick();
        idle();
        // The 21st like is refused and is not kept on the device.
        assertFalse(likeMark.isLiked("", "v2"));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(activity.getString(R.string.like_more_20),
                ((TextView) ask.findViewById(R.id.alert_message)).getText().toString());
        // The dialog's positive button must open LoginActivity, and still no like request is sent.
        ask.findViewById(R.id.alert_positive).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, marks().size());
    }

    /** The like button the row's player controller shows at the video's right edge. */
    private View playerLikeButton(int row) {
        MPVideoPlayer player = (MPVideoPlayer) home.row(row).findViewById(R.id.videoplayer);
        ViewGroup controller = (ViewGroup) player.getController();
        // Takes the first visible vertical LinearLayout among the controller's children and
        // returns its first child, so a change in that layout's order or orientation makes this
        // throw.
        for (int i = 0; i < controller.getChildCount(); i++) {
            View child = controller.getChildAt(i);
            if (child instanceof LinearLayout && child.getVisibility() == View.VISIBLE
                    && ((LinearLayout) child).getOrientation() == LinearLayout.VERTICAL) {
                return ((LinearLayout) child).getChildAt(0);
            }
        }
        throw new AssertionError("the player shows no like button");
    }

    private String likeCount(int row) {
        return ((TextView) home.row(row).findViewById(R.id.video_good_count)).getText().toString();
    }

    private static boolean likedOnServer(String suid, String scid) {
        // Scans every stored like on scid and compares its suid, so one matching like is enough.
        for (JsonObject like : StandInServer.store().findAll("likes", "scid", scid)) {
            if (suid.equals(like.get("suid").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** The like requests (channel_mark.json) that reached the stand-in. */
    private static List<Call> marks() {
        List<Call> marks = new ArrayList<Call>();
        for (Call call : StandInServer.requests()) {
            if (call.path.endsWith("/channel_mark.json")) {
                marks.add(call);
            }
        }
        return marks;
    }

    private static void idle() {
        // Runs only the tasks already queued on the main looper, including those they queue in
        // turn.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
