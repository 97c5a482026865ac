/*
 * Base activity that lets subclasses ask for runtime permissions and get one callback once all of
 * them are held. requestPermissions stores a GrantCallback and either fires it at once or starts a
 * request through PermissionUtils. The system's answer comes back through
 * onRequestPermissionsResult, which PermissionUtils splits into the PermissionCallback methods
 * below. Only a full grant reaches the stored callback, and a denial leads to the settings dialog
 * instead.
 */
package com.yixia.permission;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;

import java.util.List;

public class PermissionActivity extends AppCompatActivity implements PermissionUtils.PermissionCallback {
    /**
     * Ready-made permission names and groups that subclasses can pass to requestPermissions.
     */
    public String contactsPermission = Manifest.permission.READ_CONTACTS;
    public String phonePermission = Manifest.permission.READ_PHONE_STATE;
    public String cameraPermission = Manifest.permission.CAMERA;
    public String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
    };
    public String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public String[] mediaPermissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception ignored) {}
    }

    /**
     * Holds the callback of the latest requestPermissions call. Each call replaces it, so a
     * request that completes later fires whichever callback was stored last.
     */
    private GrantCallback callback;


    /**
     * With an empty permissions array hasPermissions returns true, so the callback fires
     * immediately. The handlers below treat request code 291 like any other code.
     */
    public void requestPermissions(GrantCallback callback, @StringRes int resId, String...permissions) {
        this.callback = callback;
        if (PermissionUtils.hasPermissions(this, permissions)) {
            if (this.callback != null) {
                this.callback.onGranted();
            }
        } else {
            PermissionUtils.requestPermissions2(this, getString(resId), 291, permissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtils then calls onPermissionsGranted, onPermissionsDenied and
        // onAllPermissionsGranted on this activity, in that order.
        PermissionUtils.dispatchPermissionResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onAllPermissionsGranted() {
        if (callback != null) {
            callback.onGranted();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The dialog appears only if some denied permission can no longer be requested. The null
        // negative listener means Cancel just closes it.
        PermissionUtils.showRationaleDialog(this,getString(R.string.perm_tip), R.string.setting, R.string.cancel, null, perms);
    }

    public interface GrantCallback {
        void onGranted();
    }
}
