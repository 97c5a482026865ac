package com.yixia.videoeditor.analytics;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yixia.videoeditor.Taps;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.commom.db.DbHelper;
import com.yixia.videoeditor.commom.utils.AnalyticsUtils;
import com.yixia.videoeditor.po.DBDeliverCacheModel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.Store;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DeliverSenderTest {

    @Before
    public void setUp() {
        StandInServer.reset();
        new DbHelper<DBDeliverCacheModel>().clear(DBDeliverCacheModel.class);
    }

    /** A report as DeliverStatistics builds one: the device fields and a one-event list. */
    private static JSONObject report(String eventId) throws Exception {
        // addEventParams adds the time and the event id to this map; delivered reads the id back
        // under the key eventId.
        Map<String, Object> event = new HashMap<>();
        event.put("startType", 1);
        AnalyticsUtils.addEventParams(System.currentTimeMillis(), eventId, event);
        Map<String, Object> device = new HashMap<>();
        AnalyticsUtils.addDeviceParams(VideoApplication.getInstance(), device);
        // The device fields become the report's top-level keys and the event a one-element array,
        // the shape delivered reads back as data.event[0].eventId.
        JSONObject report = new JSONObject(device);
        report.put("event", new JSONArray().put(new JSONObject(event)));
        return report;
    }

    /** Event ids of the reports the report host kept, in order. */
    private static List<String> delivered() {
        List<String> ids = new ArrayList<>();
        Store store = StandInServer.store();
        synchronized (store) {
            for (JsonElement d : store.list("deliveries")) {
                JsonObject data = d.getAsJsonObject().getAsJsonObject("data");
                ids.add(data.getAsJsonArray("event").get(0).getAsJsonObject().get("eventId").getAsString());
            }
        }
        return ids;
    }

    private static List<DBDeliverCacheModel> cached() {
        // Only rows of type 1 are read; this is where the failed report is expected to land.
        return new DbHelper<DBDeliverCacheModel>().queryForAll(DBDeliverCacheModel.class, "type", 1);
    }

    @Test
    public void reportsReachTheHostAndAFailedOneIsCachedAndSentAgain() throws Exception {
        new DeliverSender().reportStartApp(report("start"));
        // reportStartApp returns before the request is done, so the test waits for the host to
        // receive it.
        Taps.waitFor("the start report at the host", () -> !delivered().isEmpty());
        assertEquals("[start]", delivered().toString());

        // the host fails once: the report is cached ...
        StandInServer.failNext("log.service.example", "/miaopai", 500);
        JSONObject exit = report("exit");
        new DeliverSender().reportExitApp(exit);
        Taps.waitFor("the failed report cached", () -> !cached().isEmpty());
        assertEquals(1, cached().size());
        // The cache keeps the report's exact JSON text.
        assertEquals(exit.toString(), cached().get(0).data);
        // The failed report never reached the host's list.
        assertEquals("[start]", delivered().toString());

        // ... and sent again once the host is back, which empties the cache
        new DeliverCacheTask().resendAll();
        Taps.waitFor("the cache emptied", () -> cached().isEmpty());
        assertEquals(0, cached().size());
        assertEquals("[start, exit]", delivered().toString());
    }
}
