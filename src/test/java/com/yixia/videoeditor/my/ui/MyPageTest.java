package com.yixia.videoeditor.my.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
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
 * user's videos show as rows of the list under the header, and tapping a row opens its detail; on
 * the owner's page a row's More -> Delete goes through its dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest {

    @Test
    public void showsTheUsersVideosAsRowsThatOpenTheirDetail() throws Exception {
        StandInServer.reset();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        POUser ana = new POUser();
        ana.suid = "u1";
        ana.nickname = "Ana";
        MyPage.open(caller, ana);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        MyPage page = Robolectric.buildActivity(MyPage.class, intent).setup().get();

        ListView list = (ListView) page.findViewById(android.R.id.list);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < 400 && rows.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            collectShownRows(list, rows);
        }
        assertTrue("no video row shows", !rows.isEmpty());
        // u1's videos in the seed, newest first: the first under the header, the second once scrolled to
        assertEquals("Sleepy cat", title(rows.get(0)));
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
    public void theOwnersDeleteDialogsShowOnAPanelOfTheirOwn() throws Exception {
        StandInServer.reset();
        TestVideoApplication.signIn();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        POUser ana = new POUser();
        ana.suid = "u1";
        MyPage.open(caller, ana);
        final MyPage page = Robolectric.buildActivity(MyPage.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        Taps.waitFor(() -> page.findViewById(R.id.more) != null && page.findViewById(R.id.more).isShown());

        // More -> Delete asks first; DELETE says it is done; a delete the server refuses says it failed
        for (String said : new String[]{page.getString(R.string.video_delete_success_tip), page.getString(R.string.video_delete_failure_tip)}) {
            if (said.equals(page.getString(R.string.video_delete_failure_tip))) {
                StandInServer.failNext("c.videoapp.example", "/open/video/delete.json", 500);
            }
            Taps.tap(page.findViewById(R.id.more));
            Taps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.video_delete));
            assertEquals(page.getString(R.string.video_delete_question), text(ShadowDialog.getLatestDialog()));
            assertOnAPanel(ShadowDialog.getLatestDialog());
            Taps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.video_delete_confirm));
            Taps.waitFor(() -> said.equals(text(ShadowDialog.getLatestDialog())));
            assertEquals(said, text(ShadowDialog.getLatestDialog()));
            assertOnAPanel(ShadowDialog.getLatestDialog());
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
