/*
 * Mutable holder for one pending metrics row: date, session, apn and type identify the row, and
 * MetricsStore keeps adding to value.
 */
package com.tencent.mtt.browser.x5.flowstats;

class MetricRecord {
    public String date;
    public long sessionId;
    public String apn;
    public long type;
    public long value;

    public MetricRecord(String date, long sessionId, String apn, long type, long value) {
        this.date = date;
        this.sessionId = sessionId;
        this.apn = apn;
        this.type = type;
        this.value = value;
    }
}
