/*
 * Caches findViewById results in a SparseArray stored as the view's tag, so repeated lookups of
 * the same id skip the tree search.
 */
package com.yixia.videoeditor.commom.utils;

import android.util.SparseArray;
import android.view.View;

public class ViewUtils {

    public static <T extends View> T findViewCached(View view, int id) {

        // Requires the tag to be unused or already this cache; any other tag object makes the cast
        // fail.
        SparseArray<View> q = (SparseArray<View>) view.getTag();
        if (null == q) {
            q = new SparseArray<View>();
            view.setTag(q);
        }

        View target = q.get(id);
        // A lookup that found nothing stores null, so that id is searched again on the next call.
        if (null == target) {
            target = view.findViewById(id);
            q.put(id, target);
        }
        return (T) target;
    }

}
