package com.yixia.videoeditor.commom.utils;

/**
 * Addresses of the app's own resources in the form the image loading and sharing code reads
 * (Fresco's "res:" scheme).
 */
public class ResourceUtils {

    public static final String RES_SCHEME = "res://";

    private ResourceUtils() {
    }

    /** "res:///" followed by the resource id, e.g. for a drawable shown or shared as a picture. */
    public static String resourceUri(int resId) {
        return RES_SCHEME + "/" + resId;
    }

    /** True for an address made by {@link #resourceUri(int)}. */
    public static boolean isResourceUri(String uri) {
        return uri != null && uri.startsWith(RES_SCHEME);
    }

    /** The resource id in an address made by {@link #resourceUri(int)}, or 0 when there is none. */
    public static int resourceId(String uri) {
        if (!isResourceUri(uri)) {
            return 0;
        }
        try {
            return Integer.parseInt(uri.substring(uri.lastIndexOf('/') + 1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
