/*
 * One process-wide executor backed by a cached pool, which makes threads on demand and reuses idle
 * ones. Every thread is a daemon named sctx-task, so none of them keeps the JVM from exiting.
 */
package com.amap.sctx.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shared background executor for requests, uploads and log writes.
 */
public final class TaskExecutor {

    private static final TaskExecutor INSTANCE = new TaskExecutor();

    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "sctx-task");
            t.setDaemon(true);
            return t;
        }
    });

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    /**
     * Returns at once; the task runs later on a pool thread, and no result or error comes back to
     * the caller.
     */
    public void execute(Runnable task) {
        executor.execute(task);
    }
}
