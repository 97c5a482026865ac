/*
 * Checks the overlay permission with the shared AppOps check and asks for it by trying the system
 * settings overlay screen, then the security app's entry screen, then the app's details screen.
 */
package com.yixia.videoeditor.commom.permission.rom;

import android.content.Context;

/**
 * 360 手机的悬浮窗权限：在系统设置的悬浮窗页里，或在 360 手机卫士里
 *
 */
public class Permission360Helper {

    public static boolean checkPermission(Context context) {
        return GenericRomPermissionHelper.checkOp(context);
    }

    public static void applyPermission(Context context) {
        GenericRomPermissionHelper.startFirstAvailable(context,
                GenericRomPermissionHelper.romIntent("com.android.settings",
                        "com.android.settings.Settings$OverlaySettingsActivity"),
                GenericRomPermissionHelper.romIntent("com.qihoo360.mobilesafe",
                        "com.qihoo360.mobilesafe.ui.index.AppEnterActivity"));
    }
}
