/*
 * Combines three values, each of its own type, into one result.
 */
package com.yixia.videoeditor.commom.net.function;

/**
 * @description 3个参数的方法合并
 */
public interface TriFunction<T1, T2, T3, SyncRes> {
    SyncRes apply(T1 t1, T2 t2, T3 t3);
}
