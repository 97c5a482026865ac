/*
 * Gates the splash ad in two steps. isAdValid checks the stored file and the show interval and
 * remembers its verdict. onOwnAdChecked then turns an allowed verdict into the new last-shown time
 * in the static POAds.adver_show_lasttime. That timestamp is shared by every instance for the life
 * of the process, so the interval spans separate splash screens.
 */
package com.yixia.videoeditor.ui.base;

import android.content.Intent;

import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POAds;

import java.io.File;

/**
 * Base of screens that show the app's own full-screen advertisement (the splash). It decides
 * whether a stored ad may be shown ({@link #isAdValid(POAds)}), remembers when one was shown
 * ({@link #onOwnAdChecked()}), starts the next screen ({@link #launchActivity}) and closes itself
 * when the ad is over or skipped ({@link #closePage(boolean)}).
 */
public class AdverBaseActivity extends BaseActivity {

    /** Whether the last {@link #isAdValid(POAds)} check allowed an ad. */
    private boolean adAllowed;

    /**
     * True when the ad can be shown now: its file was downloaded completely and is on the storage,
     * and at least its "time_interval" (seconds) has passed since an ad was last shown in this run
     * of the app.
     */
    public boolean isAdValid(POAds ads) {
        // Reset first, so a failed check never leaves an earlier allow in place for
        // onOwnAdChecked.
        adAllowed = false;
        if (ads == null || ads.downloadStatus != POAds.STATUS_DOWNLOADED || StringUtils.isEmpty(ads.sdcardPath)) {
            return false;
        }
        File file = new File(ads.sdcardPath);
        if (!file.exists() || file.length() == 0) {
            return false;
        }
        // No earlier show (0) or a zero interval skips the wait. With a 30-second interval and the
        // last show 12 000 ms ago, 12 000 < 30 000, so the ad is refused. The 1000L keeps the
        // product in long arithmetic.
        if (POAds.adver_show_lasttime > 0 && ads.timeInterval > 0
                && System.currentTimeMillis() - POAds.adver_show_lasttime < ads.timeInterval * 1000L) {
            return false;
        }
        adAllowed = true;
        return true;
    }

    /**
     * Called once the screen has decided about its own ad: when the check allowed one, the time is
     * kept as the last time an ad was shown, which the next check's interval counts from.
     */
    public void onOwnAdChecked() {
        if (adAllowed) {
            POAds.adver_show_lasttime = System.currentTimeMillis();
            // Cleared so a second call without a new check does not move the timestamp again.
            adAllowed = false;
        }
    }

    /** Starts the screen; with animated it fades in. */
    public void launchActivity(Class<?> screen, boolean animated) {
        startActivity(new Intent(this, screen));
        if (animated) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Closes the screen. With animated, it slides away like a back step; without, any transition
     * the caller set for the next screen stays in effect.
     */
    public void closePage(boolean animated) {
        finish();
        if (animated) {
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }
}
