/*
 * Opens MessagesActivity, scrolls the message list to its last item and steps the paused main
 * looper one task at a time, to check that paging stops after its one page. The loop runs at most
 * 2000 rounds. It sleeps while no task is queued, runs the next task otherwise, and stops once the
 * fragment has items and nothing is scheduled.
 */
package com.yixia.videoeditor.message.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.ui.view.listview.PullRefreshAndLoadMoreListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The messages screen's list (MessageIndexFragment, a PagePullFragment whose isLoadEnded() says that
 * its one page is all): once the page is shown, reaching the list's end ends paging instead of asking
 * for the next page again and again.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageIndexFragmentTest {

    @Test
    public void theOnePageEndsPaging() throws Exception {
        MessagesActivity activity = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        MessageIndexFragment fragment = (MessageIndexFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        PullRefreshAndLoadMoreListView list = (PullRefreshAndLoadMoreListView) fragment.getView()
                .findViewById(android.R.id.list);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());

        // scrolled to the end, the main looper runs out of tasks (frames included)
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
        int tasks = 0;
        // A next task time of zero means nothing is queued, so sleeping gives the page reply time
        // to post work.
        for (int i = 0; i < 2000 && (fragment.getCount() == 0 || looper.getNextScheduledTaskTime().toMillis() != 0); i++) {
            if (looper.getNextScheduledTaskTime().toMillis() == 0) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
                tasks++;
            }
        }
        // A queue still busy after 2000 rounds means load-more kept scheduling work, and tasks
        // tells how many ran.
        assertEquals("the list kept asking for pages: " + tasks + " tasks", 0, looper.getNextScheduledTaskTime().toMillis());
        assertEquals(1, fragment.getCount());
        // isLoad being false shows the list was not left loading.
        assertFalse(list.isLoad);
    }
}
