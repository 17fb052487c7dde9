package com.tencent.mtt.base.ui;

import android.os.Handler;
import android.os.Looper;

import com.tencent.mtt.base.task.BaseTask;
import com.tencent.mtt.base.task.TaskListenerAdapter;
import com.tencent.mtt.base.task.TaskManager;
import com.tencent.mtt.base.task.UrlTask;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

/**
 * Downloads pictures for the image viewer and reports to its callback on the main thread.
 */
public class ImageEngine {
    private static ImageEngine sInstance;
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized ImageEngine getInstance() {
        if (sInstance == null) {
            sInstance = new ImageEngine();
        }
        return sInstance;
    }

    /**
     * Fetches url into the image cache. The callback gets onLoadFinished with the bytes (one picture: 0 left of 1),
     * or onLoadCanceled when it fails. title, cache, save and tag describe the picture for the
     * viewer and do not change the download.
     */
    public void loadImage(final String url, final ImageLoadViews.ImageLoadCallback callback, String title,
                          boolean cache, boolean save, String tag) {
        UrlTask task = new UrlTask(url, new TaskListenerAdapter() {
            @Override
            public void onTaskStarted(BaseTask t) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onProgress(url, 0);
                        }
                    }
                });
            }

            @Override
            public void onTaskCompleted(final BaseTask t) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The viewer reads the picture back from the image cache.
                        BrowserEngineManager.getInstance().getImageCache().put(url, ((UrlTask) t).getResponseBody());
                        if (callback != null) {
                            callback.onProgress(url, 100);
                            callback.onLoadFinished(url, ((UrlTask) t).getResponseBody(), 0, 1);
                        }
                    }
                });
            }

            @Override
            public void onTaskFailed(BaseTask t) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onLoadCanceled(url);
                        }
                    }
                });
            }
        });
        TaskManager.getInstance().schedule(task);
    }

    private void post(Runnable r) {
        main.post(r);
    }
}
