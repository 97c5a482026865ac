/*
 * Tasks passed to execute run strictly in submission order on one shared thread, so a later task
 * sees what an earlier one stored; a null task is dropped.
 */
package com.q.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the session module's work, one task after another, on its own background thread.
 */
public final class TaskRunner {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "q-task");
            // A daemon thread does not keep the JVM alive for pending tasks.
            thread.setDaemon(true);
            return thread;
        }
    });

    private TaskRunner() {
    }

    public static void execute(Runnable task) {
        if (task != null) {
            EXECUTOR.execute(task);
        }
    }
}
