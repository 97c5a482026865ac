/*
 * Drives PermissionActivity.requestPermissions under Robolectric. When the permission is already
 * held, the GrantCallback runs at once and no system request is made. Otherwise a request is
 * issued, and the test feeds the answer back by hand through onRequestPermissionsResult. A single
 * denial means no callback and a dialog showing the tip text, whose positive button opens the
 * app's settings page. Once every permission is granted, the callback runs.
 */
package com.yixia.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import com.yixia.videoeditor.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    /**
     * A final one-slot array lets the anonymous callback set a flag that the test reads; JUnit
     * builds a new instance for each test, so it starts out false every time.
     */
    private final boolean[] granted = new boolean[1];
    private final PermissionActivity.GrantCallback callback = new PermissionActivity.GrantCallback() {
        @Override
        public void onGranted() {
            granted[0] = true;
        }
    };

    @Test
    public void alreadyGrantedPermissionCallsBackAtOnce() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);

        activity.requestPermissions(callback, R.string.perm_tip, Manifest.permission.CAMERA);

        assertTrue(granted[0]);
        // A null last request shows that the activity never asked the system, because the
        // permission was already held.
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void requestThenGrantOrDeny() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

        activity.requestPermissions(callback, R.string.perm_tip, perms);
        // The request code from this request has to be passed back into onRequestPermissionsResult
        // so the activity can match the answer to its request.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        assertFalse(granted[0]);
        // Takes this first started activity off the queue, so the later getNextStartedActivity
        // returns the settings intent.
        shadowOf(activity).getNextStartedActivity(); // the system's permission screen

        // one of the two denied: no callback, the rationale dialog leads to the app's settings
        activity.onRequestPermissionsResult(request.requestCode, perms,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // One DENIED among the results is enough to hold back the callback, even though the other
        // permission was granted.
        assertFalse(granted[0]);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.perm_tip),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the click posted to the main looper, so the start of the settings
        // activity is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data Uri is "package:" followed by this app's package name, which points the details
        // screen at this app.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        // both granted: the caller goes on
        activity.onRequestPermissionsResult(request.requestCode, perms,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The same request code, now answered with two GRANTED results, is what lets the callback
        // run.
        assertTrue(granted[0]);
    }
}
