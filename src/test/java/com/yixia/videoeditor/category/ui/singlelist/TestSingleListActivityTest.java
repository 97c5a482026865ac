/*
 * Opens TestSingleListActivity through Robolectric against a reset StandInServer, then waits until
 * its list shows at least one row besides headers and footers.
 */
package com.yixia.videoeditor.category.ui.singlelist;

import android.widget.ListView;
import com.yixia.videoeditor.Taps;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.server.StandInServer;

/** The single-list screen (TestSingleListActivity) lists the recommended feed once it has loaded. */
@RunWith(RobolectricTestRunner.class)
public class TestSingleListActivityTest {

    @Test
    public void theRecommendedFeedFillsTheList() throws Exception {
        StandInServer.reset();
        TestSingleListActivity activity = Robolectric.buildActivity(TestSingleListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // The wrapping adapter counts header and footer views, so with one header and no footer
        // the count must reach 2.
        Taps.waitFor("the feed's rows", () -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
    }
}
