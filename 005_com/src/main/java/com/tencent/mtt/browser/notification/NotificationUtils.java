package com.tencent.mtt.browser.notification;

import java.util.HashSet;
import java.util.Set;

/** Keeps the ids of the notifications the browser has posted and not yet cancelled. */
public class NotificationUtils
{
    private static final Set<Integer> sIds = new HashSet<Integer>();

    public static void addNotificationId(int id)
    {
        synchronized (sIds) {
            sIds.add(id);
        }
    }

    public static void removeNotificationId(int id)
    {
        synchronized (sIds) {
            sIds.remove(id);
        }
    }
}
