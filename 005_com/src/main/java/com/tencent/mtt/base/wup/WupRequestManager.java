package com.tencent.mtt.base.wup;

import java.util.HashMap;

/**
 * Ends the requests that callers track by a bind object: a completed one keeps its result, a
 * cancelled one is forgotten.
 */
public class WupRequestManager {

    private static WupRequestManager sInstance;

    private final HashMap<Object, String> results = new HashMap<>();

    public static synchronized WupRequestManager getInstance() {
        if (sInstance == null) {
            sInstance = new WupRequestManager();
        }
        return sInstance;
    }

    public synchronized void completeRequest(Object bindObject, String result) {
        results.put(bindObject, result);
    }

    public synchronized void cancelRequest(Object bindObject) {
        results.remove(bindObject);
    }
}
