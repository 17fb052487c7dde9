/*
 * Holds one lazily created single-thread executor, so jobs given to execute run one at a time in
 * submission order; a null job is dropped.
 */
package com.tencent.mtt.base.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs short jobs one after another on a single background thread.
 */
public class TaskExecutor {
    private static TaskExecutor sInstance;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static synchronized TaskExecutor getInstance() {
        if (sInstance == null) {
            sInstance = new TaskExecutor();
        }
        return sInstance;
    }

    public void execute(Runnable job) {
        if (job != null) {
            mExecutor.execute(job);
        }
    }
}
