package com.tencent.common.threadpool;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's shared threads: a pool for background work, one thread for file and database work,
 * a pool for tasks the caller waits on with a timeout, two looper threads, and the UI thread.
 */
public class BrowserExecutorSupplier {
    /** A task for these threads; the work goes in doRun. */
    public static abstract class BackgroundRunable implements Runnable {
        public abstract void doRun();

        @Override
        public void run() {
            doRun();
        }
    }

    private static BrowserExecutorSupplier sInstance;
    private static final ExecutorService sBackground = Executors.newFixedThreadPool(4, factory("background"));
    private static final ExecutorService sIo = Executors.newSingleThreadExecutor(factory("io"));
    private static Looper sShortTimeLooper;
    private static Looper sLongTimeLooper;
    private static Handler sUiHandler;

    private final ExecutorService mTimeoutPool = Executors.newCachedThreadPool(factory("timeout"));

    private static ThreadFactory factory(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name + "-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        };
    }

    public static synchronized BrowserExecutorSupplier getInstance() {
        if (sInstance == null) {
            sInstance = new BrowserExecutorSupplier();
        }
        return sInstance;
    }

    /** Runs the task on the timeout pool; the caller waits on the Future with its own limit. */
    public <T> Future<T> postForTimeoutTasks(Callable<T> task) {
        return mTimeoutPool.submit(task);
    }

    public static void postForBackgroundTasks(Runnable task) {
        sBackground.execute(task);
    }

    /** File and database work runs one task at a time, in order. */
    public static void postForIoTasks(Runnable task) {
        sIo.execute(task);
    }

    public static synchronized void postTaskToUIThrerad(Runnable task) {
        if (sUiHandler == null) {
            sUiHandler = new Handler(Looper.getMainLooper());
        }
        sUiHandler.post(task);
    }

    /** Looper of a thread for short tasks. */
    public static synchronized Looper getLooperForRunShortTime() {
        if (sShortTimeLooper == null) {
            sShortTimeLooper = startLooper("short-time");
        }
        return sShortTimeLooper;
    }

    /** Looper of a thread for tasks that may take long. */
    public static synchronized Looper getLooperForRunLongTime() {
        if (sLongTimeLooper == null) {
            sLongTimeLooper = startLooper("long-time");
        }
        return sLongTimeLooper;
    }

    private static Looper startLooper(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return thread.getLooper();
    }
}
