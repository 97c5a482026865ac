package com.yixia.videoeditor.ui.find.search.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.Taps;
import com.yixia.videoeditor.commom.db.DbHelper;
import com.yixia.videoeditor.po.POSearchHistory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.server.StandInServer;

/**
 * The search screen's landing page (SearchHotFragment in SearchFindActivity): the hot keywords
 * (SearchApi.getHotKeywords, keywords_recommend.json) fill the header's slots, the topic with the
 * most videos first; the history shows its newest searches and a row that shows them all.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchHotFragmentTest {

    @Test
    public void theHotKeywordsFillTheHeader() throws Exception {
        StandInServer.reset();
        // setup() creates and resumes the activity, which starts the keyword request that the
        // header waits for.
        SearchFindActivity activity = Robolectric.buildActivity(SearchFindActivity.class).setup().get();
        // the header is a row of the list, there once the list shows
        Taps.waitFor("the header's first keyword", () -> activity.findViewById(R.id.search_hot_headview_tv_1) != null
                && ((TextView) activity.findViewById(R.id.search_hot_headview_tv_1)).length() > 0);
        // the seed's topic "cats" has two videos, each other topic one
        assertEquals("cats", ((TextView) activity.findViewById(R.id.search_hot_headview_tv_1)).getText().toString());
    }

    @Test
    public void showAllListsTheWholeHistory() throws Exception {
        StandInServer.reset();
        // five searches made before, as SearchFindActivity keeps them
        DbHelper<POSearchHistory> history = new DbHelper<POSearchHistory>();
        // Each search's updatetime is a fixed base plus i, so kite 5 is the newest and kite 1 the
        // oldest, and newest-first order reads 5 down to 1.
        for (int i = 1; i <= 5; i++) {
            POSearchHistory search = new POSearchHistory();
            search.keys = "kite " + i;
            // The type marks each row as a history entry, the kind the page reads back.
            search.searchType = SearchFindActivity.HISTORY_TYPE;
            search.updatetime = 1600000000000L + i;
            // The rows are saved before the activity is built, so the page finds them on its first
            // load.
            history.create(search);
        }
        SearchFindActivity activity = Robolectric.buildActivity(SearchFindActivity.class).setup().get();
        // A single idle of the main looper lets the list lay out its rows; the history is asserted
        // with no wait on the server.
        shadowOf(Looper.getMainLooper()).idle();
        View page = activity.findViewById(R.id.mRecyclerView);
        // Only the three newest of the five show at first.
        assertEquals(Arrays.asList("kite 5", "kite 4", "kite 3"), texts(page, R.id.tv_history));

        // The show-all row is found by its visible text, so a hidden row with the same text would
        // not match.
        TextView showAll = withText(page, activity.getString(R.string.hot_search_all));
        assertNotNull(showAll);
        Taps.tap(showAll);

        // After the tap all five show, newest first, followed by a single row that clears the
        // history.
        assertEquals(Arrays.asList("kite 5", "kite 4", "kite 3", "kite 2", "kite 1"), texts(page, R.id.tv_history));
        assertEquals(Arrays.asList(activity.getString(R.string.square_search_history_clean)),
                texts(page, R.id.search_delete_tv));
        // no search was made
        assertEquals("", ((EditText) activity.findViewById(R.id.search)).getText().toString());
    }

    /** The texts of the shown views with the id under root, in order. */
    private static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<String>();
        // A match on the id is read as a TextView, so the id must belong to text views; isShown
        // checks ancestors too, so nothing under a hidden parent is collected.
        if (root.getId() == id && root.isShown()) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return texts;
    }

    /** The shown text view under root that reads text, or null. */
    private static TextView withText(View root, String text) {
        // contentEquals compares by characters, so styled text with the same characters also
        // matches.
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
