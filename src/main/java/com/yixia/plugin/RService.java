package com.yixia.plugin;

import android.util.Log;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class RService {
    public static final String TAG = "RService";

    /**
     * A second register for the same class replaces the stored service and notifies the listeners
     * again with the new one.
     */
    public <T> void register(Class<? extends T> clazz, T service) {
        this.providers.put(clazz, service);
        Log.e(TAG, "register class  " + clazz + " To " + service);
        Log.e(TAG, "observer size = " + this.observers);
        if (this.observers.containsKey(clazz)) {
            for (ServiceListener listener : this.observers.get(clazz)) {
                listener.onRegister(service);
            }
        }
    }

    public <T> T getService(Class<? extends T> clazz) {
        Object object = providers.get(clazz);
        Log.e(TAG, "getService: " + clazz);
        if (object != null) {
            return (T) object;
        } else {
            // Proxy.newProxyInstance accepts only interfaces, so for a class type this throws
            // IllegalArgumentException.
            return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{clazz}, NullInvocation.get(clazz));
        }
    }

    /**
     * When nothing is registered this returns fallbackService, even if it is null, and never
     * builds a proxy.
     */
    public <T> T getService(Class<? extends T> clazz, T fallbackService) {
        Object object = providers.get(clazz);
        return (T) (object != null ? object : fallbackService);
    }

    /**
     * A listener added after registration is called now and again on every later register of the
     * same class. Listeners are never removed, and the HashSet stores equal listeners once.
     */
    public <T> void getServiceAsync(Class<? extends T> clazz, ServiceListener<T> listener) {
        Log.e(TAG, "getServiceAsync: " + clazz);
        if (providers.containsKey(clazz)) {
            listener.onRegister((T) providers.get(clazz));
        }
        if (observers.containsKey(clazz)) {
            observers.get(clazz).add(listener);
        } else {
            HashSet<ServiceListener> listeners = new HashSet<ServiceListener>();
            listeners.add(listener);
            observers.put(clazz, listeners);
        }
    }

    public static synchronized RService get() {
        return INS;
    }

    public interface ServiceListener<T> {
        void onRegister(T object);
    }

    private Map<Class, Object> providers = new HashMap<>();
    private Map<Class, HashSet<ServiceListener>> observers = new HashMap<>();

    static RService INS = new RService();
}
