/*
 * Dynamic proxy handler for an unregistered service type: every call prints an exception's stack
 * trace naming the type, then returns null.
 */
package com.yixia.plugin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class NullInvocation implements InvocationHandler {

    public NullInvocation(Class<?> t) {
        this.T = t;
    }

    Class T;

    public static NullInvocation get(Class<?> type) {
        return new NullInvocation(type);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // The exception is only printed, never thrown, so the caller carries on.
        new IllegalArgumentException("havent register service class " + T.getSimpleName()).printStackTrace();
        return null;
    }

}
