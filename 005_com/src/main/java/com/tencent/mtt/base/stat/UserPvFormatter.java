package com.tencent.mtt.base.stat;

import java.util.List;
import java.util.Map;

/**
 * Text of the user action counts for the debug page: one "id: count" line per action.
 */
public class UserPvFormatter {
    private static UserPvFormatter sInstance;

    public static synchronized UserPvFormatter getInstance() {
        if (sInstance == null) {
            sInstance = new UserPvFormatter();
        }
        return sInstance;
    }

    /** counts are the values of data.userPvMap; the keys are read from data. */
    public String format(List counts, StatCollector2.StatData data) {
        StringBuilder sb = new StringBuilder();
        synchronized (data) {
            for (Map.Entry<Integer, Integer> e : data.userPvMap.entrySet()) {
                sb.append(e.getKey()).append(": ").append(e.getValue()).append('\n');
            }
        }
        if (sb.length() == 0 && counts != null) {
            sb.append(counts.toString());
        }
        return sb.toString();
    }
}
