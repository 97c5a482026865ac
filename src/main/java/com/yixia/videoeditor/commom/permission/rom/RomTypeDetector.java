/*
 * Tells the ROM families apart using system properties read through DeviceUtils.getSystemProperty
 * and Build fields matched as lowercase substrings. Each check stands alone, so more than one can
 * be true on the same device. isGenericRom is true only when all six are false. Nothing is cached,
 * so every call reads the properties again.
 */
package com.yixia.videoeditor.commom.permission.rom;

import android.os.Build;
import android.text.TextUtils;

import com.yixia.videoeditor.commom.utils.DeviceUtils;

/**
 * 识别手机的系统（ROM），各家 ROM 的悬浮窗权限放在不同的设置页里
 *
 */
public class RomTypeDetector {

    /** 小米 MIUI：设置了 ro.miui.ui.version.name */
    public static boolean isMiuiRom() {
        // getSystemProperty gives null when the property can't be read. TextUtils.isEmpty treats
        // null and "" alike, so both give false.
        return !TextUtils.isEmpty(DeviceUtils.getSystemProperty("ro.miui.ui.version.name"));
    }

    /** 魅族 Flyme：Build.DISPLAY 里带 Flyme，或厂商是 Meizu */
    public static boolean isMeizuRom() {
        return contains(Build.DISPLAY, "flyme") || contains(Build.MANUFACTURER, "meizu");
    }

    /** 华为 EMUI：厂商是 Huawei，或设置了 ro.build.version.emui */
    public static boolean isHuaweiRom() {
        return contains(Build.MANUFACTURER, "huawei")
                || !TextUtils.isEmpty(DeviceUtils.getSystemProperty("ro.build.version.emui"));
    }

    /** 360 手机（奇酷）：厂商是 QiKU 或 360 */
    public static boolean is360Rom() {
        return contains(Build.MANUFACTURER, "qiku") || contains(Build.MANUFACTURER, "360");
    }

    /** OPPO ColorOS：设置了 ro.build.version.opporom，或厂商是 OPPO */
    public static boolean isVendorRom() {
        return !TextUtils.isEmpty(DeviceUtils.getSystemProperty("ro.build.version.opporom"))
                || contains(Build.MANUFACTURER, "oppo");
    }

    /** vivo Funtouch OS：设置了 ro.vivo.os.version，或厂商是 vivo */
    public static boolean isCustomRom() {
        return !TextUtils.isEmpty(DeviceUtils.getSystemProperty("ro.vivo.os.version"))
                || contains(Build.MANUFACTURER, "vivo");
    }

    /** 其余的系统：不是上面任何一家 */
    public static boolean isGenericRom() {
        // Runs all six checks on every call, each of which may read a system property by
        // reflection.
        return !isMiuiRom() && !isMeizuRom() && !isHuaweiRom() && !is360Rom()
                && !isVendorRom() && !isCustomRom();
    }

    private static boolean contains(String value, String part) {
        // A null Build field never matches. Only value is lowercased, so part must already be
        // lowercase, and any substring hit counts: a manufacturer "ABC360" matches "360".
        return value != null && value.toLowerCase().contains(part);
    }
}
