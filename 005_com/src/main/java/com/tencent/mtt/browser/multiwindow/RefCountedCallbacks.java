/*
 * Runs show callbacks when a reference count rises from zero and hide callbacks when it falls back
 * to zero, so several animation steps can share one start and one finish. retain and release are
 * also wrapped as runnables so they can be passed around as plain listeners. A release that goes
 * below zero runs onInvalidRef, or prints a stack trace when none was given.
 */
package com.tencent.mtt.browser.multiwindow;

import android.content.Context;

import java.util.ArrayList;

public class RefCountedCallbacks {
    int refCount;
    ArrayList<Runnable> onShowCallbacks = new ArrayList<Runnable>();
    ArrayList<Runnable> onHideCallbacks = new ArrayList<Runnable>();
    private Runnable finishAction;
    Context context;
    Runnable incrementRunnable = new Runnable() {
        @Override
        public void run() {
            retain();
        }
    };
    Runnable decrementRunnable = new Runnable() {
        @Override
        public void run() {
            release();
        }
    };
    Runnable onInvalidRef;

    public RefCountedCallbacks(Context context, Runnable onShow, Runnable onHide, Runnable onInvalidRef) {
        this.context = context;

        if (onShow != null) {
            onShowCallbacks.add(onShow);
        }

        if (onHide != null) {
            onHideCallbacks.add(onHide);
        }

        this.onInvalidRef = onInvalidRef;
    }

    /**
     * Show callbacks run before the count is raised, and only on the step from 0 to 1; retain,
     * retain, release, release runs them once and the hide side once.
     */
    public void retain() {
        if (refCount == 0) {
            if (!onShowCallbacks.isEmpty()) {
                for (int i = 0, count = onShowCallbacks.size(); i < count; ++i) {
                    Runnable runnable = onShowCallbacks.get(i);
                    runnable.run();
                }
            }
        }

        ++refCount;
    }

    public void addOnHide(Runnable hideCallback) {
        onHideCallbacks.add(hideCallback);
    }

    public void addOnShow(Runnable showCallback) {
        if (showCallback != null) {
            onShowCallbacks.add(showCallback);
        }
    }

    public void runHideCallbacks() {
        for (int i = 0, count = onHideCallbacks.size(); i < count; ++i) {
            Runnable runnable = onHideCallbacks.get(i);
            runnable.run();
        }
    }

    /**
     * At zero the hide step runs only if the hide list is not empty; finishAction, when set, runs
     * in place of the hide callbacks.
     */
    public void release() {
        --refCount;
        
        if (refCount == 0) {
            if (!onHideCallbacks.isEmpty()) {
                if (finishAction != null) {
                    finishAction.run();
                } else {
                    runHideCallbacks();
                }
            }
        } else if (refCount < 0) {
            if (onInvalidRef != null) {
                onInvalidRef.run();
            } else {
                Throwable throwable = new Throwable("Invalid ref count");
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Returns the same runnable on every call, and each run of it is one release.
     */
    public Runnable getDecrementRunnable() {
        return decrementRunnable;
    }
}
