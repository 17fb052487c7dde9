package com.tencent.mtt.boot.browser;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls onAppExit on each added callback in insertion order, on the calling thread. Null tasks
 * are dropped.
 */
public class TaskBatch implements Runnable {

    private List<StartupCallback> tasks = new ArrayList<StartupCallback>();

    public void addTask(final StartupCallback task) {
        if (task != null) {
            tasks.add(task);
        }
    }

    @Override
    public void run() {
        for (StartupCallback task : tasks) {
            if (task != null) {
                task.onAppExit();
            }
        }
    }
}
