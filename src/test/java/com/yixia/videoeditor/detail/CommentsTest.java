package com.yixia.videoeditor.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.Taps;
import com.yixia.videoeditor.TestVideoApplication;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.base.common.misc.Placeholder;
import com.yixia.videoeditor.detail.adapter.DetailAdapter;
import com.yixia.videoeditor.detail.model.AtUserItem;
import com.yixia.videoeditor.detail.model.CommentItem;
import com.yixia.videoeditor.detail.model.VideoInfoItem;
import com.yixia.videoeditor.detail.model.VideoTitleItem;
import com.yixia.videoeditor.detail.ui.VideoDetailActivity1;
import com.yixia.videoeditor.my.ui.MyPage;
import com.yixia.videoeditor.po.POChannel;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.server.StandInServer;

/**
 * The comments of the video detail screen (VideoDetailFragment, DetailApi): the page opened by scid
 * loads the channel (1/channel/detail.json), its comments (m/commentList.json) and related videos;
 * a comment typed and sent (m/newComment.json) shows at the top of the list read again. The video's
 * menu ("···") deletes the user's own video (open/video/delete.json) and reports another's
 * (channel_report.json).
 */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    @Before
    public void setUp() {
        // Restores the seed store, so that comments, videos and reports added by earlier tests are
        // gone.
        StandInServer.reset();
        // Signing in is needed for sending comments, deleting one's own video and reporting.
        TestVideoApplication.signIn();
    }

    /** The contents of the comment rows, top down. */
    private static List<String> comments(DetailAdapter adapter) {
        List<String> contents = new ArrayList<String>();
        // Only CommentItem rows are collected; title, reply and video rows in the same list are
        // skipped.
        for (Placeholder item : adapter.getItems()) {
            if (item instanceof CommentItem) {
                contents.add(((CommentItem) item).content);
            }
        }
        return contents;
    }

    @Test
    public void aCommentSentOnTheDetailScreenIsListed() throws Exception {
        // Ben's comment has three answers: two show under it, then a row that opens all of them
        for (int i = 1; i <= 3; i++) {
            // Replies r1 to r3 answer comment c1 with rising times, e.g. i = 1 gives
            // 1600000500001, so their order is fixed.
            StandInServer.store().add("comments", new Gson().fromJson("{scmtid:'r" + i + "',scid:'v1',suid:'u3',content:'Yes "
                    + i + "',createTime:" + (1600000500000L + i) + ",toCommentId:'c1',toSuid:'u2'}", JsonObject.class));
        }
        Intent intent = new Intent(VideoApplication.getInstance(), VideoDetailActivity1.class).putExtra("scid", "v1");
        VideoDetailActivity1 activity = Robolectric.buildActivity(VideoDetailActivity1.class, intent).setup().get();
        // The adapter fills in from requests made off the main thread, so each assertion is
        // preceded by a wait.
        DetailAdapter adapter = (DetailAdapter) ((RecyclerView) activity.findViewById(R.id.detail_list)).getAdapter();
        // The count stays 2 with three replies seeded, so replies are not listed as CommentItem
        // rows.
        Taps.waitFor("the seed's 2 comments are listed", () -> comments(adapter).size() == 2);
        // the seed's comments on v1, newest first, under the channel's title
        assertEquals(2, comments(adapter).size());
        assertEquals("More of this cat please", comments(adapter).get(0));
        String title = null;
        // Takes the title of the last VideoTitleItem in the list; null would mean the channel was
        // not loaded.
        for (Placeholder item : adapter.getItems()) {
            if (item instanceof VideoTitleItem) {
                title = ((VideoTitleItem) item).title;
            }
        }
        assertEquals("A cat meets a kite", title);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.detail_list);
        // RecyclerView creates views only for rows near the screen, so the list scrolls to the
        // AtUserItem row before its reply_desc view can be found.
        for (int i = 0; i < adapter.getItems().size(); i++) {
            if (adapter.getItems().get(i) instanceof AtUserItem) {
                list.scrollToPosition(i);
            }
        }
        Taps.waitFor(() -> list.findViewById(R.id.reply_desc) != null);
        // Two replies are shown and the third is behind this row, so its text counts all 3.
        assertEquals("All 3 replies", ((TextView) list.findViewById(R.id.reply_desc)).getText().toString());

        ((EditText) activity.findViewById(R.id.detail_input)).setText("Which kite is that?");
        // Sending posts the comment and then reads the list again; the wait below ends once a
        // third comment row is listed.
        activity.findViewById(R.id.detail_send).performClick();
        Taps.waitFor("the sent comment is listed", () -> comments(adapter).size() == 3);

        assertEquals("Which kite is that?", comments(adapter).get(0));
        // A successful send empties the input box.
        assertEquals("", ((EditText) activity.findViewById(R.id.detail_input)).getText().toString());
        // Exactly one stored comment shows that the send was made once.
        assertEquals(1, StandInServer.store().findAll("comments", "content", "Which kite is that?").size());

        // the related videos (1/recommend/relatevideo.json, asked for beside the comments): Ana's other cat video
        Taps.waitFor("the related videos are listed", () -> !related(adapter).isEmpty());
        // Only one related video is expected, matched by the title of its VideoInfoItem row.
        assertEquals(Arrays.asList("Sleepy cat"), related(adapter));
    }

    @Test
    public void deletingYourOwnVideoFromItsMenuRemovesIt() throws Exception {
        // the user's own page is open underneath twice, listing the video
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // open starts MyPage from the caller; the next line builds the page from the intent
        // recorded by the caller's shadow. Doing it twice checks that every open page drops the
        // deleted video.
        MyPage.open(caller, VideoApplication.getCurrentUser());
        final MyPage page = Robolectric.buildActivity(MyPage.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        MyPage.open(caller, VideoApplication.getCurrentUser());
        final MyPage again = Robolectric.buildActivity(MyPage.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        Taps.waitFor(() -> listed(page, "v1") && listed(again, "v1"));
        assertTrue(listed(page, "v1"));

        // Opens the menu on v1 and picks "remove video", which shows the confirmation dialog
        // tapped next.
        VideoDetailActivity1 activity = openMenu("v1", R.string.remove_video);
        Taps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive));
        // The detail screen finishes itself after the delete succeeds.
        Taps.waitFor(activity::isFinishing);

        assertEquals(activity.getString(R.string.video_delete_success_tip), ShadowToast.getTextOfLatestToast());
        assertNull(StandInServer.store().find("videos", "scid", "v1"));
        // each own page drops the row and counts the one video left
        Taps.waitFor(() -> !listed(page, "v1") && !listed(again, "v1"));
        assertFalse(listed(page, "v1"));
        // Both pages update their count, not only the first one that was opened.
        assertEquals("Videos: 1", ((TextView) page.findViewById(R.id.videos_count)).getText().toString());
        assertEquals("Videos: 1", ((TextView) again.findViewById(R.id.videos_count)).getText().toString());
    }

    /** Whether the page's list holds the video. */
    private static boolean listed(MyPage page, String scid) {
        // MyPage lists its videos in the standard android.R.id.list ListView.
        ListView list = (ListView) page.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows that are not POChannel are passed over; only a video with the same scid counts.
            if (list.getItemAtPosition(i) instanceof POChannel && scid.equals(((POChannel) list.getItemAtPosition(i)).scid)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void reportingAVideoFromItsMenuKeepsTheReport() throws Exception {
        // v3 is reported, so the menu shows "report video" for it.
        openMenu("v3", R.string.report_video);
        Taps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive));
        // The report is sent in the background, so the test polls the store until it holds one for
        // v3.
        Taps.waitFor(() -> StandInServer.store().find("videoReports", "scid", "v3") != null);

        // The report's suid must be u1, the user the test expects signIn to have put in place.
        assertEquals("u1", StandInServer.store().find("videoReports", "scid", "v3").get("suid").getAsString());
    }

    /** The detail screen of scid with its menu ("···") opened and the item named by the string picked. */
    private static VideoDetailActivity1 openMenu(String scid, int item) throws InterruptedException {
        // The scid extra tells the detail screen which video to load.
        Intent intent = new Intent(VideoApplication.getInstance(), VideoDetailActivity1.class).putExtra("scid", scid);
        final VideoDetailActivity1 activity = Robolectric.buildActivity(VideoDetailActivity1.class, intent).setup().get();
        // the row with the menu is scrolled into view once the video is loaded
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.detail_list);
        // More than two items means the video has loaded, so the row at position 2, which carries
        // the menu button, exists.
        Taps.waitFor(() -> list.getAdapter().getItemCount() > 2);
        list.scrollToPosition(2);
        Taps.waitFor(() -> activity.findViewById(R.id.detail_more) != null);
        Taps.tap(activity.findViewById(R.id.detail_more));
        // The menu is an AlertDialog list; only its laid-out children are scanned, each compared
        // by text with the string resource.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (activity.getString(item).equals(((TextView) items.getChildAt(i)).getText().toString())) {
                Taps.tap(items.getChildAt(i));
            }
        }
        // a list takes the tap once its pressed state has shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
        // Returned so that callers can wait on the screen, e.g. for it to finish after a delete.
        return activity;
    }

    private static List<String> related(DetailAdapter adapter) {
        // Collects the titles of the VideoInfoItem rows, in list order; an empty list means the
        // related videos haven't arrived.
        List<String> related = new ArrayList<String>();
        for (Placeholder item : adapter.getItems()) {
            if (item instanceof VideoInfoItem) {
                related.add(((VideoInfoItem) item).title);
            }
        }
        return related;
    }
}
