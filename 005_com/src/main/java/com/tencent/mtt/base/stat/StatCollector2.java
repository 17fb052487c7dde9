package com.tencent.mtt.base.stat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Counts user actions by numeric id in this process. The debug page reads the counts through
 * getStatData().
 */
public class StatCollector2 {
    private static StatCollector2 sInstance;
    private final StatData mData = new StatData();

    /** The collected counters, one map per kind of page view. */
    public static class StatData {
        /** User actions: id to count. */
        public final Map<Integer, Integer> userPvMap = new LinkedHashMap<Integer, Integer>();
        public final Map<String, Object> totalPvMap = new LinkedHashMap<String, Object>();
        public final Map<String, Object> outerPvMap = new LinkedHashMap<String, Object>();
        public final Map<String, Object> entryPvMap = new LinkedHashMap<String, Object>();
        public final Map<String, Object> performanceMap = new LinkedHashMap<String, Object>();
        public final Map<String, Object> readPvMap = new LinkedHashMap<String, Object>();
        public final Map<String, Object> readOpMap = new LinkedHashMap<String, Object>();
        public final Map<String, Object> readDetailMap = new LinkedHashMap<String, Object>();
        public final Map<String, Object> articlePvMap = new LinkedHashMap<String, Object>();
        public final Map<String, Object> offlineMap = new LinkedHashMap<String, Object>();
        public final Map<String, Object> marketPvMap = new LinkedHashMap<String, Object>();
        public final Map<String, Object> marketPlateMap = new LinkedHashMap<String, Object>();
        public final Map<String, Object> marketAdMap = new LinkedHashMap<String, Object>();
        /** Use periods, as "start-end" strings. */
        public final List<String> useTimeList = new ArrayList<String>();
    }

    public static synchronized StatCollector2 getInstance() {
        if (sInstance == null) {
            sInstance = new StatCollector2();
        }
        return sInstance;
    }

    public StatData getStatData() {
        return mData;
    }

    /** Adds one to the count of a user action. */
    public void collect(int id) {
        synchronized (mData) {
            Integer n = mData.userPvMap.get(id);
            mData.userPvMap.put(id, n == null ? 1 : n + 1);
        }
    }
}
