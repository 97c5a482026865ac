/*
 * Plain mutable holder with no logic; isSelect starts false and poCategory null until something
 * sets them.
 */
package com.yixia.videoeditor.po;

/**
 * An interest tile on the first-run guide: its picture resource, whether it is picked, and the
 * category it stands for.
 */
public class GuidePoCategory {

    /** Drawable resource id of the tile picture. */
    public int image;
    public boolean isSelect;
    public POCategory poCategory;
}
