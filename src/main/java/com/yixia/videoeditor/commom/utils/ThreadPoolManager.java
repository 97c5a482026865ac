/*
 * Gives out one lazily created cached thread pool shared by the whole process.
 */
package com.yixia.videoeditor.commom.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {


    private static ExecutorService executorService = null;

    private ThreadPoolManager(){}

    public static ExecutorService getExecutor(){
        // Double-checked so the pool is created at most once. Later calls return the same pool
        // without locking.
        if(executorService == null){
            synchronized (ThreadPoolManager.class) {
                if(executorService == null){
                    executorService = Executors.newCachedThreadPool();
                }
            }
        }
        return executorService;
    }

}
