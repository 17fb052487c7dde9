package com.tencent.mtt.base.task;

/**
 * Life-cycle callbacks of a {@link BaseTask}; they run on the thread that dispatches the event.
 */
public interface TaskListener {
    void onTaskCreated(BaseTask task);

    void onTaskStarted(BaseTask task);

    void onTaskProgress(BaseTask task);

    void onTaskCompleted(BaseTask task);

    void onTaskFailed(BaseTask task);

    void onTaskExtEvent(BaseTask task);
}
