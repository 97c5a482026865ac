package com.yixia.videoeditor.commom.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.google.gson.JsonElement;
import com.yixia.mprecord.editvideo.helper.ThemeApi;
import com.yixia.mprecord.po.MpRecordNetFilter;
import com.yixia.videoeditor.Taps;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.base.common.tasks.DeviceActivateTask;
import com.yixia.videoeditor.commom.net.api.ApiCall;
import com.yixia.videoeditor.commom.net.api.ApiCallFactory;
import com.yixia.videoeditor.commom.net.callback.Callback2;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.utils.ResponseParser;
import com.yixia.videoeditor.po.Version;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import stubs.server.Call;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class NetworkStackTest {

    @Before
    public void setUp() {
        // Clears the recorded requests and store changes from earlier tests, so last() and the
        // store counts see only this test's traffic.
        StandInServer.reset();
    }

    private static Call last(String path) {
        // The loop keeps overwriting found, so the newest matching request wins; null means the
        // path was never requested.
        Call found = null;
        for (Call c : StandInServer.requests()) {
            if (c.path.equals(path)) found = c;
        }
        return found;
    }

    @Test
    public void signedRequestIsParsedAndAnErrorGivesTheErrorResult() {
        // getHotWord makes a blocking request, so its Call is already recorded when the next line
        // looks it up.
        String word = HttpUtils.getHotWord();
        Call call = last("/m/hotword.json");
        assertEquals("c.videoapp.example", call.host);
        // signed by the (stand-in) native library: 16 hex digits
        assertTrue(call.headers.toString(), call.headers.get("sign").matches("[0-9a-f]{16}"));
        boolean isTopic = false;
        for (JsonElement t : StandInServer.store().list("topics")) {
            isTopic |= t.toString().contains("\"" + word + "\"");
        }
        assertTrue(word, isTopic);

        // ver.json is sent without a signature and parsed into a Version
        Version version = ResponseParser.parseVersion(
                HttpUtils.request(HttpUtils.getBaseUrl() + "ver.json", new HashMap<String, Object>()));
        assertEquals(StandInServer.store().object("version").get("ver").getAsInt(), version.ver);
        assertNull(last("/ver.json").headers.get("sign"));

        // failNext makes only the next request to this host and path get a 500; the following
        // lines check that a failure yields "error" from getHotWord, and "" from request.
        StandInServer.failNext("c.videoapp.example", "/m/hotword.json", 500);
        assertEquals("error", HttpUtils.getHotWord());
        StandInServer.failNext("c.videoapp.example", "/ver.json", 500);
        String failed = HttpUtils.request(HttpUtils.getBaseUrl() + "ver.json", new HashMap<String, Object>());
        assertEquals("", failed);
        // An empty response parses to no Version and counts as no success, so callers can't
        // mistake a failure for data.
        assertNull(ResponseParser.parseVersion(failed));
        assertFalse(ResponseParser.isSuccess(failed));
    }

    @Test
    public void rxCallDeliversTheParsedResultOnTheMainThread() throws Exception {
        // The callbacks run on another thread, so the results are handed back through atomic
        // holders that the polling test thread can read.
        final AtomicReference<List<MpRecordNetFilter>> result = new AtomicReference<>();
        final AtomicReference<Thread> thread = new AtomicReference<>();
        final AtomicReference<Throwable> error = new AtomicReference<>();
        ApiCallFactory.create().getService(ThemeApi.class).fetchFilterThemes("token-u1", 1, 20, 1)
                .enqueue(new Callback2<List<MpRecordNetFilter>>() {
                    @Override public void onStart() { }
                    @Override public void onSuccess(List<MpRecordNetFilter> res) {
                        result.set(res);
                        thread.set(Thread.currentThread());
                    }
                    @Override public void onError(Throwable e) { error.set(e); }
                    @Override public void onCancel() { }
                });
        Taps.waitFor("the call's result or error", () -> result.get() != null || error.get() != null);
        assertNull(error.get());
        assertEquals(2, result.get().size());
        assertEquals("warm", result.get().get(0).folderName);
        // onSuccess must run on the main looper's thread, where screens can touch their views.
        assertSame(Looper.getMainLooper().getThread(), thread.get());
        // Confirms the call's token argument went out as the request's token parameter.
        assertEquals("token-u1", last("/m/v6_theme.json").param("token"));
    }

    @Test
    public void aDeliveredCallIsNotReportedAsCancelledWhenTheScreenLaterCancelsIt() throws Exception {
        final AtomicReference<List<MpRecordNetFilter>> result = new AtomicReference<>();
        final AtomicBoolean cancelled = new AtomicBoolean();
        ApiCall<List<MpRecordNetFilter>> call = ApiCallFactory.create().getService(ThemeApi.class)
                .fetchFilterThemes("token-u1", 1, 20, 1);
        call.enqueue(new Callback2<List<MpRecordNetFilter>>() {
            @Override public void onStart() { }
            @Override public void onSuccess(List<MpRecordNetFilter> res) { result.set(res); }
            @Override public void onError(Throwable e) { }
            @Override public void onCancel() { cancelled.set(true); }
        });
        Taps.waitFor("the call's result", () -> result.get() != null);
        // Cancelling after onSuccess has run, then idling the main looper to run anything cancel
        // posted, must not call onCancel.
        call.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cancelled.get());
    }

    @Test
    public void deviceActivationIsReportedOnce() throws Exception {
        VideoApplication app = VideoApplication.getInstance();
        // The execute(String...) overload runs the task with no arguments.
        new DeviceActivateTask(app).execute(new String[0]);
        // The flag in the "device_activity" preferences is what the task sets once the server has
        // accepted the report.
        Taps.waitFor("the device's activation", () -> PreferenceUtils.getBoolean(app, "device_activity", "is_activity"));
        assertTrue(StandInServer.requests().toString(), PreferenceUtils.getBoolean(app, "device_activity", "is_activity"));
        Call call = last("/activate.json");
        // the values were sent encrypted and read back by the stand-in
        assertEquals(app.getChannel(), call.param("channel"));
        assertEquals(1, StandInServer.store().list("devices").size());

        // already activated: no second report
        StandInServer.clearRequests();
        new DeviceActivateTask(app).execute(new String[0]);
        // Nothing is expected to happen, so there is no condition to wait for; the test gives the
        // task a fixed time and then runs its main-thread steps.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(last("/activate.json"));
    }
}
