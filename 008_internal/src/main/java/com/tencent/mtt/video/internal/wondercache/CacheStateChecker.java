/*
 * Keeps one process-wide record of canceled cache tasks and handles: cancel marks an object for
 * good, and running work polls isTaskCanceled to learn whether it was marked.
 */
package com.tencent.mtt.video.internal.wondercache;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Which cache tasks and handles have been canceled; running tasks ask before each step.
 */
public class CacheStateChecker {
    private static CacheStateChecker sInstance;

    /**
     * Weak keys let a canceled object be collected without ever being removed here. The
     * synchronized wrapper lets cancel and isTaskCanceled run on different threads.
     */
    private final Set<Object> canceled = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<Object, Boolean>()));

    public static synchronized CacheStateChecker getInstance() {
        if (sInstance == null) {
            sInstance = new CacheStateChecker();
        }
        return sInstance;
    }

    public void cancel(Object task) {
        canceled.add(task);
    }

    public boolean isTaskCanceled(Object task) {
        return canceled.contains(task);
    }
}
