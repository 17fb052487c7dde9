/*
 * Loads Loadable tasks in two groups. The foreground list runs in insertion order on whichever
 * thread executes run(), stops before the next task once BootController reports that the app is
 * exiting, and reports each finished task to the listener. The background list runs on a new
 * minimum-priority thread started by startBackground. Both add methods drop a task that is already
 * in their list, as judged by contains.
 */
package com.tencent.mtt.boot.browser;

import java.util.ArrayList;
import java.util.List;

public class PreloadQueue implements Runnable {

    public static interface Listener {
        void onTaskLoaded(Loadable task);
    }

    private List<Loadable> tasks = new ArrayList<Loadable>();

    private Listener listener;

    public void setListener(Listener l) {
        listener = l;
    }

    public void addTask(final Loadable task) {
        if (!tasks.contains(task)) {
            tasks.add(task);
        }
    }

    @Override
    public void run() {
        for (Loadable task : tasks) {
            // 开始任务前需要判断软件是否被shutdown了，如果是，则说明软件被退了，这种情况下就不应该再加载其他模块了。
            if (BootController.getInstance().isExiting()) {
                break;
            }

            // The listener runs synchronously on this thread after each load, so a slow listener
            // delays the next task.
            task.load();

            if (listener != null) {
                listener.onTaskLoaded(task);
            }
        }
    }

    List<Loadable> backgroundTasks = new ArrayList<Loadable>();

    public void addBackgroundTask(final Loadable task) {
        if (!backgroundTasks.contains(task)) {
            backgroundTasks.add(task);
        }
    }

    public void startBackground() {
        try {
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    for (Loadable task : backgroundTasks) {
                        // Null entries are skipped here. The foreground loop has no such check.
                        if (task != null) {
                            task.load();
                        }
                    }
                }
            });
            thread.setPriority(Thread.MIN_PRIORITY);
            // If creating or starting the thread throws OutOfMemoryError, the error is swallowed
            // and the background tasks are never loaded.
            thread.start();
        } catch (OutOfMemoryError e) {
            // 启动的极端情况， OOM
        }
    }
}
