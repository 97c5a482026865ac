/*
 * Checks the overlay permission with the shared AppOps check and asks for it by opening the
 * security center's permission editor. It tries two editor classes in turn before falling back to
 * the app's details screen.
 */
package com.yixia.videoeditor.commom.permission.rom;

import android.content.Context;
import android.content.Intent;

/**
 * 小米 MIUI 的悬浮窗权限：在安全中心的应用权限编辑页里（MIUI 8 起与 MIUI 6/7 的页面不同）
 *
 */
public class MiuiPermissionHelper {

    public static boolean checkPermission(Context context) {
        return GenericRomPermissionHelper.checkOp(context);
    }

    public static void applyPermission(Context context) {
        Intent editor = GenericRomPermissionHelper.romIntent("com.miui.securitycenter",
                "com.miui.permcenter.permissions.PermissionsEditorActivity");
        Intent oldEditor = GenericRomPermissionHelper.romIntent("com.miui.securitycenter",
                "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
        // Both candidates get the same action and package extra; only the component class differs.
        // editor is tried before oldEditor.
        for (Intent intent : new Intent[]{editor, oldEditor}) {
            intent.setAction("miui.intent.action.APP_PERM_EDITOR");
            intent.putExtra("extra_pkgname", context.getPackageName());
        }
        GenericRomPermissionHelper.startFirstAvailable(context, editor, oldEditor);
    }
}
