/*
 * Shows one people list under a title bar. The extras CateId, type and typename are read from the
 * launching intent. A FindPeopleFragment built from type and cateId fills R.id.content, and type
 * also picks the page code reported to pageStart on create and pageResume on resume.
 */
package com.yixia.videoeditor.ui.find.people.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.ui.base.BaseActivity;

public class FindPeopelSecondActivity extends BaseActivity {
    private String cateId;
    private int type;
    private String typeName;

    /**
     * on activity create.
     *
     * @param savedState saved instance
     */
    @Override
    protected void onCreate(Bundle savedState) {
        setSwipeBackEnabled(false);
        super.onCreate(savedState);
        setContentView(R.layout.activity_yzb_play);


        if (getIntent() != null) {
            cateId = getIntent().getStringExtra("CateId");
            // Defaults to -1 when the extra is absent, and -1 matches no case in the page-code
            // switches. The launches in FindPeopleHomeFragment pass 1, 3 or 4 and set no CateId,
            // so cateId stays null for them.
            type = getIntent().getIntExtra("type", -1);
            typeName = getIntent().getStringExtra("typename");
        }

        // Runs after the extras are read because the fragment and the title are built from type,
        // cateId and typename.
        initContent();

        // Types 1, 3 and 4 each map to one fixed page code, and onResume uses the same mapping;
        // any other type reports nothing.
        switch (type) {
            case 1:
                pageStart(this, 360);
                break;

            case 3:
                pageStart(this, 361);
                break;

            case 4:
                pageStart(this, 359);
                break;
        }

    }

    /**
     * Sets up the title bar and shows the people list fragment.
     */
    private void initContent() {
        FindPeopleFragment fragment = new FindPeopleFragment(type, cateId);
        findViewById(R.id.titleLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.titleText)).setText(typeName);

        initStatusBar();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, fragment);
        // commitAllowingStateLoss lets the replace go through even after state has been saved, at
        // the cost of that change not being kept in the saved state.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();

        switch (type) {
            case 1:
                pageResume(360);
                break;
            case 3:
                pageResume(361);
                break;

            case 4:
                pageResume(359);
                break;
        }

    }

}
