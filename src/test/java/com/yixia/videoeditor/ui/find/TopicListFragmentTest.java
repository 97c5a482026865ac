package com.yixia.videoeditor.ui.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.Taps;
import com.yixia.videoeditor.ui.view.listview.PullRefreshAndLoadMoreListView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.server.Call;
import stubs.server.StandInServer;
import stubs.server.Store;

/**
 * The find page's column list (TopicListFragment, a PagePullFragment) in its host
 * FindRecommendColumActivity: the first page from column.json, a pull that reloads page 1, and
 * load-more at the list's end until an empty page ends paging.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicListFragmentTest {

    @Test
    public void loadsPullRefreshesAndPagesToTheEnd() throws Exception {
        // Reset comes first, so the store and request log start from the seed and the loop below
        // adds to that state.
        StandInServer.reset();
        Store store = StandInServer.store();
        // 22 topics: a full page of 20 (the fragment asks for 20) and a second page of 2
        for (int i = 4; i <= 22; i++) {
            // The loop adds t4 through t22, nineteen topics, each with its stpid key and the title
            // the list shows; the last row after page 2 is therefore t22, as asserted below.
            JsonObject topic = new JsonObject();
            topic.addProperty("stpid", "t" + i);
            topic.addProperty("topic", "topic " + i);
            topic.addProperty("title", "Topic " + i);
            topic.addProperty("info", "");
            store.add("topics", topic);
        }
        // Clearing after seeding leaves only the fragment's own requests in the log, so the first
        // page reads as [1].
        StandInServer.clearRequests();

        // setup() takes the activity through create, start and resume, which attaches the fragment
        // and starts its first load.
        FindRecommendColumActivity activity = Robolectric.buildActivity(FindRecommendColumActivity.class).setup().get();
        TopicListFragment fragment = (TopicListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        PullRefreshAndLoadMoreListView list = (PullRefreshAndLoadMoreListView) fragment.getView()
                .findViewById(android.R.id.list);

        // first page
        Taps.waitFor("the first page", () -> fragment.getCount() == 20 && columnPages().size() == 1);
        // The wait above already required one request; this pins that it asked for page 1.
        assertEquals("[1]", columnPages().toString());
        String first = fragment.getItem(0).stpid;
        // The row's title must match the store's, which title() reads under the store's lock.
        assertEquals(title(store, first), fragment.getItem(0).title);

        // the pull reloads page 1 and shows what changed on the server meanwhile
        synchronized (store) {
            // The edit is made under the store's monitor, the same lock title() takes, so it does
            // not interleave with other code that synchronizes on the store.
            store.find("topics", "stpid", first).addProperty("title", "Renamed");
        }
        Taps.pull(list);
        // The count stays at 20 because a refresh replaces page 1 rather than adding to it.
        Taps.waitFor("the pull's request", () -> fragment.getCount() == 20 && columnPages().size() == 2);
        // the request is counted when it arrives; its page replaces the list's when it is answered
        Taps.waitFor("the pull's answer", () -> "Renamed".equals(fragment.getItem(0).title));
        // Both requests asked for page 1, so the pull restarted paging instead of advancing it.
        assertEquals("[1, 1]", columnPages().toString());
        assertEquals("Renamed", fragment.getItem(0).title);

        // scrolling to the end appends page 2 ...
        scrollToEnd(list);
        // The third request is for page 2, and 20 + 2 = 22 rows once it is answered.
        Taps.waitFor("page 2 appended", () -> fragment.getCount() == 22 && columnPages().size() == 3);
        // Index 21 is the last of 22 rows, the second row of page 2.
        assertEquals("t22", fragment.getItem(21).stpid);
        // ... and at the end again the empty page 3 ends paging
        scrollToEnd(list);
        Taps.waitFor("the request of page 3", () -> fragment.getCount() == 22 && columnPages().size() == 4);
        // isLoad returns to false once the empty answer is handled; waiting for it keeps the
        // footer check from reading the footer while a load is still running.
        Taps.waitFor("the empty page 3 is answered", () -> !list.isLoad);
        assertEquals("[1, 1, 2, 3]", columnPages().toString());
        assertEquals(activity.getString(R.string.pull_list_no_more), footerText(list));
        // A further scroll to the end must send no request, so the log stays at four and paging
        // has ended.
        scrollToEnd(list);
        assertEquals(4, columnPages().size());
    }

    /** Scrolls the list to its last data row. */
    private static void scrollToEnd(PullRefreshAndLoadMoreListView list) {
        // Footers sit after the data rows, so the last data row is count - 1 - footers; for
        // example 22 rows plus one footer gives a count of 23 and position 21.
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
        idle();
    }

    private static void idle() {
        // Idling the main looper runs the work the scroll posted, so the list can react to
        // reaching its end before the next wait.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page numbers of the column.json requests the stand-in received, in order. */
    private static List<Integer> columnPages() {
        List<Integer> pages = new ArrayList<Integer>();
        for (Call call : StandInServer.requests()) {
            // Only column.json requests count, and each one's page parameter is parsed as an
            // integer.
            if (call.path.equals("/column.json")) {
                pages.add(Integer.valueOf(call.params.get("page")));
            }
        }
        return pages;
    }

    private static String title(Store store, String stpid) {
        synchronized (store) {
            return store.find("topics", "stpid", stpid).get("title").getAsString();
        }
    }

    /** The text of the list's load-more footer. */
    private static String footerText(PullRefreshAndLoadMoreListView list) {
        ListAdapter adapter = list.getAdapter();
        // The footer is the adapter's last position, built fresh through getView with no recycled
        // view.
        View footer = adapter.getView(adapter.getCount() - 1, null, list);
        TextView text = findText(footer);
        // The text must also be visible, so a hidden footer fails here instead of yielding its
        // text.
        assertTrue(text != null && text.isShown());
        return text.getText().toString();
    }

    private static TextView findText(View view) {
        // Depth first, in child order: the first TextView found is returned.
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
