/*
 * Holds per-network totals of metric values in four maps (other network, wifi, mobile, no
 * network), each keyed by metric type. MetricsStore fills them through its addToBucket, and the
 * accessors read them back. The sum methods add up only ordinary types, while dedicated getters
 * pull out the reserved DEFAULT_TYPE, 5, 6, -99 and -98 entries. A type absent from a map counts
 * as 0.
 */
package com.tencent.mtt.browser.x5.flowstats;

import java.util.HashMap;

public class MetricsSnapshot {
    public HashMap<Long, Long> otherNetTotals = new HashMap<Long, Long>();
    public HashMap<Long, Long> wifiTotals = new HashMap<Long, Long>();
    public HashMap<Long, Long> mobileTotals = new HashMap<Long, Long>();
    public HashMap<Long, Long> noNetTotals = new HashMap<Long, Long>();

    /**
     * Replaces all four maps with new HashMaps holding the source's entries, so later puts on
     * either object do not affect the other. A null source leaves this snapshot unchanged.
     */
    public void copyFrom(MetricsSnapshot from) {
        if (from != null) {
            this.otherNetTotals = new HashMap(from.otherNetTotals);
            this.wifiTotals = new HashMap(from.wifiTotals);
            this.mobileTotals = new HashMap(from.mobileTotals);
            this.noNetTotals = new HashMap(from.noNetTotals);
        }
    }

    /**
     * Adds the wifi values of ordinary types only. Example: wifiTotals {-100: 500, 5: 2, 7: 30, 8:
     * 10} gives 30 + 10 = 40, while wifiDefaultTotal() gives 500.
     */
    public long sumWifi() {
        long result = 0;
        for (HashMap.Entry<Long, Long> entry : wifiTotals.entrySet()) {
            long type = entry.getKey().longValue();
            long value = entry.getValue().longValue();
            if (MetricsSnapshot.isOrdinaryType(type)) {
                result += value;
            }
        }
        return result;
    }

    public long sumMobile() {
        long result = 0;
        for (HashMap.Entry<Long, Long> entry : mobileTotals.entrySet()) {
            long type = entry.getKey().longValue();
            long value = entry.getValue().longValue();
            if (MetricsSnapshot.isOrdinaryType(type)) {
                result += value;
            }
        }
        return result;
    }

    public long sumNoNet() {
        long result = 0;
        for (HashMap.Entry<Long, Long> entry : noNetTotals.entrySet()) {
            long type = entry.getKey().longValue();
            long value = entry.getValue().longValue();
            if (MetricsSnapshot.isOrdinaryType(type)) {
                result += value;
            }
        }
        return result;
    }

    /**
     * Reads the DEFAULT_TYPE (-100) entry, which MetricsStore.recordValue adds to on every call.
     */
    public long wifiDefaultTotal() {
        return getValue(wifiTotals, MetricsStore.DEFAULT_TYPE.longValue());
    }

    public long mobileDefaultTotal() {
        return getValue(mobileTotals, MetricsStore.DEFAULT_TYPE.longValue());
    }

    public long noNetDefaultTotal() {
        return getValue(noNetTotals, MetricsStore.DEFAULT_TYPE.longValue());
    }

    /**
     * Types 5 and 6 are summed over all four buckets, including otherNetTotals.
     */
    public long totalType5() {
        return getValue(otherNetTotals, 5) + getValue(wifiTotals, 5) + getValue(mobileTotals, 5) + getValue(noNetTotals, 5);
    }

    public long totalType6() {
        return getValue(otherNetTotals, 6) + getValue(wifiTotals, 6) + getValue(mobileTotals, 6) + getValue(noNetTotals, 6);
    }

    /**
     * The -99 and -98 totals cover only wifi, mobile and no-net; otherNetTotals is not included.
     */
    public long totalNegative99() {
        return wifiNegative99() + mobileNegative99() + noNetNegative99();
    }

    public long wifiNegative99() {
        return getValue(wifiTotals, -99);
    }

    public long mobileNegative99() {
        return getValue(mobileTotals, -99);
    }

    public long noNetNegative99() {
        return getValue(noNetTotals, -99);
    }

    public long totalNegative98() {
        return wifiNegative98() + mobileNegative98() + noNetNegative98();
    }

    public long wifiNegative98() {
        return getValue(wifiTotals, -98);
    }

    public long mobileNegative98() {
        return getValue(mobileTotals, -98);
    }

    public long noNetNegative98() {
        return getValue(noNetTotals, -98);
    }

    /**
     * Returns 0 when the map is null or lacks the key; the long key is boxed to Long to match the
     * map's keys.
     */
    private long getValue(HashMap<Long, Long> map, long key) {
        if (map != null && map.containsKey(key)) {
            return map.get(key).longValue();
        }
        return 0;
    }

    /**
     * True for every type except DEFAULT_TYPE, 5, 6, -99 and -98, so types 100, 101, -1 and any
     * parsed from key=value input count toward the sum totals.
     */
    public static boolean isOrdinaryType(long type) {
        return type != MetricsStore.DEFAULT_TYPE.longValue()
                && type != 5
                && type != 6
                && type != -99
                && type != -98;
    }

}
