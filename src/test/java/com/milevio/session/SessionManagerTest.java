/*
 * Checks under Robolectric that SessionManager reports both the start and the end of a session to
 * the report endpoint, using the session that the app's own start opened as the first case. The
 * test then makes the app look in front through a faked running-task list, starts a second session
 * and removes the task so that session ends. The request log and the static SessionManager.running
 * flag are shared by every step, so the steps must run in this order.
 */
package com.milevio.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import com.yixia.videoeditor.Taps;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.commom.utils.ChannelUtils;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.Call;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    /**
     * Keeps only the calls to the report host and path, in the order StandInServer recorded them,
     * so get(0) is the earliest report.
     */
    private static List<Call> reports() {
        List<Call> out = new ArrayList<>();
        for (Call c : StandInServer.requests()) {
            if (c.host.equals("qs.milevio.example") && c.path.equals("/milevio")) out.add(c);
        }
        return out;
    }

    @Test
    public void startAndStopOfASessionAreReported() throws Exception {
        VideoApplication app = VideoApplication.getInstance();
        // the app's start already began a session and reported it (its end too, when it passed a second boundary)
        Taps.waitFor("the first session's report", () -> reports().size() >= 1);
        // a fresh install's first report carries the app's channel (the manifest's UMENG_CHANNEL)
        assertEquals(ChannelUtils.getChannel(app), new String(Base64.getUrlDecoder().decode(reports().get(0).params.get("channel")), StandardCharsets.UTF_8));
        // The first session has to be over before the log is cleared, or its end report could land
        // among the new session's reports and break the counts below.
        Taps.waitFor("the first session's end", () -> !SessionManager.running);

        // in front: a new session is reported at its start, and its end once the app leaves the front
        shadowOf(app).grantPermissions("android.permission.GET_TASKS");
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app.getPackageName(), "Main");
        shadowOf(am).setTasks(Collections.singletonList(top));
        // Drops the first session's reports, so the counts below cover only the new session.
        StandInServer.clearRequests();
        SessionManager.startSession(app);
        Taps.waitFor("the new session's report", () -> reports().size() >= 1);
        // The pause gives a stray extra report time to arrive; exactly one report shows the
        // session stays open while the app is in front.
        Thread.sleep(1500);
        assertEquals(1, reports().size());

        // An empty task list means the app is no longer in front, which must end the session.
        shadowOf(am).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
        // the end is reported (and counted on arrival) before the session is marked as ended
        Taps.waitFor("the session's end, reported", () -> reports().size() >= 2 && !SessionManager.running);
        // Exactly two reports, one start and one end, with no repeats.
        assertEquals(2, reports().size());
        assertTrue(!SessionManager.running);
    }
}
