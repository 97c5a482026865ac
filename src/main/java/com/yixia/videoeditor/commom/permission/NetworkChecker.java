/*
 * Checks for and requests the permission to draw overlay windows. Below Android M it picks a
 * ROM-specific helper; from M onward it uses the standard Settings overlay check. hasPermission
 * and requestPermission probe RomTypeDetector in the same order and fall back to
 * checkOverlayPermission and requestOverlaySettings. Every request first shows a confirmation
 * dialog. The user's choice goes to the optional PermissionListener and then to a ResultCallback,
 * which starts the matching permission action or logs the refusal. Only one dialog is held, in the
 * dialog field, and a new request dismisses a dialog that is still showing.
 */
package com.yixia.videoeditor.commom.permission;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.yixia.mpcommon.R;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.permission.rom.CustomRomPermissionHelper;
import com.yixia.videoeditor.commom.permission.rom.GenericRomPermissionHelper;
import com.yixia.videoeditor.commom.permission.rom.HuaweiPermissionHelper;
import com.yixia.videoeditor.commom.permission.rom.MeizuPermissionHelper;
import com.yixia.videoeditor.commom.permission.rom.MiuiPermissionHelper;
import com.yixia.videoeditor.commom.permission.rom.Permission360Helper;
import com.yixia.videoeditor.commom.permission.rom.RomTypeDetector;
import com.yixia.videoeditor.commom.permission.rom.VendorRomPermissionHelper;

import java.lang.reflect.Field;

/**
 * 悬浮窗权限的检查与申请
 *
 */
public class NetworkChecker {

    /**
     * The single dialog this instance shows. showDialog dismisses it if it is still showing before
     * building the next one, so repeated requests never stack dialogs.
     */
    private Dialog dialog;
    private final String tag = "CheckFloatWindowPermission";

    /**
     * Optional. When set, it hears every button press before the ResultCallback acts on it.
     */
    public PermissionListener listener;

    public void setListener(PermissionListener listener) {
        this.listener = listener;
    }

