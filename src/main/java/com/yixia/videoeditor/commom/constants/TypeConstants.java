/*
 * Holds three integer type codes and exposes the Logger2 debug switch as a static check.
 */
package com.yixia.videoeditor.commom.constants;

import com.yixia.videoeditor.commom.log.Logger2;

public class TypeConstants {

    public static int TYPE_ONE = 1;
    public static int TYPE_TWO = 2;
    public static int TYPE_THREE = 3;

    /**
     * Delegates to Logger2, so the result follows the logger's current debug setting.
     */
    public static boolean isDebug(){
        return Logger2.isDebugEnabled();
    }

}
