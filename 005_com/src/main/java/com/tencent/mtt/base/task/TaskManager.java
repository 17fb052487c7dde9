/*
 * Runs BaseTasks on a lazily built pool of three lower-priority threads and keeps each queued
 * task's Future in mPending. schedule starts the pool if needed, sends EVENT_CREATED on the
 * caller's thread, then submits a wrapper that runs the task and removes its entry when run ends,
 * normally or by exception. unregister takes the Future out, cancels it without interrupting, then
 * calls the task's own cancel whether or not a Future was found.
 */
package com.tencent.mtt.base.task;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs {@link BaseTask}s on a small pool of background threads.
 */
public class TaskManager {
    private static final int POOL_SIZE = 3;
    private static TaskManager sInstance;

    private ThreadPoolExecutor mExecutor;
    private final Map<BaseTask, Future<?>> mPending = new HashMap<BaseTask, Future<?>>();

    public static synchronized TaskManager getInstance() {
        if (sInstance == null) {
            sInstance = new TaskManager();
        }
        return sInstance;
    }

    /** Creates the worker threads; schedule() also does it on first use. */
    public synchronized void startBackground() {
        if (mExecutor != null) {
            return;
        }
        final AtomicInteger count = new AtomicInteger();
        // Core and maximum are both three with an unbounded queue, so extra tasks wait in the
        // queue instead of growing the pool; with core timeout allowed, idle threads exit after 30
        // seconds.
        mExecutor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "TaskManager-" + count.incrementAndGet());
                        t.setPriority(Thread.NORM_PRIORITY - 1);
                        return t;
                    }
                });
        mExecutor.allowCoreThreadTimeOut(true);
    }

    /** Queues the task; its run() is called on a worker thread. */
    public void schedule(final BaseTask task) {
        if (task == null) {
            return;
        }
        startBackground();
        // Sent before submission, so listeners get CREATED before any STARTED from a worker
        // thread.
        task.dispatchEvent(BaseTask.EVENT_CREATED);
        synchronized (this) {
            Future<?> f = mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } finally {
                        synchronized (TaskManager.this) {
                            mPending.remove(task);
                        }
                    }
                }
            });
            mPending.put(task, f);
        }
    }

    /** Drops a task that has not run yet and cancels one that is running. */
    public void unregister(BaseTask task) {
        if (task == null) {
            return;
        }
        Future<?> f;
        synchronized (this) {
            f = mPending.remove(task);
        }
        if (f != null) {
            // false: a running task is not interrupted; task.cancel() is what stops it.
            f.cancel(false);
        }
        task.cancel();
    }
}
