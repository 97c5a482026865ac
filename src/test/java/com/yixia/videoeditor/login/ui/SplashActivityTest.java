/*
 * Runs SplashActivity under Robolectric with native graphics and follows it to
 * FragmentTabsActivity in two ways. On a first start it waits for the device check answer and
 * opens home with the link that answer returned. On a later start it shows an ad saved earlier
 * through AdsRepository until its skip view is tapped. The device_chackH5/is_activity preference
 * decides which path a start takes: the first test checks that it is set after the check, and the
 * second sets it before building the activity.
 */
package com.yixia.videoeditor.login.ui;

import static com.yixia.videoeditor.Taps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.Taps;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.utils.AdsRepository;
import com.yixia.videoeditor.login.startup.SplashManager;
import com.yixia.videoeditor.po.POAds;
import com.yixia.videoeditor.ui.FragmentTabsActivity;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;
import stubs.server.StandInServer;

/**
 * The splash: the first start's device check, and its own downloaded ad on a later start (the ad
 * SDK's splash ad: SplashActivityAdTest).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashActivityTest {

    @Before
    public void setUp() {
        // Only the server is reset here; each test sets the preference and singleton state it
        // relies on itself.
        StandInServer.reset();
    }

    @Test
    public void theFirstStartGoesHomeOnTheDeviceCheckAnswer() throws Exception {
        // a new process: the process-wide SplashManager is made anew, against this Application
        ReflectionHelpers.setStaticField(SplashManager.class, "instance", null);
        // the stand-in's device check (appChackH5.json) answers this model with a link to open
        ShadowBuild.setModel("Kite Phone 7");
        // Built after the singleton is cleared and the model set, since both come into play as the
        // splash starts.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash finishes itself once the check answer is handled, so its finishing is what
        // the test waits for.
        waitFor(splash::isFinishing);
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(FragmentTabsActivity.class.getName(), home.getComponent().getClassName());
        // The link from the check answer is passed on as the home intent's data.
        assertEquals("miaopai://open?type=0&scid=v1", home.getDataString());
        // the check is marked done: a later start does not ask again
        assertTrue(PreferenceUtils.getBoolean(splash, "device_chackH5", "is_activity"));
    }

    @Test
    public void theOwnDownloadedAdShowsAndItsSkipGoesHome() throws Exception {
        // a later start: the first start's device check is done, so the splash waits for its ad
        PreferenceUtils.putBoolean(RuntimeEnvironment.getApplication(), "device_chackH5", "is_activity", true);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ad.png");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // NATIVE graphics mode lets Bitmap.compress write real PNG bytes, and the ad record's
        // sdcardPath points at this 16 by 16 picture in the cache directory.
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(picture.toPath(), png.toByteArray());
        // The record is marked to show, downloaded just now, with showTime 5, and it is saved
        // before the activity is built so the splash finds it while starting.
        POAds ad = new POAds();
        ad.db_id = "ad-1";
        ad.isShowAd = true;
        ad.showTime = 5;
        ad.downloadStatus = POAds.STATUS_DOWNLOADED;
        ad.downloadTime = System.currentTimeMillis();
        ad.sdcardPath = picture.getPath();
        new AdsRepository().save(ad);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The skip view, textview, appears with the ad, so its being on screen is what the test
        // waits for.
        waitFor(() -> splash.findViewById(R.id.textview) != null && splash.findViewById(R.id.textview).isShown());
        View shown = splash.findViewById(R.id.adver_imageview);
        assertTrue(shown.isShown() && shown.getWidth() > 0 && shown.getHeight() > 0);
        assertFalse(splash.isFinishing());

        Taps.tap(splash.findViewById(R.id.textview));
        // The tap ends the splash at once, without waiting out the ad's show time.
        assertTrue(splash.isFinishing());
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(FragmentTabsActivity.class.getName(), home.getComponent().getClassName());
    }
}
