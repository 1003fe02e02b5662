package com.velbevan.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one background pool of the app: AsyncTasks and requests run on it, results go back to the
 * main thread.
 */
public class ThreadPoolHolder {

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    public static ExecutorService getExecutor() {
        return sExecutor;
    }
}
