/*
 * Runs a task on a shared cached pool and waits for its result, turning failures into null.
 */
package com.ixtalor.sdk.core.thread;

import com.ixtalor.sdk.core.util.LogHelper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池：execute 在池线程执行任务并阻塞调用线程直到得到结果
 * <p>
 * A cached pool, separate from TaskControllerImpl's task thread, so a task there can wait here
 * without deadlock.
 */
public class DefaultPoolExecutor {

    private static final DefaultPoolExecutor executor = new DefaultPoolExecutor();

    /**
     * Creates threads as needed, so a caller never waits for a free thread.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static DefaultPoolExecutor getDefault() {
        return executor;
    }

    /**
     * @return 任务结果；任务抛出异常或等待被中断时为 null
     */
    public <T> T execute(Callable<T> task) {
        try {
            return pool.submit(task).get();
        } catch (ExecutionException e) {
            LogHelper.e(String.valueOf(e.getCause()));
            return null;
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
