/*
 * Checks the overlay permission with the shared AppOps check and asks for it by trying two
 * security center float-window list screens in turn, then the app's details screen.
 */
package com.yixia.videoeditor.commom.permission.rom;

import android.content.Context;

/**
 * OPPO ColorOS 的悬浮窗权限：在安全中心的悬浮窗管理页里
 *
 */
public class VendorRomPermissionHelper {

    public static boolean checkPermission(Context context) {
        return GenericRomPermissionHelper.checkOp(context);
    }

    public static void applyPermission(Context context) {
        GenericRomPermissionHelper.startFirstAvailable(context,
                GenericRomPermissionHelper.romIntent("com.coloros.safecenter",
                        "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity"),
                GenericRomPermissionHelper.romIntent("com.color.safecenter",
                        "com.color.safecenter.permission.floatwindow.FloatWindowListActivity"));
    }
}
