package com.yixia.videoeditor.po;

/**
 * Marker for data classes whose class and field names must not be obfuscated when the app is
 * shrunk, because they are read by name (database columns, Gson, Java serialization).
 */
public interface DontObs {
}
