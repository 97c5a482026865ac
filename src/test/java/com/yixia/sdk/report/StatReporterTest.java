/*
 * Checks that StatReporter delivers ad reports and tracking URLs to the server held by
 * StandInServer, and that a request the server refuses is kept in the reporter's database and
 * resent later. Each test resets the server and re-inits the reporter singleton. The helpers read
 * two sides: what the server stored (received, tracks) and what the database still holds (kept,
 * keptUrls). Tests poll with waitFor until the expected state appears, then assert it exactly.
 */
package com.yixia.sdk.report;

import static com.yixia.videoeditor.Taps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonElement;
import com.yixia.db.DatabaseHelper;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Store;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StatReporterTest {

    private Context context;

    @Before
    public void setUp() {
        // Reset before init, so received() and tracks() count only this test's requests.
        StandInServer.reset();
        context = RuntimeEnvironment.getApplication();
        StatReporter.getInstance().init(context, "test-agent");
    }

    /** idea_id:act_type of the reports the ad server kept, in order. */
    private static List<String> received() {
        List<String> ideas = new ArrayList<>();
        Store store = StandInServer.store();
        // Reads under the store's lock, as tracks() does, so the list is not walked while it is
        // being added to.
        synchronized (store) {
            for (JsonElement r : store.list("adReports")) {
                // One entry per report, e.g. "idea-1:1" for the IMP report of idea-1; the tests
                // expect IMP as act_type 1 and CLICK as 2.
                ideas.add(r.getAsJsonObject().get("idea_id").getAsString() + ":" + r.getAsJsonObject().get("act_type").getAsString());
            }
        }
        return ideas;
    }

    /** Ideas of the reports the SDK keeps unsent (its database, as the reporter holds it). */
    private static List<String> kept() {
        return kept("SELECT iid FROM cachedata_new");
    }

    /** The first column of the query's rows in the SDK's database. */
    private static List<String> kept(String query) {
        List<String> values = new ArrayList<>();
        try {
            // getDeclaredField looks only at the class that declares the field, so the lookup
            // names ReportCache, not StatReporter.
            Field field = ReportCache.class.getDeclaredField("dbHelper");
            field.setAccessible(true);
            SQLiteDatabase db = ((DatabaseHelper) field.get(StatReporter.getInstance())).open();
            try (Cursor c = db.rawQuery(query, null)) {
                while (c.moveToNext()) values.add(c.getString(0));
            }
        } catch (Exception e) {
            // Any reflection or SQL failure fails the test with its cause.
            throw new AssertionError(e);
        }
        return values;
    }

    @Test
    public void showReportReachesTheServerAndAFailedOneIsKeptAndSentOnTheNextTry() throws Exception {
        StatReporter.getInstance().report("rep-1", "idea-1", "standin", StatReporter.ReportType.IMP);
        waitFor(() -> received().contains("idea-1:1"));
        assertEquals("[idea-1:1]", received().toString());

        // Only the next request to this path is refused with 500, so idea-2 lands in the database
        // instead of on the server.
        StandInServer.failNext("ad.videoapp.example", "/report", 500);
        StatReporter.getInstance().report("rep-2", "idea-2", "standin", StatReporter.ReportType.CLICK);
        waitFor(() -> kept().contains("idea-2"));
        assertEquals("[idea-2]", kept().toString());
        assertEquals("[idea-1:1]", received().toString());

        // the next report that gets through sends the kept one too
        StatReporter.getInstance().report("rep-3", "idea-3", "standin", StatReporter.ReportType.IMP);
        // Waits for both conditions because the kept row may be removed after the server has it;
        // checking only one could race with the other.
        waitFor(() -> received().contains("idea-2:2") && kept().isEmpty());
        // contains rather than an exact list, since the assertions fix no order between idea-3 and
        // idea-2; the list is the failure message.
        assertTrue(received().toString(), received().contains("idea-3:1"));
        assertTrue(received().toString(), received().contains("idea-2:2"));
        assertEquals("[]", kept().toString());
    }

    @Test
    public void aFailedTrackingUrlIsSentLaterEvenWhenTheSameUrlGetsThroughMeanwhile() throws Exception {
        String url = "http://ad.videoapp.example/track?event=imp&idea=idea-9";
        StandInServer.failNext("ad.videoapp.example", "/track", 500);
        StatReporter.getInstance().reportUrl(url);
        waitFor(() -> keptUrls().contains(url));

        // the same URL fired again gets through, and the kept failure is sent after it
        StatReporter.getInstance().reportUrl(url);
        // Two tracks: the second call plus the resent first one; the refused first attempt is not
        // among them.
        waitFor(() -> tracks() == 2 && keptUrls().isEmpty());
        assertEquals(2, tracks());
        assertEquals("[]", keptUrls().toString());
    }

    private static int tracks() {
        Store store = StandInServer.store();
        synchronized (store) {
            return store.list("adTracks").size();
        }
    }

    /** The tracking URLs the SDK keeps unsent. */
    private static List<String> keptUrls() {
        // Tracking URLs are kept in their own table, apart from the reports in cachedata_new.
        return kept("SELECT url FROM cachedata_third_new");
    }
}
