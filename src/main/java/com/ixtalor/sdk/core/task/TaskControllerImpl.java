/*
 * Shared dispatcher with one background worker thread and a main-thread handler.
 */
package com.ixtalor.sdk.core.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 任务调度：run 在后台任务线程执行，post 系列在主线程执行
 * <p>
 * One task thread, so background writes run in the order they were handed in. Tasks may block on
 * DefaultPoolExecutor, which has its own threads.
 */
public class TaskControllerImpl {

    private static final TaskControllerImpl controller = new TaskControllerImpl();

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static TaskControllerImpl with() {
        return controller;
    }

    public void run(Runnable runnable) {
        // Tasks run one at a time, so a task that blocks delays every task queued after it.
        worker.execute(runnable);
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * The delay is counted from now on the main looper's clock.
     */
    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    /**
     * 已在主线程时立即执行，否则投递到主线程
     */
    public void autoPost(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Runs synchronously here, ahead of anything already posted to the main thread.
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
