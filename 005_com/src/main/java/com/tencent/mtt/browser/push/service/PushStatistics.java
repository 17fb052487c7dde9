/*
 * Reports a user-behavior event to StatManager2 when a push notification is cancelled, through one
 * lazily created shared instance.
 */
package com.tencent.mtt.browser.push.service;

import com.tencent.mtt.base.stat.StatManager2;

/**
 * Counts what users do with push messages.
 */
public class PushStatistics {
    private static PushStatistics sInstance;

    public static synchronized PushStatistics getInstance() {
        if (sInstance == null) {
            sInstance = new PushStatistics();
        }
        return sInstance;
    }

    /**
     * The behavior key is PUSH_CANCEL_ followed by the app id; for example, appid 7 reports
     * PUSH_CANCEL_7.
     */
    public void onNotificationCancelled(int appid, int msgid) {
        StatManager2.getInstance().reportUserBehavior("PUSH_CANCEL_" + appid);
    }
}
