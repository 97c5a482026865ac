/*
 * Process-wide thread pool for background tasks, reached through getInstance and used only through
 * submit.
 */
package com.yixia.videoeditor.clientshow;

import com.facebook.imagepipeline.core.PriorityThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 任务提交器
 */
public class TaskExecutor {
    private ExecutorService executor;

    private TaskExecutor() {
        PriorityThreadFactory factory = new PriorityThreadFactory(Thread.MAX_PRIORITY);
        // Four core threads, up to six in total, and an unbounded queue; with a
        // LinkedBlockingQueue that never fills, ThreadPoolExecutor queues extra tasks instead of
        // starting threads past the core four.
        executor = new ThreadPoolExecutor(4, 6, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), factory);
    }

    public static TaskExecutor getInstance() {
        // The holder field is set when InstanceHolder is loaded, so this check normally finds a
        // value and the locked branch seldom runs.
        if (InstanceHolder.instance == null) {
            synchronized (TaskExecutor.class) {
                if (InstanceHolder.instance == null) {
                    InstanceHolder.instance = new TaskExecutor();
                }
            }
        }
        return InstanceHolder.instance;
    }

    /**
     * Failures inside the runnable are caught in the returned Future and appear only when get is
     * called on it.
     */
    public Future<?> submit(Runnable runnable) {
        return executor.submit(runnable);
    }


    private static class InstanceHolder {

        static TaskExecutor instance = new TaskExecutor();
    }
}
