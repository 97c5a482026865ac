/*
 * Holds a list of observers of type T for subclasses to notify, and changes it only under a lock
 * on the list itself. A null observer is refused with IllegalArgumentException. Registering an
 * equal observer twice, or removing one that is not registered, fails with IllegalStateException.
 */
package com.yixia.videoeditor.commom.network;

import java.util.ArrayList;

public abstract class ObserverRegistry<T> {
    protected final ArrayList<T> observers;

    public ObserverRegistry() {
        observers = new ArrayList<T>();
    }

    public void register(T observer) {
        if (observer == null) {
            throw new IllegalArgumentException("The observer is null.");
        }
        synchronized (observers) {
            if (observers.contains(observer)) {
                throw new IllegalStateException("Observer " + observer
                        + " is already registered.");
            }
            observers.add(observer);
        }
    }

    public void unregister(T observer) {
        if (observer == null) {
            throw new IllegalArgumentException("The observer is null.");
        }
        synchronized (observers) {
            // Matching uses equals. Because duplicates are refused, at most one entry matches.
            int index = observers.indexOf(observer);

            if (index == -1) {
                throw new IllegalStateException("Observer " + observer
                        + " was not registered.");
            }
            observers.remove(index);
        }
    }

}
