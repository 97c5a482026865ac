/*
 * Returns a new DirectSeedFragment from createFragment each time the SingleFragmentActivity base
 * asks for one; the activity adds nothing else.
 */
package com.yixia.videoeditor.ui.yizhibo;

import android.support.v4.app.Fragment;

import com.yixia.videoeditor.ui.base.SingleFragmentActivity;

/**
 * The live broadcasts now on air ({@link DirectSeedFragment}, which has its own title bar).
 * Opened without extras.
 */
public class DirectSeedingActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new DirectSeedFragment();
    }
}
