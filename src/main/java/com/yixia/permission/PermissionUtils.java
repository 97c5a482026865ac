/*
 * Static helpers that check, request and interpret Android runtime permissions for a caller that
 * may be an Activity, a support Fragment or a framework Fragment. Each entry point takes the
 * caller as a plain Object, and checkCaller rejects anything else. Private helpers pick the
 * matching platform call by instanceof. Requests go out through doRequestPermissions, and the
 * system's result is fed back into dispatchPermissionResult, which calls the caller's
 * PermissionCallback methods. showRationaleDialog then sends the user to the app settings for
 * permissions that can no longer be requested.
 */
package com.yixia.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * Below API 23 permissions are granted at install time, so this returns true without checking.
     * From API 23 on it stops at the first missing permission. An empty list yields true.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String perm : perms) {
                boolean hasPerm = ContextCompat.checkSelfPermission(context, perm) ==
                        PackageManager.PERMISSION_GRANTED;
                if (!hasPerm) {
                    return false;
                }
            }
        }
        return true;
    }

    public static void requestPermissions2( Object object, String rationale, int requestCode, String... perms) {
        requestWithRationale(object, rationale, android.R.string.ok, android.R.string.cancel, requestCode, perms);
    }

    /**
     * The loop ORs the rationale check over all permissions, so a single qualifying one sets the
     * flag. In that branch the request is made only if the caller resolves to an Activity, so a
     * detached Fragment gets no request. Otherwise the request is made directly.
     */
    public static void requestWithRationale(Object object, String rationale,
                                            @StringRes int positiveButton, @StringRes int negativeButton,
                                            int requestCode, String... perms) {
        // For an unsupported caller this throws IllegalArgumentException before any request is
        // sent.
        checkCaller(object);

        boolean shouldShowRationale = false;
        for (String perm : perms) {
            shouldShowRationale = shouldShowRationale || shouldShowRequestPermissionRationale(object, perm);
        }

        if (shouldShowRationale) {
            Activity activity = getActivity3(object);
            if (activity != null) {
                doRequestPermissions(object, perms, requestCode);
            }
        } else {
            doRequestPermissions(object, perms, requestCode);
        }
    }

    /**
     * Results are paired with permissions by index, so grantResults must be at least as long as
     * permissions. Example: CAMERA granted and RECORD_AUDIO denied gives
     * onPermissionsGranted([CAMERA]), then onPermissionsDenied([RECORD_AUDIO]), and no
     * onAllPermissionsGranted. An empty result, which the system delivers for an interrupted
     * request, triggers no callback. A caller that doesn't implement PermissionCallback hears
     * nothing.
     */
    public static void dispatchPermissionResult(int requestCode, String[] permissions, int[] grantResults, Object object) {
        checkCaller(object);

        ArrayList<String> granted = new ArrayList<>();
        ArrayList<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            String perm = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(perm);
            } else {
                denied.add(perm);
            }
        }

        // Report granted permissions, if any.
        if (!granted.isEmpty()) {
            // Notify callback
            if (object instanceof PermissionCallback) {
                ((PermissionCallback) object).onPermissionsGranted(requestCode, granted);
            }
        }

        // Report denied permissions, if any.
        if (!denied.isEmpty()) {
            if (object instanceof PermissionCallback) {
                ((PermissionCallback) object).onPermissionsDenied(requestCode, denied);
            }
        }

        // If every permission was granted, notify the callback
        if (!granted.isEmpty() && denied.isEmpty()) {
            if (object instanceof PermissionCallback) {
                ((PermissionCallback) object).onAllPermissionsGranted();
            }
        }
    }

    /**
     * Acts on the first denied permission for which the system says no rationale should be shown,
     * which after a denial usually means "don't ask again" was chosen. For that permission it
     * shows one dialog whose positive button opens this app's settings, and returns true. If every
     * permission can still be requested it shows nothing and returns false. A caller with no
     * Activity also returns true, but no dialog appears.
     */
    public static boolean showRationaleDialog(
            Object object,
            String rationale,
            @StringRes int positiveButton,
            @StringRes int negativeButton,
            @Nullable DialogInterface.OnClickListener onNegativeButtonClickListener,
            List<String> deniedPerms) {
        for (String perm : deniedPerms) {
            boolean shouldShow = shouldShowRequestPermissionRationale(object, perm);

            if (!shouldShow) {
                final Activity activity = getActivity3(object);
                if (activity == null) {
                    return true;
                }
                new AlertDialog.Builder(activity)
                        .setMessage(rationale)
                        .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the system details screen of this package through a
                                // "package:" URI, so the user can grant the permission by hand.
                                // The result returns with request code 16061.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                                intent.setData(uri);
                                startActivityForResult2(object, intent);
                            }
                        })
                        .setNegativeButton(negativeButton, onNegativeButtonClickListener)
                        .create()
                        .show();
                return true;
            }
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static boolean shouldShowRequestPermissionRationale(Object object, String perm) {
        if (object instanceof Activity) {
            return ActivityCompat.shouldShowRequestPermissionRationale((Activity) object, perm);
        } else if (object instanceof Fragment) {
            return ((Fragment) object).shouldShowRequestPermissionRationale(perm);
        } else if (object instanceof android.app.Fragment) {
            return ((android.app.Fragment) object).shouldShowRequestPermissionRationale(perm);
        } else {
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void doRequestPermissions(Object object, @NonNull String[] perms, int requestCode) {
        checkCaller(object);

        if (object instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) object, perms, requestCode);
        } else if (object instanceof Fragment) {
            ((Fragment) object).requestPermissions(perms, requestCode);
        } else if (object instanceof android.app.Fragment) {
            ((android.app.Fragment) object).requestPermissions(perms, requestCode);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static Activity getActivity3(Object object) {
        if (object instanceof Activity) {
            return ((Activity) object);
        } else if (object instanceof Fragment) {
            return ((Fragment) object).getActivity();
        } else if (object instanceof android.app.Fragment) {
            return ((android.app.Fragment) object).getActivity();
        } else {
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void startActivityForResult2(Object object, Intent intent) {
        if (object instanceof Activity) {
            ((Activity) object).startActivityForResult(intent, 16061); // start app settings change
        } else if (object instanceof Fragment) {
            ((Fragment) object).startActivityForResult(intent, 16061);
        } else if (object instanceof android.app.Fragment) {
            ((android.app.Fragment) object).startActivityForResult(intent, 16061);
        }
    }

    /**
     * An Activity or support Fragment passes on any API level, and a framework Fragment passes
     * only from API 23 on, because && binds tighter than ||. Example: an android.app.Fragment on
     * API 22 fails and gets the first message, while a plain Context gets the second.
     */
    private static void checkCaller(Object object) {
        // Make sure Object is an Activity or Fragment
        boolean isActivity = object instanceof Activity;
        boolean isFragment = object instanceof Fragment;
        boolean isAppFragment = object instanceof android.app.Fragment;
        boolean isMnApi23 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        if (!(isFragment || isActivity || isAppFragment && isMnApi23)) {
            if (isAppFragment) {
                throw new IllegalArgumentException(
                        "Target SDK needs to be greater than 23 if caller is android.app.Fragment");
            } else {
                throw new IllegalArgumentException("Caller must be an Activity or a Fragment.");
            }
        }
    }

    /**
     * Extending the platform result callback gives implementers onRequestPermissionsResult, which
     * they forward into dispatchPermissionResult.
     */
    public interface PermissionCallback extends ActivityCompat.OnRequestPermissionsResultCallback {
        void onPermissionsGranted(int requestCode, List<String> perms);
        void onPermissionsDenied(int requestCode, List<String> perms);

        void onAllPermissionsGranted();
    }
}
