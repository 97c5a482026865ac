/*
 * Immutable width and height for an ad slot, made through create and rendered by build as
 * width*height, e.g. 640*360.
 */
package com.yixia.sdk.model;

/**
 * 描述广告尺寸
 */
public class AdSize {

    public final int width;
    public final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize create(int width, int height) {
        return new AdSize(width, height);
    }

    public String build() {
        return width + "*" + height;
    }
}
