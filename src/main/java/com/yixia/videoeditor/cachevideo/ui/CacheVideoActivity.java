/*
 * Hosts the cache page in a single-fragment screen and routes the back key through that page
 * first.
 */
package com.yixia.videoeditor.cachevideo.ui;

import android.support.v4.app.Fragment;

import com.yixia.videoeditor.R;

import com.yixia.videoeditor.ui.base.SingleFragmentActivity;

/**
 * The downloaded ("cached") videos screen, shown by {@link CacheVideoFragment2}. Callers put the
 * boolean extra "cachevideo_flag" (true) when they open the screen from a download notice or
 * link.
 */
public class CacheVideoActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new CacheVideoFragment2();
    }

    @Override
    public void onBackPressed() {
        // The page answers true when it handled the back press itself (a video player it closes).
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Back is swallowed while the shown page reports its title hidden; any other fragment in
        // fragment_container, or none at all, falls through to the default back handling.
        if (shown instanceof CacheVideoFragment2 && ((CacheVideoFragment2) shown).isTitleHidden()) {
            return;
        }
        super.onBackPressed();
    }
}
