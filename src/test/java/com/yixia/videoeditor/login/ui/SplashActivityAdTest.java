package com.yixia.videoeditor.login.ui;

import static com.yixia.videoeditor.Taps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import com.google.gson.JsonObject;
import com.yixia.videoeditor.category.ui.CategoryFeedFragment2;
import com.yixia.videoeditor.po.POFeed;
import com.yixia.videoeditor.ui.FragmentTabsActivity;
import com.yixia.videoeditor.ui.home.ads.SdkADUtil;
import com.yixia.videoeditor.ui.home.ads.SdkAdLoader;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import stubs.server.StandInServer;
import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityAdTest {

    private final Store store = StandInServer.store();

    /** Ads switched on in the stand-in's global config. */
    @Before
    public void setUp() {
        StandInServer.reset();
        synchronized (store) {
            JsonObject adSdk = store.object("global").getAsJsonObject("showStyle").getAsJsonObject("adSdk");
            adSdk.addProperty("showAll", true);
            adSdk.addProperty("openScreen", true);
        }
    }

    private boolean reported(String actType) {
        return store.find("adReports", "act_type", actType) != null;
    }

    @Test
    public void splashAdShowAndClickReachTheAdStore() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> reported("1") && splash.sdkSplashAd != null && splash.sdkSplashAd.isShown());
        assertEquals("idea-splash", store.find("adReports", "act_type", "1").get("idea_id").getAsString());
        // the ad shows on the splash, which waits for it
        View ad = splash.sdkSplashAd;
        assertTrue(ad.isShown());
        assertTrue(ad.getWidth() + "x" + ad.getHeight(), ad.getWidth() > 0 && ad.getHeight() > 0);
        assertFalse(splash.isFinishing());

        assertTrue(splash.sdkSplashAd.getChildAt(0).performClick());
        waitFor(() -> reported("2"));
        assertEquals("idea-splash", store.find("adReports", "act_type", "2").get("idea_id").getAsString());
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(FragmentTabsActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void homeFeedAsksForAndMergesANativeAd() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> SdkADUtil.getInstance().getAdUrl() != null);
        assertTrue(SdkADUtil.getInstance().getAdAvailable());

        // The feed waits at most 1 s for its ad after its own page arrives, while the host may take
        // longer than that to hand the ad's reply over: the page is answered once the ad is in.
        CountDownLatch feedPage = new CountDownLatch(1);
        StandInServer.holdNext("api.video.example", "/1/recommend/index.json", feedPage);
        ActivityController<FragmentTabsActivity> tabs = Robolectric.buildActivity(FragmentTabsActivity.class).setup();
        CategoryFeedFragment2 feed = homeFeed(tabs.get());
        waitFor(() -> adLoaded(feed));
        feedPage.countDown();
        POFeed ad = feedAd(tabs.get());
        assertNotNull(ad);
        assertEquals("idea-gif", ad.sdkAd.getIdeaId());

        // the next start shows the cached feed with the ad saved with it (the feed itself can't be had)
        StandInServer.failNext("api.video.example", "/1/recommend/index.json", 500);
        POFeed saved = feedAd(Robolectric.buildActivity(FragmentTabsActivity.class).setup().get());
        assertNotNull(saved);
        assertEquals(ad.title, saved.title);
    }

    private static CategoryFeedFragment2 homeFeed(FragmentTabsActivity tabs) {
        CategoryFeedFragment2 feed = null;
        for (Fragment home : tabs.getSupportFragmentManager().getFragments()) {
            for (Fragment page : home.getChildFragmentManager().getFragments()) {
                if (page instanceof CategoryFeedFragment2) feed = (CategoryFeedFragment2) page;
            }
        }
        assertNotNull(feed);
        return feed;
    }

    /** Whether the feed's ad request has had its answer (the loader's latch is down). */
    private static boolean adLoaded(CategoryFeedFragment2 feed) {
        try {
            Field loader = CategoryFeedFragment2.class.getDeclaredField("adManager");
            loader.setAccessible(true);
            Object adManager = loader.get(feed);
            if (adManager == null) return false;
            Field latch = SdkAdLoader.class.getDeclaredField("loadLatch");
            latch.setAccessible(true);
            CountDownLatch loadLatch = (CountDownLatch) latch.get(adManager);
            return loadLatch != null && loadLatch.getCount() == 0;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The ad among the home feed's rows, once the feed shows. */
    private static POFeed feedAd(FragmentTabsActivity tabs) throws InterruptedException {
        final CategoryFeedFragment2 list = homeFeed(tabs);
        waitFor(() -> list.getCount() > 0);
        POFeed ad = null;
        for (int i = 0; i < list.getCount(); i++) {
            if ("sdk_ad".equals(list.getItem(i).type)) ad = list.getItem(i);
        }
        return ad;
    }
}