    /**
     * The first matching detector wins, so a ROM that matches several is handled by the earliest
     * branch. From M onward, and below M for ROMs that match no detector, the decision falls to
     * checkOverlayPermission.
     */
    public boolean hasPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (RomTypeDetector.isMiuiRom()) {
                return checkMiuiPermission(context);
            } else if (RomTypeDetector.isMeizuRom()) {
                return checkMeizuPermission(context);
            } else if (RomTypeDetector.isHuaweiRom()) {
                return checkHuaweiPermission(context);
            } else if (RomTypeDetector.is360Rom()) {
                return check360Permission(context);
            } else if (RomTypeDetector.isVendorRom()) {
                return checkVendorRomPermission(context);
            } else if (RomTypeDetector.isCustomRom()) {
                return checkCustomRomPermission(context);
            }
        }
        return checkOverlayPermission(context);
    }

    /**
     * The second stage of a button press: true runs the action that starts the permission flow,
     * false only logs the refusal.
     */
    private interface ResultCallback {
        void onResult(boolean isSuccess);
    }

    public void requestPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (RomTypeDetector.isMiuiRom()) {
                showMiuiDialog(context);
            } else if (RomTypeDetector.isMeizuRom()) {
                showMeizuDialog(context);
            } else if (RomTypeDetector.isHuaweiRom()) {
                showHuaweiDialog(context);
            } else if (RomTypeDetector.is360Rom()) {
                showPermission360Dialog(context);
            } else if (RomTypeDetector.isVendorRom()) {
                showVendorRomDialog(context);
            } else if (RomTypeDetector.isCustomRom()) {
                showCustomRomDialog(context);
            } else if (RomTypeDetector.isGenericRom()) {
                showGenericRomDialog(context);
            }
        }
        // This runs after the pre-M branch as well. Below M it shows a dialog only when isMeizuRom
        // matches, and that dialog replaces the one just shown because showDialog dismisses a
        // showing dialog.
        requestOverlaySettings(context);
    }

    private boolean checkHuaweiPermission(Context context) {
        return HuaweiPermissionHelper.checkPermission(context);
    }

    private boolean checkMiuiPermission(Context context) {
        return MiuiPermissionHelper.checkPermission(context);
    }

    private boolean checkMeizuPermission(Context context) {
        return MeizuPermissionHelper.checkPermission(context);
    }

    private boolean check360Permission(Context context) {
        return Permission360Helper.checkPermission(context);
    }

    private boolean checkVendorRomPermission(Context context) {
        return VendorRomPermissionHelper.checkPermission(context);
    }

    private boolean checkCustomRomPermission(Context context) {
        return CustomRomPermissionHelper.checkPermission(context);
    }

    private boolean checkOverlayPermission(Context context) {
        boolean checkResult;
        // The isMeizuRom branch uses its helper at every API level.
        if (RomTypeDetector.isMeizuRom()) {
            checkResult = checkMeizuPermission(context);
        } else {
            // The result defaults to true, so below M the permission counts as granted here. From
            // M onward, if the reflective call to Settings.canDrawOverlays throws, the error is
            // logged and true is kept.
            checkResult = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    checkResult = (Boolean) Settings.class.getDeclaredMethod("canDrawOverlays", Context.class)
                            .invoke(null, context);
                } catch (Exception e) {
                    Logger2.errorTagged(tag, Log.getStackTraceString(e));
                }
            }
        }
        return checkResult;
    }

    private void showPermission360Dialog(final Context context) {
        // Each show*Dialog method follows the same pattern: confirming hands the context to that
        // helper's applyPermission, and cancelling writes only a log line.
        showDefaultDialog(context, new ResultCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                if (isSuccess) {
                    Permission360Helper.applyPermission(context);
                } else {
                    Logger2.errorTagged(tag, "ROM:360, user manually refuse OVERLAY_PERMISSION");
                }
            }
        });
    }

    private void showHuaweiDialog(final Context context) {
        showDefaultDialog(context, new ResultCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                if (isSuccess) {
                    HuaweiPermissionHelper.applyPermission(context);
                } else {
                    Logger2.errorTagged(tag, "ROM:huawei, user manually refuse OVERLAY_PERMISSION");
                }
            }
        });
    }

    private void showMeizuDialog(final Context context) {
        showDefaultDialog(context, new ResultCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                if (isSuccess) {
                    MeizuPermissionHelper.applyPermission(context);
                } else {
                    Logger2.errorTagged(tag, "ROM:meizu, user manually refuse OVERLAY_PERMISSION");
                }
            }
        });
    }

    private void showMiuiDialog(final Context context) {
        showDefaultDialog(context, new ResultCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                if (isSuccess) {
                    MiuiPermissionHelper.applyPermission(context);
                } else {
                    Logger2.errorTagged(tag, "ROM:miui, user manually refuse OVERLAY_PERMISSION");
                }
            }
        });
    }

    private void showVendorRomDialog(final Context context) {
        showDefaultDialog(context, new ResultCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                if (isSuccess) {
                    VendorRomPermissionHelper.applyPermission(context);
                } else {
                    Logger2.errorTagged(tag, "ROM:360, user manually refuse OVERLAY_PERMISSION");
                }
            }
        });
    }

    private void showCustomRomDialog(final Context context) {
        showDefaultDialog(context, new ResultCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                if (isSuccess) {
                    CustomRomPermissionHelper.applyPermission(context);
                } else {
                    Logger2.errorTagged(tag, "ROM:360, user manually refuse OVERLAY_PERMISSION");
                }
            }
        });
    }

    private void showGenericRomDialog(final Context context) {
        showDefaultDialog(context, new ResultCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                if (isSuccess) {
                    GenericRomPermissionHelper.applyPermission(context);
                } else {
                    Logger2.errorTagged(tag, "ROM:360, user manually refuse OVERLAY_PERMISSION");
                }
            }
        });
    }

    private void requestOverlaySettings(final Context context) {
        if (RomTypeDetector.isMeizuRom()) {
            showMeizuDialog(context);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Below M on other ROMs this method does nothing at all.
                showDefaultDialog(context, new ResultCallback() {
                    @Override
                    public void onResult(boolean isSuccess) {
                        if (isSuccess) {
                            try {
                                // The action string is read by reflection from
                                // Settings.ACTION_MANAGE_OVERLAY_PERMISSION. Its data URI is
                                // "package:" plus this app's package name, so the settings screen
                                // targets this app.
                                Field field = Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
                                Intent intent = new Intent(field.get(null).toString());
                                // context may not be an Activity, and starting an activity from a
                                // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Uri uri = Uri.parse("package:" + context.getPackageName());
                                intent.setData(uri);
                                context.startActivity(intent);
                            } catch (Exception e) {
                                Logger2.errorTagged(tag, Log.getStackTraceString(e));
                            }
                        } else {
                            Logger2.debugTagged(tag, "user manually refuse OVERLAY_PERMISSION");
                        }
                    }
                });
            }
        }
    }

    private void showDefaultDialog(Context context, ResultCallback resultCallback) {
        String message = "是否允许启用悬浮窗，允许后可使用悬浮窗播放功能";
        // The built-in message is used only if the string resource lookup throws. A null context
        // shows nothing, and in that case the callback never fires.
        if (context != null) {
            try {
                message = context.getResources().getString(R.string.check_flow_window);
            } catch (Exception e) {
            }
            showDialog(context, message, resultCallback);
        }
    }

    private void showDialog(final Context context, String message, final ResultCallback resultCallback) {
        if (context != null) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            String confirm = "允许";
            String cancel = "暂不";
            
            if (context != null) {
                try {
                    confirm = context.getResources().getString(R.string.check_flow_window_now);
                    cancel = context.getResources().getString(R.string.check_flow_window_over);
                } catch (Exception e) {
                }
            }
            
            
            // The later setCancelable(false) overrides the earlier true. Back presses and outside
            // taps therefore cannot close the dialog, and one of the two buttons must be chosen.
            dialog = new AlertDialog.Builder(context)
                    .setCancelable(true)
                    .setTitle("")
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String permissionError = "打开异常，可前往设置-应用程序-权限管理中手动打开权限。";
                            try {
                                permissionError = context.getString(R.string.permission_flow_window_error);
                            } catch (Exception e) {
                            }
                            // The listener is told true before the callback acts. If either one
                            // throws, the rest of this block is skipped and a short toast with the
                            // permission error text is shown instead.
                            try {
                                if (listener != null) {
                                    listener.onResult(true);
                                }
                                resultCallback.onResult(true);
                                // Here dialog is the clicked DialogInterface parameter, which
                                // shadows the field of the same name.
                                dialog.dismiss();
                            } catch (Exception e) {
                                Toast.makeText(context, permissionError, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // There is no exception handling on this path, so an exception from the
                    // listener or the callback propagates out of the click handler.
                    if (listener != null) {
                        listener.onResult(false);
                    }
                    resultCallback.onResult(false);
                    dialog.dismiss();
                }
            }).create();
            dialog.show();
        }
    }

    /**
     * Receives true for the confirm button and false for the cancel button of every dialog shown,
     * and is called before the ROM-specific or settings action runs.
     */
    public interface PermissionListener{
        public void onResult(boolean result);
    }

}
