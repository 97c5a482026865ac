/*
 * Shared helpers for the per-ROM overlay-permission classes, all static and stateless. checkOp
 * reads the overlay app-op through a reflected AppOpsManager call. romIntent builds the explicit
 * component Intents that the per-ROM classes pass to startFirstAvailable. startFirstAvailable
 * tries those Intents in order and falls back to the app's details screen through applyPermission
 * when none starts.
 */
package com.yixia.videoeditor.commom.permission.rom;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

import com.yixia.videoeditor.commom.log.Logger2;

import java.lang.reflect.Method;

/**
 * 其余系统的悬浮窗权限：打开应用的详情设置页，由用户手动打开；
 * 也放着各家 ROM 共用的 AppOps 检查与打开设置页的方法
 *
 */
public class GenericRomPermissionHelper {

    /** AppOpsManager.OP_SYSTEM_ALERT_WINDOW（隐藏常量） */
    static final int OP_SYSTEM_ALERT_WINDOW = 24;

    private static final String TAG = "GenericRomPermissionHelper";

    public static void applyPermission(Context context) {
        // appDetailsIntent already sets FLAG_ACTIVITY_NEW_TASK, which a non-Activity Context needs
        // in order to start an activity.
        context.startActivity(appDetailsIntent(context));
    }

    /**
     * 通过 AppOpsManager.checkOp(int, int, String) 检查悬浮窗权限，4.4 以下没有 AppOps，视为已允许
     */
    static boolean checkOp(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        try {
            Object manager = context.getSystemService(Context.APP_OPS_SERVICE);
            // The method is looked up by reflection. A missing method, a null manager (invoking an
            // instance method on null throws) or a failed invoke all end in the catch and give
            // false.
            Method checkOp = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            int mode = (Integer) checkOp.invoke(manager, OP_SYSTEM_ALERT_WINDOW, Process.myUid(),
                    context.getPackageName());
            // Only MODE_ALLOWED counts; every other mode the call returns gives false.
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            Logger2.errorTagged(TAG, Log.getStackTraceString(e));
        }
        return false;
    }

    /**
     * 依次尝试打开 ROM 的权限设置页，都打不开时打开应用的详情设置页
     */
    static void startFirstAvailable(Context context, Intent... intents) {
        for (Intent intent : intents) {
            // The flag is added to the caller's own Intent objects, so the Intents passed in are
            // changed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // The first Intent whose activity starts ends the method. A component that is
                // missing on this device throws, and the loop moves on to the next Intent.
                context.startActivity(intent);
                return;
            } catch (Exception e) {
                Logger2.errorTagged(TAG, "can't start " + intent + ": " + e);
            }
        }
        // Reached only when every Intent failed to start, or when none was given.
        applyPermission(context);
    }

    /** 打开某个 ROM 设置页的 Intent */
    static Intent romIntent(String packageName, String className) {
        Intent intent = new Intent();
        // The Intent only names a component, with no action or data; callers add those where the
        // target screen needs them.
        intent.setClassName(packageName, className);
        return intent;
    }

    private static Intent appDetailsIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
