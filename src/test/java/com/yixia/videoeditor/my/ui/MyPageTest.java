package com.yixia.videoeditor.my.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.Taps;
import com.yixia.videoeditor.TestVideoApplication;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.api.UserApi;
import com.yixia.videoeditor.api.result.UserResult;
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
 * row's More -> Delete deletes the video (its dialogs on a panel of their own) and the header counts down.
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
    public void aVideoPageWithoutATopicPartStillListsItsVideos() throws Exception {
        UserResult page = UserApi.parseVideoResult("{\"status\":200,\"result\":{\"stream\":{\"list\":["
                + "{\"type\":\"channel\",\"channel\":{\"scid\":\"v1\"}}]}}}", false);
        assertEquals(1, page.result.size());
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

        // More on the top row -> Delete asks first -> DELETE: refused by the server once (the video stays), then
        // deleted until none is left (u1's Sleepy cat, then A cat meets a kite); each dialog on a panel of its own
        for (final String left : new String[]{"Videos: 2", "Videos: 1", "Videos: 0"}) {
            boolean refuse = left.equals(count.getText().toString());
            if (refuse) {
                StandInServer.failNext("c.videoapp.example", "/open/video/delete.json", 500);
            }
            final String said = page.getString(refuse ? R.string.video_delete_failure_tip : R.string.video_delete_success_tip);
            rows.clear();
            collectShownRows(list, rows);
            String scid = ((POChannel) list.getItemAtPosition(list.getPositionForView(rows.get(0)))).scid;
            Taps.tap(rows.get(0).findViewById(R.id.more));
            Taps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.video_delete));
            assertEquals(page.getString(R.string.video_delete_question), text(ShadowDialog.getLatestDialog()));
            assertOnAPanel(ShadowDialog.getLatestDialog());
            Taps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.video_delete_confirm));
            Taps.waitFor("the answer to the delete", () -> said.equals(text(ShadowDialog.getLatestDialog())) && left.equals(count.getText().toString()));
            assertOnAPanel(ShadowDialog.getLatestDialog());
            assertEquals(refuse, StandInServer.store().find("videos", "scid", scid) != null);
        }
    }

    /** The dialog's own view: its layout's root. */
    private static View root(Dialog dialog) {
        return ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The first text of the dialog's layout. */
    private static String text(Dialog dialog) {
        View first = root(dialog) instanceof ViewGroup ? ((ViewGroup) root(dialog)).getChildAt(0) : null;
        return first instanceof TextView ? ((TextView) first).getText().toString() : "";
    }

    /** The dialog's layout draws on an opaque background of its own, not straight over the page. */
    private static void assertOnAPanel(Dialog dialog) {
        Drawable background = root(dialog).getBackground();
        assertTrue(background instanceof ColorDrawable && ((ColorDrawable) background).getAlpha() == 255);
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
