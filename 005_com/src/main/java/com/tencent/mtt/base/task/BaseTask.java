package com.tencent.mtt.base.task;

import java.util.ArrayList;
import java.util.List;

/**
 * A unit of background work run by {@link TaskManager}. Subclasses do the work in run(), keep
 * {@code status} (0 waiting, 1 connecting, 2 running, 3 done, 4 waiting for network, 5 failed,
 * 6 cancelled or paused) and report with dispatchEvent: EVENT_CREATED, EVENT_STARTED,
 * EVENT_PROGRESS, EVENT_COMPLETED, EVENT_FAILED or EVENT_EXT.
 */
public abstract class BaseTask implements Runnable {
    public static final int EVENT_CREATED = 0;
    public static final int EVENT_STARTED = 1;
    public static final int EVENT_PROGRESS = 2;
    public static final int EVENT_COMPLETED = 3;
    public static final int EVENT_FAILED = 4;
    public static final int EVENT_EXT = 5;

    /** Free for the owner, e.g. to tell request kinds apart in a shared listener. */
    public int priority = 0;
    /** The state code (see the class comment). */
    public volatile byte status = 0;
    private final List<TaskListener> mTaskListeners = new ArrayList<TaskListener>();

    /** Bytes sent and received by the task, for traffic statistics. */
    protected long mRequestFlow = 0;
    protected long mResponseFlow = 0;
    /** The network type (Apn) the task ran on. */
    protected int mApn = 0;

    /** Network tasks: the state to report next through dispatchState (same codes as status). */
    protected volatile int state = 0;
    protected volatile boolean cancelled = false;
    protected com.tencent.mtt.base.request.MttRequest request;
    protected com.tencent.common.http.Requester requester;
    protected com.tencent.common.http.MttResponse response;
    private boolean mNotifyFailedOnCancel = false;

    public BaseTask() {
    }

    /** When set, a cancel (state 6) reaches the listeners as a failure. */
    public void setNotifyFailedOnCancel(boolean notify) {
        mNotifyFailedOnCancel = notify;
    }

    public void setResponse(com.tencent.common.http.MttResponse response) {
        this.response = response;
    }

    /** Closes the requester, which unblocks a pending read. */
    public void closeRequester() {
        com.tencent.common.http.Requester r = requester;
        if (r != null) {
            r.close();
        }
    }

    /** Copies state into status and tells the listeners the matching event. */
    public void dispatchState() {
        status = (byte) state;
        switch (state) {
            case 0:
                dispatchEvent(EVENT_CREATED);
                break;
            case 1:
                dispatchEvent(EVENT_STARTED);
                break;
            case 2:
                dispatchEvent(EVENT_PROGRESS);
                break;
            case 3:
                dispatchEvent(EVENT_COMPLETED);
                break;
            case 5:
                dispatchEvent(EVENT_FAILED);
                break;
            case 6:
                dispatchEvent(mNotifyFailedOnCancel ? EVENT_FAILED : EVENT_EXT);
                break;
            default:
                dispatchEvent(EVENT_EXT);
                break;
        }
    }

    public abstract void cancel();

    public int getState() {
        return status;
    }

    /** The address the task fetches; null for tasks that fetch nothing. */
    public String getUrl() {
        return null;
    }

    /** A name that identifies the task to its listeners: the address by default. */
    public String getTaskName() {
        return getUrl();
    }

    public boolean isPaused() {
        return status == 6;
    }

    public long getRequestFlow() {
        return mRequestFlow;
    }

    public long getResponseFlow() {
        return mResponseFlow;
    }

    public long getTotalFlow() {
        return mRequestFlow + mResponseFlow;
    }

    public int getApn() {
        return mApn;
    }

    public void addListener(TaskListener listener) {
        synchronized (mTaskListeners) {
            if (listener != null && !mTaskListeners.contains(listener)) {
                mTaskListeners.add(listener);
            }
        }
    }

    public void removeListener(TaskListener listener) {
        synchronized (mTaskListeners) {
            mTaskListeners.remove(listener);
        }
    }

    /** Tells every listener of the event. */
    public void dispatchEvent(int event) {
        List<TaskListener> copy;
        synchronized (mTaskListeners) {
            copy = new ArrayList<TaskListener>(mTaskListeners);
        }
        for (TaskListener l : copy) {
            switch (event) {
                case EVENT_CREATED:
                    l.onTaskCreated(this);
                    break;
                case EVENT_STARTED:
                    l.onTaskStarted(this);
                    break;
                case EVENT_PROGRESS:
                    l.onTaskProgress(this);
                    break;
                case EVENT_COMPLETED:
                    l.onTaskCompleted(this);
                    break;
                case EVENT_FAILED:
                    l.onTaskFailed(this);
                    break;
                default:
                    l.onTaskExtEvent(this);
                    break;
            }
        }
    }
}
