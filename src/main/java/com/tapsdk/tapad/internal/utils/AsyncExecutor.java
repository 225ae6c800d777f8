package com.tapsdk.tapad.internal.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public final class AsyncExecutor {
    private static final ExecutorService IO_EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "tapad-io");
        thread.setDaemon(true);
        return thread;
    });

    private AsyncExecutor() {
    }

    /**
     * Runs the task on the shared background pool. Returns false when the pool refuses it.
     */
    public static boolean tryExecuteIO(Runnable task) {
        try {
            IO_EXECUTOR.execute(task);
            return true;
        } catch (RejectedExecutionException e) {
            return false;
        }
    }
}
