package com.yixia.videoeditor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.commom.UserManager;
import com.yixia.videoeditor.home.ui.HomeTabsFragment;
import com.yixia.videoeditor.my.ui.FragmentMy;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.ui.home.AttentionFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The main screen's bottom tabs: each shows a word and can be tapped, and a tap shows that tab's
 * page; the "my" tab opens with the signed-in user's profile from the server and its entries.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentTabsActivityTest {

    @Test
    public void tappingTheBottomTabsSwitchesThePage() throws Exception {
        FragmentTabsActivity activity = Robolectric.buildActivity(FragmentTabsActivity.class).setup().get();
        assertShown(activity, HomeTabsFragment.class);

        tap(activity, R.id.bottom_friend_lay);
        assertShown(activity, AttentionFragment.class);
        tap(activity, R.id.bottom_my_lay);
        assertShown(activity, FragmentMy.class);
        tap(activity, R.id.bottom_feed_lay);
        assertShown(activity, HomeTabsFragment.class);
    }

    @Test
    public void theMyTabOpensWithTheUserAndItsEntries() throws Exception {
        POUser me = new POUser();
        me.suid = "u1";
        me.token = "token-u1";
        UserManager.saveUserToPrefs(VideoApplication.getInstance(), me);
        UserManager.getInstance().clearUser();
        FragmentTabsActivity activity = Robolectric.buildActivity(FragmentTabsActivity.class).setup().get();

        tap(activity, R.id.bottom_my_lay);
        View page = assertShown(activity, FragmentMy.class);
        // the nickname comes from the stand-in's profile of u1, not from the stored sign-in
        TextView nickname = (TextView) page.findViewById(R.id.nickname);
        for (int i = 0; i < 100 && !"Ana".contentEquals(nickname.getText()); i++) {
            idle();
        }
        assertEquals("Ana", nickname.getText().toString());
        for (int id : new int[]{R.id.my_messages, R.id.my_private_messages, R.id.my_drafts,
                R.id.my_cached_videos, R.id.my_settings}) {
            assertTappable(page.findViewById(id));
        }
    }

    /** A tab is tapped as a user taps it: it must show on screen, with a word, before the tap. */
    private static void tap(FragmentTabsActivity activity, int id) throws Exception {
        View tab = activity.findViewById(id);
        assertTappable(tab);
        tab.performClick();
        idle();
    }

    private static void assertTappable(View view) {
        assertTrue(view + " has no size", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        assertTrue(view + " shows no word", hasWord(view));
    }

    private static boolean hasWord(View view) {
        if (view instanceof TextView) {
            return view.isShown() && ((TextView) view).getText().length() > 0;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasWord(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Waits (up to ~10 s) until the one visible page in the tab frame is of the given class; returns its view. */
    private static View assertShown(FragmentTabsActivity activity, Class<? extends Fragment> page) throws Exception {
        Fragment shown = null;
        for (int i = 0; i < 100; i++) {
            shown = null;
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f != null && f.getView() != null && f.getView().isShown() && f.getId() == R.id.content_frame) {
                    assertTrue("two pages show at once", shown == null);
                    shown = f;
                }
            }
            if (page.isInstance(shown) && shown.getView().getHeight() > 0) {
                return shown.getView();
            }
            idle();
        }
        throw new AssertionError("shown: " + shown + ", expected a " + page.getSimpleName());
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        Thread.sleep(20);
    }
}
