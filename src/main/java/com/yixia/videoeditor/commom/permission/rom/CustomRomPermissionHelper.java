/*
 * Checks and requests the floating-window permission on one vendor's system. The check uses the
 * generic app-op test, and the request opens that vendor's permission screens through the generic
 * helper.
 */
package com.yixia.videoeditor.commom.permission.rom;

import android.content.Context;
import android.content.Intent;

/**
 * vivo Funtouch OS 的悬浮窗权限：在 i 管家的软件权限页里
 *
 */
public class CustomRomPermissionHelper {

    /**
     * Relies entirely on the generic app-op check; reading the permission needs nothing
     * vendor-specific.
     */
    public static boolean checkPermission(Context context) {
        return GenericRomPermissionHelper.checkOp(context);
    }

    public static void applyPermission(Context context) {
        Intent detail = GenericRomPermissionHelper.romIntent("com.vivo.permissionmanager",
                "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
        Intent floatWindow = GenericRomPermissionHelper.romIntent("com.iqoo.secure",
                "com.iqoo.secure.ui.phoneoptimize.FloatWindowManager");
        // Both intents carry the app's package under the same extra, so whichever screen opens can
        // show this app.
        detail.putExtra("packagename", context.getPackageName());
        floatWindow.putExtra("packagename", context.getPackageName());
        GenericRomPermissionHelper.startFirstAvailable(context, detail, floatWindow);
    }
}
