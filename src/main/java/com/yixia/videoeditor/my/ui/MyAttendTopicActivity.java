/*
 * Hosts a TopicListFragment for the topic in the "stpId" extra, under the title from the "title"
 * extra.
 */
package com.yixia.videoeditor.my.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.ui.base.BaseActivity;
import com.yixia.videoeditor.ui.find.topic.TopicListFragment;

/**
 * The videos of a topic a user takes part in, opened from the user's page.
 * <p>
 * Extras: "stpId" (the topic's id), "title" (its name, also the screen's title), "suid" (the
 * user whose page it was opened from) and "fromMy" (true when opened from a user's page).
 */
public class MyAttendTopicActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_titled_fragment);
        String stpId = getIntent().getStringExtra("stpId");
        String title = getIntent().getStringExtra("title");
        if (titleText != null) {
            titleText.setText(title);
        }
        FragmentManager manager = getSupportFragmentManager();
        // After a recreation the fragment manager restores the fragment, so one is added only when
        // the container is empty; otherwise two lists would stack.
        if (manager.findFragmentById(R.id.fragment_container) == null) {
            // Only the topic id and title come from the extras; the other arguments are fixed.
            Fragment fragment = TopicListFragment.newInstance(0, false, stpId, title, 0, null);
            manager.beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }
}
