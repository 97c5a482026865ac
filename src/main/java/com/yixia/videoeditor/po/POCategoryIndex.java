/*
 * Pairs a category with a drag flag that starts false and changes only through setDrag. Gson
 * stores both fields under their names, so renaming them breaks cached lists.
 */
package com.yixia.videoeditor.po;

/**
 * A category's place in the home tab order. Lists of these are cached with Gson under
 * "cache_feed_types"; drag marks a category that the user's chosen interests moved forward.
 */
public class POCategoryIndex {

    public POCategory category;
    public boolean drag;

    public POCategoryIndex(POCategory category) {
        this.category = category;
    }

    public void setDrag(boolean drag) {
        this.drag = drag;
    }
}
