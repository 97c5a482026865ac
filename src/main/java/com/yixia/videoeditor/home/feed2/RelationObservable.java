/*
 * Process-wide observable that broadcasts a user's changed follow relation to all registered
 * observers as a map.
 */
package com.yixia.videoeditor.home.feed2;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * 关注关系观察者
 */
public class RelationObservable extends Observable {
    private static RelationObservable instance = null;

    private RelationObservable() {
    }

    @Override
    protected void setChanged() {
        super.setChanged();
    }

    /**
     * 通知改变
     */
    public void notifyRelationChanged(String suid, int relation) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("my_observable_key", "update_relation");
        map.put("suid", suid);
        map.put("relation", relation);
        // Observable only notifies after setChanged, which notifyObservers then clears.
        setChanged();
        notifyObservers(map);
    }

    public static RelationObservable getInstance() {
        // Created lazily on first use; the lock is taken only while the instance is null.
        if (null == instance) {
            synchronized (RelationObservable.class) {
                if (null == instance) {
                    instance = new RelationObservable();
                }
            }
        }

        return instance;
    }
}
