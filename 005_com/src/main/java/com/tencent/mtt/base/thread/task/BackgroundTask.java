package com.tencent.mtt.base.thread.task;

/**
 * A job for a background executor; the work goes in doWork().
 */
public abstract class BackgroundTask implements Runnable {

    public abstract void doWork();

    @Override
    public void run() {
        doWork();
    }
}
