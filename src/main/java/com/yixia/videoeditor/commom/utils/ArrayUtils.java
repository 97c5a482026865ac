/*
 * Turns a list into an array whose runtime component type is clazz, so the result can be cast to
 * that element type. A null or empty list gives a zero-length array.
 */
package com.yixia.videoeditor.commom.utils;

import java.lang.reflect.Array;
import java.util.ArrayList;

public class ArrayUtils {
    public static <T> T[] toTypedArray(Class<?> clazz, ArrayList<T> list) {
        if (list == null || list.size() == 0) {
            return (T[]) Array.newInstance(clazz, 0);
        }
        return list.toArray((T[]) Array.newInstance(clazz, list.size()));
    }
}
