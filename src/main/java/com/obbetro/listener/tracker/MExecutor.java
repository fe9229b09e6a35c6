package com.obbetro.listener.tracker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared background thread pool of the tracker; its size is fixed by the first task.
 */
public class MExecutor {
    private static ExecutorService executor;
    private static int threadCount = 1;

    public static synchronized void setThreadCount(int count) {
        threadCount = Math.max(1, count);
    }

    public static synchronized void execute(Runnable task) {
        if (executor == null) executor = Executors.newFixedThreadPool(threadCount);
        executor.execute(task);
    }
}
