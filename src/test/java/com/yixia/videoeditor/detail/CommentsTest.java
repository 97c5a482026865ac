package com.yixia.videoeditor.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.TestVideoApplication;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.base.common.misc.Placeholder;
import com.yixia.videoeditor.detail.adapter.DetailAdapter;
import com.yixia.videoeditor.detail.model.CommentItem;
import com.yixia.videoeditor.detail.model.VideoInfoItem;
import com.yixia.videoeditor.detail.model.VideoTitleItem;
import com.yixia.videoeditor.detail.ui.VideoDetailActivity1;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.server.StandInServer;

/**
 * The comments of the video detail screen (VideoDetailFragment, DetailApi): the page opened by scid
 * loads the channel (1/channel/detail.json), its comments (m/commentList.json) and related videos;
 * a comment typed and sent (m/newComment.json) shows at the top of the list read again.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    @Before
    public void setUp() {
        StandInServer.reset();
        TestVideoApplication.signIn();
    }

    /** The contents of the comment rows, top down. */
    private static List<String> comments(DetailAdapter adapter) {
        List<String> contents = new ArrayList<String>();
        for (Placeholder item : adapter.getItems()) {
            if (item instanceof CommentItem) {
                contents.add(((CommentItem) item).content);
            }
        }
        return contents;
    }

    private static void awaitComments(DetailAdapter adapter, int count) throws InterruptedException {
        for (int i = 0; i < 200 && comments(adapter).size() != count; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aCommentSentOnTheDetailScreenIsListed() throws Exception {
        Intent intent = new Intent(VideoApplication.getInstance(), VideoDetailActivity1.class).putExtra("scid", "v1");
        VideoDetailActivity1 activity = Robolectric.buildActivity(VideoDetailActivity1.class, intent).setup().get();
        DetailAdapter adapter = (DetailAdapter) ((RecyclerView) activity.findViewById(R.id.detail_list)).getAdapter();
        awaitComments(adapter, 2);
        // the seed's comments on v1, newest first, under the channel's title
        assertEquals(2, comments(adapter).size());
        assertEquals("More of this cat please", comments(adapter).get(0));
        String title = null;
        for (Placeholder item : adapter.getItems()) {
            if (item instanceof VideoTitleItem) {
                title = ((VideoTitleItem) item).title;
            }
        }
        assertEquals("A cat meets a kite", title);

        ((EditText) activity.findViewById(R.id.detail_input)).setText("Which kite is that?");
        activity.findViewById(R.id.detail_send).performClick();
        awaitComments(adapter, 3);

        assertEquals("Which kite is that?", comments(adapter).get(0));
        assertEquals("", ((EditText) activity.findViewById(R.id.detail_input)).getText().toString());
        assertEquals(1, StandInServer.store().findAll("comments", "content", "Which kite is that?").size());

        // the related videos (1/recommend/relatevideo.json, asked for beside the comments): Ana's other cat video
        for (int i = 0; i < 400 && related(adapter).isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("Sleepy cat"), related(adapter));
    }

    private static List<String> related(DetailAdapter adapter) {
        List<String> related = new ArrayList<String>();
        for (Placeholder item : adapter.getItems()) {
            if (item instanceof VideoInfoItem) {
                related.add(((VideoInfoItem) item).title);
            }
        }
        return related;
    }
}
