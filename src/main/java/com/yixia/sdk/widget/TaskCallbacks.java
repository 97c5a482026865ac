/*
 * Groups generic task callback contracts: a success, progress and failure listener carrying a
 * payload and code, a fixed set of task states with a state-change listener, and a single-result
 * callback.
 */
package com.yixia.sdk.widget;

/**
 * 任务监听
 *
 */
public interface TaskCallbacks<T> {

    interface TaskListener<T> {
        void onSuccess(T result);

        void onProgress(T progress, int code);

        void onFailure(T error, int code);
    }

    enum TaskState {
        READY, CREADY, CERROR, CEND, RESTART, STOP, SKIP, CLOSE
    }

    /**
     * 任务状态监听
     */
    interface StateListener<T> {
        /**
         * 状态更改
         */
        void onStateChanged(T task, TaskState state);
    }

    interface ResultCallback<T> {
        void onResult(T t);
    }
}
