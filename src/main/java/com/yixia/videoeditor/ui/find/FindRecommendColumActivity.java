/*
 * Shows a TopicListFragment in the titled fragment layout, with only the "act" value as its
 * arguments. The fragment is added on the first creation only. After a re-creation the fragment
 * manager has already restored it into the container.
 */
package com.yixia.videoeditor.ui.find;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.ui.base.BaseActivity;

/**
 * All recommended columns (topic albums) of the find page ({@link TopicListFragment}); tapping
 * one opens its topic. Extra: "act" (int, which column list; 0 when absent).
 */
public class FindRecommendColumActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_titled_fragment);
        FragmentManager manager = getSupportFragmentManager();
        if (manager.findFragmentById(R.id.fragment_container) == null) {
            TopicListFragment fragment = new TopicListFragment();
            Bundle args = new Bundle();
            // No other extras are passed on. A missing act becomes 0.
            args.putInt("act", getIntent().getIntExtra("act", 0));
            fragment.setArguments(args);
            manager.beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }
}
