/*
 * Hosts one RedEnvelopeHistoryFragment under the red envelope title, with arguments asking for the
 * income list at position 0.
 */
package com.yixia.videoeditor.my.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.ui.base.BaseActivity;

/**
 * The user's red envelope centre: the red envelopes received, newest first
 * ({@link RedEnvelopeHistoryFragment} with its default income list). Opened without extras.
 */
public class RedEnvelopeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_titled_fragment);
        // The null check keeps a layout without a title view from crashing.
        if (titleText != null) {
            titleText.setText(R.string.red_envelope_title);
        }
        FragmentManager manager = getSupportFragmentManager();
        // After a recreation the fragment manager already holds the restored fragment, so a new
        // one is added only on the first creation.
        if (manager.findFragmentById(R.id.fragment_container) == null) {
            RedEnvelopeHistoryFragment history = new RedEnvelopeHistoryFragment();
            Bundle args = new Bundle();
            args.putInt("postion", 0);
            args.putString("type", "income");
            history.setArguments(args);
            manager.beginTransaction().add(R.id.fragment_container, history).commit();
        }
    }
}
