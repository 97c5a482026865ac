/*
 * Shows one topic's list under the titled layout. It reads the topic id and name from the
 * launching intent, and uses the name as the title only when both the name and the title view are
 * present. It then adds a TopicListFragment to R.id.fragment_container when the container is
 * empty.
 */
package com.yixia.videoeditor.ui.find;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.ui.base.BaseActivity;
import com.yixia.videoeditor.ui.find.topic.TopicListFragment;

/**
 * A topic collection (a topic whose feed entry is marked as a collection): the videos of the
 * topic, newest first.
 * <p>
 * Extras: "stpId" (the topic's id) and "stpName" (its name, also the screen's title; may be
 * absent). Links from outside also put "from", which this screen does not need.
 */
public class TopicCollectionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_titled_fragment);
        String stpId = getIntent().getStringExtra("stpId");
        String stpName = getIntent().getStringExtra("stpName");
        if (titleText != null && stpName != null) {
            titleText.setText(stpName);
        }
        FragmentManager manager = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the list into the container,
        // so this check keeps exactly one list instead of stacking a second.
        if (manager.findFragmentById(R.id.fragment_container) == null) {
            Fragment fragment = TopicListFragment.newInstance(0, false, stpId, stpName, -1, null);
            manager.beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }
}
