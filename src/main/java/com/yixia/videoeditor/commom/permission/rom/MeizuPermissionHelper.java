/*
 * Checks the overlay permission with the shared AppOps check and asks for it by opening the
 * security app's per-app permission screen, with the app's details screen as the fallback.
 */
package com.yixia.videoeditor.commom.permission.rom;

import android.content.Context;
import android.content.Intent;

/**
 * 魅族 Flyme 的悬浮窗权限：在手机管家的应用权限页里
 *
 */
public class MeizuPermissionHelper {

    public static boolean checkPermission(Context context) {
        return GenericRomPermissionHelper.checkOp(context);
    }

    public static void applyPermission(Context context) {
        Intent intent = GenericRomPermissionHelper.romIntent("com.meizu.safe",
                "com.meizu.safe.security.AppSecActivity");
        // The action and default category are set on top of the explicit component, so the Intent
        // carries all three.
        intent.setAction("com.meizu.safe.security.SHOW_APPSEC");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("packageName", context.getPackageName());
        GenericRomPermissionHelper.startFirstAvailable(context, intent);
    }
}
