/*
 * Runs a subclass's background work on a shared cached pool of daemon threads and hands the result
 * back through a Handler on the main looper. execute first claims the task with an atomic flag, so
 * a second call throws before anything runs. It then calls onPreExecute on the caller's thread and
 * submits a Runnable. That Runnable computes the result and posts its delivery to the main thread.
 */
package com.yixia.videoeditor.commom.os;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs one piece of work off the calling thread, with the same shape as AsyncTask:
 * {@link #onPreExecute()} runs at once on the thread that calls {@link #execute}, then
 * {@link #doInBackground} on a shared pool of background threads, then {@link #onPostExecute} on the
 * main thread with the result. Unlike AsyncTask, tasks run side by side rather than one after
 * another. A task is executed at most once.
 *
 * @param <Params>   type of the arguments handed to execute and doInBackground
 * @param <Progress> progress type (kept for the AsyncTask shape)
 * @param <Result>   type of the result handed to onPostExecute
 */
public abstract class ThreadTask<Params, Progress, Result> {

    /**
     * Numbers the pool's threads for their names, counting across the whole process.
     */
    private static final AtomicInteger THREAD_COUNT = new AtomicInteger();

    /**
     * A cached pool reuses idle threads and creates new ones on demand, so tasks never queue
     * behind each other. Daemon threads keep the pool from holding the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ThreadTask #" + THREAD_COUNT.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private static Handler mainHandler;

    private final AtomicBoolean started = new AtomicBoolean();
    private final AtomicBoolean cancelled = new AtomicBoolean();

    /**
     * Created on first use under the class lock, so every task shares one handler bound to the
     * main looper.
     */
    private static synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /** Runs on the calling thread before the background work starts. */
    protected void onPreExecute() {
    }

    /** The work itself; runs on a background thread. */
    protected abstract Result doInBackground(Params... params);

    /** Runs on the main thread with the result, unless the task was cancelled. */
    protected void onPostExecute(Result result) {
    }

    /**
     * Starts the task: onPreExecute now, doInBackground on a background thread, onPostExecute on
     * the main thread.
     *
     * @throws IllegalStateException when the task was already executed
     */
    @SafeVarargs
    public final ThreadTask<Params, Progress, Result> execute(final Params... params) {
        // compareAndSet lets exactly one of two racing calls start the task.
        if (!started.compareAndSet(false, true)) {
            throw new IllegalStateException("Cannot execute task: a task can be executed only once");
        }
        onPreExecute();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Result result = null;
                // If the flag is already set when the pool runs the task, doInBackground is
                // skipped and null is posted.
                if (!cancelled.get()) {
                    result = doInBackground(params);
                }
                final Result finalResult = result;
                mainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is read again on the main thread, so its value at delivery
                        // time, not when the work finished, decides whether onPostExecute runs.
                        if (!cancelled.get()) {
                            onPostExecute(finalResult);
                        }
                    }
                });
            }
        });
        return this;
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }
}
