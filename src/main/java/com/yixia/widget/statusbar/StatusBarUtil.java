/*
 * Singleton helper that switches status-bar icon styling between dark and light and can also set
 * the bar colour. Public calls do nothing unless isSupported reports API 23 or later. Otherwise
 * they pick a system-UI flag value from the dark argument and try reflective hooks in a chain:
 * setMiuiDarkMode falls back to setMeizuDarkMode, which falls back to a delayed setIconColor.
 * Finally they apply the flags and colour to the window. The instance's Handler is used only for
 * that delayed last fallback.
 */
package com.yixia.widget.statusbar;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtil {

    /**
     * new Handler() binds to the Looper of the thread that first calls getInstance, so that thread
     * must have one, normally the main thread.
     */
    private Handler handler = new Handler();

    private static StatusBarUtil instance;

    private StatusBarUtil() {
    }

    /**
     * Synchronized lazy creation, so concurrent first calls still share one instance and one
     * Handler.
     */
    public static synchronized StatusBarUtil getInstance() {
        if (instance == null) {
            instance = new StatusBarUtil();
        }
        return instance;
    }

    public void setDarkMode(final Activity activity, final boolean dark) {
        if (isSupported()) {
            setStatusStyleDefault(activity.getWindow(), dark);
        }
    }

    public void setDarkModeWithColor(final Activity activity, final boolean dark,final int color) {
        if (isSupported()) {
            setStatusStyle(activity.getWindow(), color,dark);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void setStatusStyleDefault(final Window window,final boolean dark) {
        // A dark value selects the hex flag pair and a light value selects only
        // SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN; setSystemUiVisibility later replaces the decor view's
        // whole value with this, dropping other flags.
        final int flags = dark ?0x00002000|0x00000400: View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // The vendor hook runs first; its fallbacks never throw out, so the flags below are always
        // applied afterwards.
        setMiuiDarkMode(dark,window);
        setSystemUiFlags(window,flags);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void setStatusStyle(final Window window, final int color,final boolean dark) {
        final int flags = dark ?0x00002000|0x00000400: View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        setMiuiDarkMode(dark,window);
        setSystemUiFlagsColor(window,color,flags);
    }

    @SuppressLint("InlinedApi")
    public boolean isSupported() {
        return isMarshmallowOrLater();
    }


    @SuppressLint("InlinedApi")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setSystemUiFlags(final Window window, final int flags) {
        // On 4.4 only translucency is available, so flags and colour are not used there.
        if (isKitKat()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            window.getDecorView().setSystemUiVisibility(flags);
            // Translucency must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added for
            // setStatusBarColor to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            try {
                // isLollipop covers SDK 22 only and isMarshmallowOrLater covers 23 and up, so with
                // SDK 22 the first branch runs and with SDK 24 the second.
                if (isLollipop()) {
                    window.setStatusBarColor(Color.WHITE);
                } else if (isMarshmallowOrLater()) {
                    window.setStatusBarColor(Color.WHITE);
                }
            } catch (NoSuchMethodError exception) {
                exception.printStackTrace();
            }
        }
    }


    @SuppressLint("InlinedApi")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setSystemUiFlagsColor(final Window window, final int color, final int flags) {
        if (isKitKat()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            window.getDecorView().setSystemUiVisibility(flags);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            try {
                if (isLollipop()) {
                    window.setStatusBarColor(color);
                } else if (isMarshmallowOrLater()) {
                    window.setStatusBarColor(color);
                }
            } catch (NoSuchMethodError exception) {
                exception.printStackTrace();
            }
        }
    }

    private void setMiuiDarkMode(final boolean dark, final Window window) {
        final Class<?> clazz = window.getClass();
        try {
            int darkModeFlag = 0;
            // Any missing class, field or method here throws and is caught below, handing off to
            // setMeizuDarkMode.
            final Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            final Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            // The field is read as a static, so the object argument is ignored.
            darkModeFlag = field.getInt(layoutParams);
            final Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // Dark passes the flag as the first argument and light passes 0, with the flag as the
            // second argument either way.
            extraFlagField.invoke(window,dark ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
            setMeizuDarkMode(dark,window);
        }
    }

    private void setMeizuDarkMode(final boolean dark, final Window window) {
        try {
            final WindowManager.LayoutParams lp = window.getAttributes();
            // Declared fields plus setAccessible reach non-public members; if either field is
            // absent, the exception sends control to the delayed fallback.
            final Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            final Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            final int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (dark) {
                // Only the one bit changes, e.g. value 0b0100 with bit 0b0010 becomes 0b0110 when
                // dark and stays 0b0100 when light.
                value |=  bit;
            } else {
                value &= ~ bit;
            }
            meizuFlags.setInt(lp, value);
            // The attributes are edited in place, so setAttributes is needed to push the change
            // back to the window.
            window.setAttributes(lp);
        } catch (Exception e) {
            // The last fallback is posted with a 5 ms delay on the shared handler rather than run
            // inline.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setIconColor(dark,window);
                }
            },5);
        }
    }

    private void setIconColor(final boolean dark, final Window window) {
        int finalDarkColor;
        finalDarkColor = Color.BLACK;
        final Class<?> clazz = window.getClass();
        if (dark) {
            // The initial Color.BLACK is always overwritten: opaque black when dark, opaque white
            // when light.
            finalDarkColor = 0xff000000;
        } else {
            finalDarkColor = 0xffffffff;
        }
        try {
            final Method meizuFlags = clazz.getMethod("setStatusBarIconColor", int.class);
            // Last step of the chain, so a missing method is ignored and nothing changes.
            meizuFlags.invoke(window, finalDarkColor);
        } catch (Exception e) {
        }
    }

    @TargetApi(Build.VERSION_CODES.DONUT)
    private boolean isKitKat() {
        //设备大于等于4.4，小于Android5.0才使用4.4的样式兼容
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;

    }


    @TargetApi(Build.VERSION_CODES.DONUT)
    //设备大于Android5.0，小于6.0才使用api21的样式兼容
    private boolean isLollipop() {
        // Both bounds are exclusive, so only SDK 22 returns true.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }


    @TargetApi(Build.VERSION_CODES.DONUT)
    private boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
