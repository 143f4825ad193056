/*
 * Lazily creates and hands out three shared executors from one singleton: a cached pool that grows
 * as needed, a fixed pool of seven threads, and a single thread that runs tasks one after another.
 * Each executor is built on the first call to its getter and reused afterwards.
 */
package com.garneren.library.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池管理器
 */
public class ThreadPoolManager {

    /**
     * These fields stay null until the matching getter is first called, so reading them directly
     * can give null.
     */
    public ExecutorService limited_task_executor;
    public ExecutorService single_task_executor;
    public ExecutorService full_task_executor;

    static ThreadPoolManager instance = null;

    private ThreadPoolManager() {
    }

    public ExecutorService getFullTaskExecutor() {
        if (full_task_executor == null) {
            full_task_executor = Executors.newCachedThreadPool();
        }
        return full_task_executor;
    }

    public ExecutorService getLimitedTaskExecutor() {
        if (limited_task_executor == null) {
            limited_task_executor = Executors.newFixedThreadPool(7);
        }
        return limited_task_executor;
    }

    /**
     * 返回一个 ExecutorService 对象，用于执行无界队列的单个工作线程
     * @return
     */
    public ExecutorService getSingleTaskExecutor() {
        if (single_task_executor == null) {
            single_task_executor = Executors.newSingleThreadExecutor();
        }
        return single_task_executor;
    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

}
