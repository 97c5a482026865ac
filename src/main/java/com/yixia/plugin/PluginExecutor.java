/*
 * Process-wide single-thread executor for the plug-in code, created once in the static
 * initializer. Tasks run one at a time in submission order, so uninstall jobs and
 * verify-and-install jobs never overlap.
 */
package com.yixia.plugin;

import android.support.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class PluginExecutor {
    private ExecutorService executor;
    private static PluginExecutor instance;

    private PluginExecutor() {
        executor = Executors.newSingleThreadExecutor();
    }

    public static PluginExecutor getInstance() {
        return instance;
    }

    static {
        instance = new PluginExecutor();
    }

    public Future<?> submit(@NonNull Runnable task) {
        // The returned Future holds any exception the task throws instead of printing it.
        return executor.submit(task);
    }

    /** Runs the task on the plug-in thread, one task after another, without a handle on it. */
    public void execute(@NonNull Runnable task) {
        executor.execute(task);
    }
}
