package com.tencent.mtt.base.task;

/**
 * A {@link TaskListener} that ignores every event; subclasses override the ones they need.
 */
public class TaskListenerAdapter implements TaskListener {
    @Override
    public void onTaskCreated(BaseTask task) {
    }

    @Override
    public void onTaskStarted(BaseTask task) {
    }

    @Override
    public void onTaskProgress(BaseTask task) {
    }

    @Override
    public void onTaskCompleted(BaseTask task) {
    }

    @Override
    public void onTaskFailed(BaseTask task) {
    }

    @Override
    public void onTaskExtEvent(BaseTask task) {
    }
}
