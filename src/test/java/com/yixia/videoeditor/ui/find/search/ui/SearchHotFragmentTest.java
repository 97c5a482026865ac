package com.yixia.videoeditor.ui.find.search.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import com.yixia.videoeditor.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.server.StandInServer;

/**
 * The search screen's landing page (SearchHotFragment in SearchFindActivity): the hot keywords
 * (SearchApi.getHotKeywords, keywords_recommend.json) fill the header's slots, the topic with the
 * most videos first.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchHotFragmentTest {

    @Test
    public void theHotKeywordsFillTheHeader() throws Exception {
        StandInServer.reset();
        SearchFindActivity activity = Robolectric.buildActivity(SearchFindActivity.class).setup().get();
        // the header is a row of the list, there once the list shows
        String first = "";
        for (int i = 0; i < 400 && first.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            TextView slot = (TextView) activity.findViewById(R.id.search_hot_headview_tv_1);
            first = slot == null ? "" : slot.getText().toString();
        }
        // the seed's topic "cats" has two videos, each other topic one
        assertEquals("cats", first);
    }
}
