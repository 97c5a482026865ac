/*
 * Checks the overlay permission with the shared AppOps check and asks for it by trying the system
 * manager's overlay monitor screen, then its notification management screen, then the app's
 * details screen.
 */
package com.yixia.videoeditor.commom.permission.rom;

import android.content.Context;

/**
 * 华为 EMUI 的悬浮窗权限：在手机管家的悬浮窗管理页里（EMUI 3.0 在通知管理页里）
 *
 */
public class HuaweiPermissionHelper {

    public static boolean checkPermission(Context context) {
        return GenericRomPermissionHelper.checkOp(context);
    }

    public static void applyPermission(Context context) {
        GenericRomPermissionHelper.startFirstAvailable(context,
                GenericRomPermissionHelper.romIntent("com.huawei.systemmanager",
                        "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"),
                GenericRomPermissionHelper.romIntent("com.huawei.systemmanager",
                        "com.huawei.notificationmanager.ui.NotificationManagmentActivity"));
    }
}
