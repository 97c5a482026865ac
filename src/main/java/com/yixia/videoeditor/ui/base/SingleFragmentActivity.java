/*
 * Hosts exactly one fragment in the container of activity_single_fragment. onCreate asks the
 * subclass for that fragment only while the container is empty. On a first start the container is
 * always empty. After a re-creation the fragment manager has already put the old fragment back, so
 * the subclass is not asked.
 */
package com.yixia.videoeditor.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.yixia.videoeditor.R;

/**
 * A screen that shows one fragment filling it. The subclass makes the fragment in
 * {@link #createFragment()} (or {@link #createContentFragment()}, the same thing under the name
 * some screens use); it is added once, and after a re-creation the fragment manager restores it.
 */
public abstract class SingleFragmentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);
        FragmentManager manager = getSupportFragmentManager();
        // Checking the container first keeps a restored fragment from getting a second copy added
        // over it.
        if (manager.findFragmentById(R.id.fragment_container) == null) {
            Fragment fragment = createFragment();
            // Both factory methods return null by default. That null leaves the screen empty
            // instead of reaching add.
            if (fragment != null) {
                manager.beginTransaction().add(R.id.fragment_container, fragment).commit();
            }
        }
    }

    /** The fragment the screen shows; by default the one from {@link #createContentFragment()}. */
    protected Fragment createFragment() {
        return createContentFragment();
    }

    /** The fragment the screen shows, for screens that name it so; none by default. */
    protected Fragment createContentFragment() {
        return null;
    }
}
