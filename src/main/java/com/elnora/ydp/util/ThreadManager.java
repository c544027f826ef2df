package com.elnora.ydp.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Holds the thread pool for short blocking jobs such as uploads.
 */
public class ThreadManager {
    private static final ThreadManager INSTANCE = new ThreadManager();
    private ExecutorService mShortPool;

    private ThreadManager() {
    }

    public static ThreadManager getInstance() {
        return INSTANCE;
    }

    /**
     * Created on first use and then shared; idle threads end after a minute.
     */
    public synchronized ExecutorService createShortPool() {
        if (mShortPool == null) {
            int size = Math.max(2, Runtime.getRuntime().availableProcessors());
            ThreadPoolExecutor pool = new ThreadPoolExecutor(size, size, 60, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>());
            pool.allowCoreThreadTimeOut(true);
            mShortPool = pool;
        }
        return mShortPool;
    }
}
