package com.yixia.videoeditor.my.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.Taps;
import com.yixia.videoeditor.TestVideoApplication;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.detail.ui.VideoDetailActivity1;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.POUser;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.StandInServer;

/**
 * A user's page (MyPage, MyVideosFragment) opened as the app opens it (MyPage.open): the seeded
 * user's videos show as rows of the list under the header, and tapping a row opens its detail;
 * the share icon's "Copy link" copies the user's page address; on the signed-in user's own page a
 * row's More -> Delete deletes the video and the header counts down.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest {

    @Test
    public void showsTheUsersVideosAsRowsThatOpenTheirDetail() throws Exception {
        StandInServer.reset();
        // Ben, who follows Ana, looks at her page
        TestVideoApplication.signIn("u2");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        POUser ana = new POUser();
        ana.suid = "u1";
        ana.nickname = "Ana";
        MyPage.open(caller, ana);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        MyPage page = Robolectric.buildActivity(MyPage.class, intent).setup().get();

        ListView list = (ListView) page.findViewById(android.R.id.list);
        List<View> rows = new ArrayList<View>();
        Taps.waitFor("a video row", () -> {
            collectShownRows(list, rows);
            return !rows.isEmpty();
        });
        assertTrue("no video row shows", !rows.isEmpty());
        // u1's videos in the seed, newest first: the first under the header, the second once scrolled to
        assertEquals("Sleepy cat", title(rows.get(0)));

        // the share icon's "Copy link" (the targets' row swiped to its end) copies the address of the user's page
        Taps.tap(page.findViewById(R.id.my_title_layout).findViewById(R.id.titleRight));
        View copy = ShadowDialog.getLatestDialog().findViewById(R.id.copy_url);
        ((View) copy.getParent().getParent()).scrollTo(copy.getRight(), 0);
        Taps.tap(copy);
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://www.video.example/u/u1.htm", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        list.scrollListBy(list.getHeight());
        shadowOf(Looper.getMainLooper()).idle();
        rows.clear();
        collectShownRows(list, rows);
        View last = rows.get(rows.size() - 1);
        assertEquals("A cat meets a kite", title(last));

        last.performClick();
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoDetailActivity1.class.getName(), detail.getComponent().getClassName());
        assertEquals("v1", ((POChannel) detail.getSerializableExtra("channel")).scid);
    }

    @Test
    public void deletingOwnVideosFromTheirRowsCountsThemDown() throws Exception {
        StandInServer.reset();
        TestVideoApplication.signIn();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MyPage.open(caller, VideoApplication.getCurrentUser());
        final MyPage page = Robolectric.buildActivity(MyPage.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        final TextView count = (TextView) page.findViewById(R.id.videos_count);
        final ListView list = (ListView) page.findViewById(android.R.id.list);
        final List<View> rows = new ArrayList<View>();
        Taps.waitFor(() -> {
            collectShownRows(list, rows);
            return !rows.isEmpty();
        });
        assertEquals("Videos: 2", count.getText().toString());

        // More on the top row -> Delete -> DELETE, until none is left: u1's Sleepy cat, then A cat meets a kite
        for (String left : new String[]{"Videos: 1", "Videos: 0"}) {
            rows.clear();
            collectShownRows(list, rows);
            String scid = ((POChannel) list.getItemAtPosition(list.getPositionForView(rows.get(0)))).scid;
            Taps.tap(rows.get(0).findViewById(R.id.more));
            Taps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.video_delete));
            Taps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.video_delete_confirm));
            Taps.waitFor(() -> left.equals(count.getText().toString()));
            assertEquals(left, count.getText().toString());
            assertNull(StandInServer.store().find("videos", "scid", scid));
        }
    }

    /** The video rows (item_rl) that are on screen with a size. */
    private static void collectShownRows(View view, List<View> rows) {
        if (view.getId() == R.id.item_rl && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0) {
            rows.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectShownRows(((ViewGroup) view).getChildAt(i), rows);
            }
        }
    }

    private static String title(View row) {
        TextView title = (TextView) row.findViewById(R.id.tv_recommend_title);
        assertTrue(title.getWidth() > 0);
        return title.getText().toString();
    }
}
