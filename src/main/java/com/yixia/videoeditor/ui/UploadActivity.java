/*
 * Main-screen base that adopts the tab bar as BaseActivity's bottomBar after creation. It also
 * offers the login and red-point helpers the tabs call.
 */
package com.yixia.videoeditor.ui;

import android.Manifest;
import android.os.Bundle;
import android.view.View;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.base.common.helper.LoginHelper;

/**
 * Base of the main (tab) screen: the upload progress and results of
 * {@link UploadAppCompatActivity}, plus what the tab screen keeps at this level: the permissions
 * it asks for at first start, its bottom bar (which becomes the screen's {@link #bottomBar} for
 * the lists that offset their players by it) and the red point of the feed tab.
 */
public class UploadActivity extends UploadAppCompatActivity {

    /** Permissions the main screen asks for when the app starts for the first time. */
    protected String[] requiredPermissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /** The tab bar; set by the screen once its views are up. */
    protected View bottomBarView;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs in onPostCreate, after onCreate had its chance to set bottomBarView. A bottomBar
        // the screen already set is kept, and if bottomBarView is still null, bottomBar stays
        // null.
        if (bottomBar == null) {
            bottomBar = bottomBarView;
        }
    }

    /**
     * Opens the login screen for the tabs that need a signed-in user; the answer comes back to
     * onActivityResult with request code 1005.
     */
    public void showLoginPage() {
        LoginHelper.startLogin(this, 1005);
    }

    /** Shows or hides the red point on the feed tab ({@code R.id.bottom_recommend_tip}). */
    public void setRedPointVisible(boolean visible) {
        // Looked up on each call rather than kept, so nothing happens when the current layout
        // lacks the tip view.
        View redPoint = findViewById(R.id.bottom_recommend_tip);
        if (redPoint != null) {
            redPoint.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
