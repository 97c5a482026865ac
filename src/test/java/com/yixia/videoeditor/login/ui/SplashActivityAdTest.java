/*
 * Checks the ad SDK path end to end against StandInServer. With ads switched on in the global
 * config, the splash's ad and the home feed's native ad are shown and tapped, and each show and
 * click must arrive at the server as an adReports item. The reports are matched by idea_id and
 * act_type through reported, which the tests poll with waitFor because the reports are sent
 * asynchronously. The feed test also reaches into CategoryFeedFragment2 and SdkAdLoader by
 * reflection to tell when the ad reply is in, and holds the feed page until then. It ends by
 * restarting the tabs with the feed request failing, so that only the saved ad can show.
 */
package com.yixia.videoeditor.login.ui;

import static com.yixia.videoeditor.Taps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import com.google.gson.JsonObject;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.Taps;
import com.yixia.videoeditor.category.ui.CategoryFeedFragment2;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.po.POFeed;
import com.yixia.videoeditor.ui.FragmentTabsActivity;
import com.yixia.videoeditor.ui.find.InternalBrowserActivity;
import com.yixia.videoeditor.ui.home.ads.SdkADUtil;
import com.yixia.videoeditor.ui.home.ads.SdkAdLoader;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import stubs.server.StandInServer;
import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityAdTest {

    /**
     * This is the store that setUp edits and reported reads, and edits to it are made under its
     * monitor.
     */
    private final Store store = StandInServer.store();

    /** Ads switched on in the stand-in's global config. */
    @Before
    public void setUp() {
        StandInServer.reset();
        synchronized (store) {
            // Both flags sit under global.showStyle.adSdk, and the splash and the feed ask for SDK
            // ads only with them on.
            JsonObject adSdk = store.object("global").getAsJsonObject("showStyle").getAsJsonObject("adSdk");
            adSdk.addProperty("showAll", true);
            adSdk.addProperty("openScreen", true);
        }
    }

    /** Whether the idea's report of actType (1 show, 2 click) reached the stand-in. */
    private boolean reported(String ideaId, String actType) {
        // Show and click reports share the idea_id, so every report for the idea is scanned and
        // act_type, compared as a string, tells them apart.
        for (JsonObject report : store.findAll("adReports", "idea_id", ideaId)) {
            if (actType.equals(report.get("act_type").getAsString())) return true;
        }
        return false;
    }

    @Test
    public void splashAdShowAndClickReachTheAdStore() throws Exception {
        // a later start: the first start's device check is done, so the splash waits for its ad
        PreferenceUtils.putBoolean(RuntimeEnvironment.getApplication(), "device_chackH5", "is_activity", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Both the show report and the ad view on screen are awaited, since either may come first.
        waitFor(() -> reported("idea-splash", "1") && splash.sdkSplashAd != null && splash.sdkSplashAd.isShown());
        assertTrue(reported("idea-splash", "1"));
        // the ad shows on the splash, which waits for it
        View ad = splash.sdkSplashAd;
        assertTrue(ad.isShown());
        // The size goes into the failure message, so an ad laid out at zero size shows its
        // dimensions.
        assertTrue(ad.getWidth() + "x" + ad.getHeight(), ad.getWidth() > 0 && ad.getHeight() > 0);
        // Not finishing shows that the splash is still waiting on its ad instead of moving on.
        assertFalse(splash.isFinishing());

        // performClick returns true only when a click listener ran, so this requires the ad's
        // first child to handle the click.
        assertTrue(splash.sdkSplashAd.getChildAt(0).performClick());
        waitFor(() -> reported("idea-splash", "2"));
        assertTrue(reported("idea-splash", "2"));
        // After the click the splash starts the home tabs, and its intent is read from
        // Robolectric's record.
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(FragmentTabsActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void homeFeedAsksForAndMergesANativeAd() throws Exception {
        // The splash runs here only for its ad setup; waiting for getAdUrl means the ad config is
        // loaded before the feed asks for an ad.
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> SdkADUtil.getInstance().getAdUrl() != null);
        assertTrue(SdkADUtil.getInstance().getAdAvailable());

        // The feed waits at most 1 s for its ad after its own page arrives, while the host may take
        // longer than that to hand the ad's reply over: the page is answered once the ad is in.
        CountDownLatch feedPage = new CountDownLatch(1);
        // feedPage is counted down only after adLoaded turns true below; until then the held feed
        // request gets no answer.
        StandInServer.holdNext("api.video.example", "/1/recommend/index.json", feedPage);
        // past the introduction a fresh install shows over the feed
        PreferenceUtils.setFirstInstall(false);
        ActivityController<FragmentTabsActivity> tabs = Robolectric.buildActivity(FragmentTabsActivity.class).setup();
        CategoryFeedFragment2 feed = homeFeed(tabs.get());
        // The page is released only after the loader's latch is down, so the ad reply is in before
        // the feed's page arrives.
        waitFor(() -> adLoaded(feed));
        feedPage.countDown();
        // feedAd waits for the feed to have rows, then returns the last row of type sdk_ad, or
        // null.
        POFeed ad = feedAd(tabs.get());
        assertNotNull(ad);
        assertEquals("idea-gif", ad.sdkAd.getIdeaId());

        // the ad's row is shown (its show is reported); a tap on its picture reports the click and opens its target
        View picture = adPicture(feed, ad);
        waitFor(() -> reported("idea-gif", "1"));
        assertTrue(reported("idea-gif", "1"));
        // Intents started earlier are cleared, so the next one read is the one the tap opened.
        shadowOf(tabs.get()).clearNextStartedActivities();
        Taps.tap(picture);
        waitFor(() -> reported("idea-gif", "2"));
        assertTrue(reported("idea-gif", "2"));
        Intent opened = shadowOf(tabs.get()).getNextStartedActivity();
        assertEquals(InternalBrowserActivity.class.getName(), opened.getComponent().getClassName());
        // The ad's target reaches the browser in the url extra.
        assertEquals("http://m.videoapp.example/cats", opened.getStringExtra("url"));

        // the next start shows the cached feed with the ad saved with it (the feed itself can't be had)
        StandInServer.failNext("api.video.example", "/1/recommend/index.json", 500);
        POFeed saved = feedAd(Robolectric.buildActivity(FragmentTabsActivity.class).setup().get());
        assertNotNull(saved);
        // Compared by title rather than identity, as the new activity holds its own POFeed
        // objects.
        assertEquals(ad.title, saved.title);
    }

    /**
     * Searches the child fragments of each top-level fragment in the tabs activity. The last
     * CategoryFeedFragment2 found wins, and finding none fails the test.
     */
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
        // Reads private fields by reflection: the fragment's adManager and, on it, SdkAdLoader's
        // loadLatch. A null loader or latch counts as not loaded, and a missing field fails the
        // test through AssertionError.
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

    /** The picture of the ad's row, scrolled into sight in the feed's list. */
    private static View adPicture(CategoryFeedFragment2 feed, POFeed ad) {
        ListView list = (ListView) feed.getView().findViewById(android.R.id.list);
        int position = -1;
        // The ad's index is found by identity among the feed's items.
        for (int i = 0; i < feed.getCount(); i++) {
            if (feed.getItem(i) == ad) position = i;
        }
        // ListView positions count header views but the feed's items do not, so the index is
        // shifted; an ad at item 3 with one header selects position 4.
        list.setSelection(position + list.getHeaderViewsCount());
        // Idling the main looper lets the list lay out the rows around the selection before they
        // are searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View picture = list.getChildAt(i).findViewById(R.id.topic_bg);
            // The picture's tag holds the item index, so a recycled row that shows another item is
            // not taken.
            if (picture != null && Integer.valueOf(position).equals(picture.getTag())) return picture;
        }
        throw new AssertionError("the ad's row is not shown");
    }

    /** The ad among the home feed's rows, once the feed shows. */
    private static POFeed feedAd(FragmentTabsActivity tabs) throws InterruptedException {
        final CategoryFeedFragment2 list = homeFeed(tabs);
        waitFor(() -> list.getCount() > 0);
        POFeed ad = null;
        // Scanning continues to the end, so the last sdk_ad row is returned, or null when the feed
        // has none.
        for (int i = 0; i < list.getCount(); i++) {
            if ("sdk_ad".equals(list.getItem(i).type)) ad = list.getItem(i);
        }
        return ad;
    }
}
