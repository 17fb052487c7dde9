package com.tencent.mtt.browser.file;

import com.tencent.mtt.base.thread.task.BackgroundTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the file pages' background work (reading folder sizes, APK versions) one task at a time.
 */
public class FileTaskExecutor {
    private static FileTaskExecutor instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized FileTaskExecutor getInstance() {
        if (instance == null) {
            instance = new FileTaskExecutor();
        }
        return instance;
    }

    public void submit(BackgroundTask task) {
        executor.execute(task);
    }
}
