/*
 * Loads a splash ad with YXSplashAd and follows its countdown on Robolectric's main looper. The
 * timer text starts at 5s and drops by one each second, and the skip view appears once the skip
 * delay set here has passed. Clicking skip closes the ad at once, reports both the exposure and
 * the skip to the ad server, and stops the countdown. The listener records events in one ordered
 * list, so the test checks both which callbacks came and in what order.
 */
package com.yixia.sdk;

import static com.yixia.videoeditor.Taps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonElement;
import com.yixia.sdk.listener.YXAdListener;
import com.yixia.sdk.model.AdSize;
import com.yixia.sdk.model.XResponseEntity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Store;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class YXSplashAdTest {

    /**
     * Callback names in the order they were called; comparing toString checks content and order in
     * one step.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // Clears the server's data, including the kept ad reports that reportTypes reads.
        StandInServer.reset();
    }

    /** act_type of the reports the ad server kept. */
    static List<String> reportTypes() {
        List<String> types = new ArrayList<>();
        Store store = StandInServer.store();
        synchronized (store) {
            for (JsonElement r : store.list("adReports")) {
                types.add(r.getAsJsonObject().get("idea_id").getAsString() + ":" + r.getAsJsonObject().get("act_type").getAsString());
            }
        }
        return types;
    }

    @Test
    public void splashAdLoadsAndItsTimerCountsDownToTheSkip() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        YXSplashAd splash = new YXSplashAd(context, "16", "209", AdSize.create(720, 1280), new YXAdListener() {
            @Override
            public void onAdLoaded() {
                events.add("loaded");
            }

            @Override
            public void onAdExposure() {
                events.add("exposure");
            }

            @Override
            public void onAdClicked(XResponseEntity.XIdeaEntity idea) {
                events.add("click");
            }

            @Override
            public void onAdClosed() {
                events.add("closed");
            }

            @Override
            public void onNoAd(int errorCode) {
                events.add("noAd " + errorCode);
            }
        });
        // With a 2-second skip delay and a 5-second timer, skip stays hidden at 5s and 4s and
        // shows at 3s, after two one-second steps.
        splash.setSkipDelaySeconds(2);
        splash.load();
        // Waits for exposure or a no-ad answer; a no-ad answer then fails the next assertion and
        // shows its code.
        waitFor(() -> events.contains("exposure") || events.toString().contains("noAd"));
        assertEquals("[loaded, exposure]", events.toString());

        TextView seconds = (TextView) splash.findViewById(R.id.ad_timer_text);
        View skip = splash.findViewById(R.id.ad_timer_skip);
        assertEquals("5s", seconds.getText().toString());
        assertEquals(View.GONE, skip.getVisibility());

        // idleFor moves the main looper's clock ahead by one second and runs the delayed messages
        // that fall due, which is one countdown tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("4s", seconds.getText().toString());
        assertEquals(View.GONE, skip.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("3s", seconds.getText().toString());
        assertEquals(View.VISIBLE, skip.getVisibility());

        // performClick returns true only when the view has a click listener, so this also checks
        // that the skip is wired.
        assertTrue(skip.performClick());
        // closed is already in the list right after the click, so the close callback runs
        // synchronously inside the click.
        assertEquals("[loaded, exposure, closed]", events.toString());
        // the exposure and the skip reached the ad server (act_type 1 and 6)
        waitFor(() -> reportTypes().contains("idea-splash:6") && reportTypes().contains("idea-splash:1"));
        assertTrue(reportTypes().toString(), reportTypes().contains("idea-splash:1"));
        assertTrue(reportTypes().toString(), reportTypes().contains("idea-splash:6"));
        // the countdown stopped with the skip
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(events.toString(), events.toString().contains("closed, closed"));
        splash.destroy();
    }
}
