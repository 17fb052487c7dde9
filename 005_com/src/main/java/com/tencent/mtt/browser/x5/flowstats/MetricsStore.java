/*
 * Accumulates network metric values per date, session, apn and type, both in a database table
 * named metrics and in an in-memory MetricsSnapshot. recordValue and recordCounters route each
 * value to a type and call accumulate, which adds it to the snapshot and to a pending record whose
 * value starts from the sum already stored for that key. saveAll writes each pending total with
 * insert-or-ignore then update, and clears the cache. queryDateRange and queryAll call it first
 * and then rebuild totals from the table, while getSnapshot returns only what this instance
 * accumulated.
 */
package com.tencent.mtt.browser.x5.flowstats;

import android.database.Cursor;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.DBHelper;
import com.tencent.mtt.base.database.MainDbHelper;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.setting.prefs.PublicSettings;

import java.util.HashMap;

public class MetricsStore {
    public static final String TAG = MetricsStore.class.getSimpleName();
    /**
     * Type under which recordValue stores every raw value; MetricsSnapshot leaves it out of its
     * ordinary sums.
     */
    public static final Long DEFAULT_TYPE = -100L;

    /**
     * Write-back cache keyed by buildKey(); each record holds the full total for its key,
     * including what the table held when the record was created.
     */
    private HashMap<String, MetricRecord> pendingRecords;
    /**
     * Running totals of every value accumulated by this instance since construction, split by
     * network bucket; never loaded from the table.
     */
    private MetricsSnapshot snapshot;

    public MetricsStore() {
        initStorage();
    }

    /**
     * Dates are compared as text and both ends are inclusive, so stored and queried dates must
     * share one sortable format.
     */
    public MetricsSnapshot queryDateRange(String startDate, String endDate) {
        saveAll();
        String dateCondition = "date >= '" + escapeSql(startDate) + "' and date <= '" + escapeSql(endDate) + "'";
        return queryMetrics(dateCondition);
    }

    public MetricsSnapshot queryAll() {
        saveAll();
        return queryMetrics("1=1");
    }

    /**
     * Returns the live snapshot object, not a copy, so callers also see later accumulations.
     */
    public MetricsSnapshot getSnapshot(long sessionId) {
        saveAll();
        return snapshot;
    }

    /**
     * Rows with a null apn are skipped, and any query or read error ends the loop and returns
     * whatever was summed so far. Each row goes through addToBucket, so equal types from different
     * dates or sessions add up.
     */
    private MetricsSnapshot queryMetrics(String condition) {
        Cursor cursor = null;
        MetricsSnapshot result = new MetricsSnapshot();

        try {
            cursor = MainDbHelper.getInstance().query("metrics", condition);

            while (cursor.moveToNext()) {
                String apn = cursor.getString(cursor.getColumnIndex("apn"));
                long type = cursor.getLong(cursor.getColumnIndex("type"));
                long value = cursor.getLong(cursor.getColumnIndex("value"));
                if (apn != null) {
                    addToBucket(result, apn, type, value);
                }
            }
        } catch (Exception e) {
            /*Do nothing*/
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    /*Do nothing*/
                }
            }
        }
        return result;
    }

    /**
     * Removes every row except types 5 and 6; pendingRecords and the snapshot keep their values,
     * and the next saveAll writes the pending totals back as rows.
     */
    public void deleteRegularMetrics() {
        DBHelper db = MainDbHelper.getInstance();
        try {
            if (db.exist("metrics")) {
                String sql = "delete from metrics where type not in (5,6)";
                db.execSQL(sql);
            }
        } catch (Exception e) {
            /*Do nothing*/
        }
    }

    /**
     * Removes only types 5 and 6; pendingRecords and the snapshot are likewise left untouched.
     */
    public void deleteType56Metrics() {
        DBHelper db = MainDbHelper.getInstance();
        try {
            if (db.exist("metrics")) {
                String sql = "delete from metrics where type in (5,6)";
                db.execSQL(sql);
            }
        } catch (Exception e) {/*Do nothing*/
        }
    }

    /**
     * Stores ipcCalls under type 5 and ipcReplies under type 6, zero counts included, and always
     * returns true.
     */
    public boolean recordCounters(String date, long sessionId, String apn, int ipcCalls, int ipcReplies) {
        accumulate(date, sessionId, apn, 5, ipcCalls);
        accumulate(date, sessionId, apn, 6, ipcReplies);
        return true;
    }

    /**
     * Adds value to DEFAULT_TYPE first, then picks extra entries by valueType: 1 and 4 parse
     * strValue into types 100 and 101, 2 and 3 store value under -99 and -98, and 0 parses
     * strValue. Zero or unparsable amounts are skipped, and any other valueType records only the
     * default entry. Returns false only for valueType 0 with a null strValue, after the default
     * entry is already added.
     */
    public boolean recordValue(String date, long sessionId, String apn, long value, String strValue, int valueType) {
        accumulate(date, sessionId, apn, DEFAULT_TYPE, value);
        if (valueType == 1) {
            int mediaRepeatTimes = 0;
            try {
                mediaRepeatTimes = Integer.parseInt(strValue);
            } catch (NumberFormatException e) {
            }
            if (mediaRepeatTimes != 0) {
                accumulate(date, sessionId, apn, 100, mediaRepeatTimes);
            }
        } else if (valueType == 4) {
            int mediaAvgSpeed = 0;
            try {
                mediaAvgSpeed = Integer.parseInt(strValue);
            } catch (NumberFormatException e) {
            }
            if (mediaAvgSpeed != 0) {
                accumulate(date, sessionId, apn, 101, mediaAvgSpeed);
            }
        } else if (valueType == 2) {
            if (value != 0) {
                accumulate(date, sessionId, apn, -99, value);
            }
        } else if (valueType == 3) {
            if (value != 0) {
                accumulate(date, sessionId, apn, -98, value);
            }
        } else if (valueType == 0) {
            if (strValue == null) {
                return false;
            }
            // Example: 7=30,8=10,x=5,9 adds 30 to type 7 and 10 to type 8; x=5 fails on the type
            // and 9 has no value part, so both keep opsValue 0 and are skipped, as is any number
            // outside the int range.
            if (strValue.contains("=")) {
                String[] items = strValue.split(",");
                if (items != null && items.length > 0) {
                    for (String item : items) {
                        String[] record = item.split("=");
                        long type = DEFAULT_TYPE;
                        long opsValue = 0;
                        try {
                            type = Integer.parseInt(record[0]);
                            opsValue = Integer.parseInt(record[1]);
                        } catch (NumberFormatException e) {
                        } catch (ArrayIndexOutOfBoundsException e) {
                        }
                        if (opsValue != 0) {
                            accumulate(date, sessionId, apn, type, opsValue);
                        }
                    }
                }
            } else {
                // Without an = the whole string is a single amount, stored under type -1.
                int opsValue = 0;
                try {
                    opsValue = Integer.parseInt(strValue);
                } catch (NumberFormatException e) {
                }
                if (opsValue != 0) {
                    accumulate(date, sessionId, apn, -1, opsValue);
                }
            }
        }
        return true;
    }

    /**
     * When the key is not yet pending, the sum read from the table for that key is added to the
     * new record, so the record holds the full total that saveAll can write over the row. Example:
     * the row holds 40, accumulating 10 gives 50 and then 5 gives 55; saveAll writes 55 and clears
     * the cache, and a later 3 reads 55 back and gives 58. The snapshot gets only the new amount,
     * never the stored one.
     */
    private boolean accumulate(String date, long sessionId, String apn, long type, long value) {
        addToSnapshot(date, sessionId, apn, type, value);

        String key = buildKey(date, sessionId, apn, type);
        MetricRecord record = pendingRecords.get(key);

        if (record == null) {
            record = new MetricRecord(date, sessionId, apn, type, value);
            long myValue = 0;
            String condition = "date='" + escapeSql(date.toString()) + "' and sessionid=" + sessionId + " and apn ='" + escapeSql(apn) + "' and type = " + type;
            Cursor cursor = null;
            try {
                cursor = MainDbHelper.getInstance().query("metrics", condition);
                while (cursor.moveToNext()) {
                    myValue += cursor.getLong(cursor.getColumnIndex("value"));
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        /*Do nothing*/
                    }
                }
            }
            record.value += myValue;

            try {
                pendingRecords.put(key, record);
            } catch (Exception e) {
            }
        } else {
            record.value += value;
        }
        return true;
    }

    private boolean addToSnapshot(String date, long sessionId, String apn, long type, long value) {
        return addToBucket(snapshot, apn, type, value);
    }

    /**
     * Apn.getType results 1, 2, 0 and 4 go to the wifi, mobile, no-net and other buckets, adding
     * to any existing entry for the type; any other result is dropped from the snapshot, though
     * accumulate still keeps it pending for the table.
     */
    private boolean addToBucket(MetricsSnapshot snapshot, String apn, long type, long value) {
        switch (com.tencent.common.http.Apn.getType(apn)) {
            case 1:
                if (snapshot.wifiTotals.containsKey(type)) {
                    value += snapshot.wifiTotals.get(type);
                }
                snapshot.wifiTotals.put(type, value);
                break;
            case 2:
                if (snapshot.mobileTotals.containsKey(type)) {
                    value += snapshot.mobileTotals.get(type);
                }
                snapshot.mobileTotals.put(type, value);
                break;
            case 0:
                if (snapshot.noNetTotals.containsKey(type)) {
                    value += snapshot.noNetTotals.get(type);
                }
                snapshot.noNetTotals.put(type, value);
                break;
            case 4:
                if (snapshot.otherNetTotals.containsKey(type)) {
                    value += snapshot.otherNetTotals.get(type);
                }
                snapshot.otherNetTotals.put(type, value);
                break;
        }
        return true;
    }

    /**
     * Returns false only if saveAll throws; saveAll swallows per-row errors itself and returns
     * true.
     */
    public boolean flush() {
        boolean returnV = false;
        try {
            returnV = saveAll();
        } catch (Exception e) {
        }
        return returnV;
    }

    /**
     * Because of the primary key, insert or ignore creates the row with value 0 only when its key
     * is new; the update then sets value to the record's absolute total. A failed row is skipped
     * and the cache is cleared either way, so the next accumulate for that key starts again from
     * what the table holds.
     */
    private boolean saveAll() {
        for (MetricRecord record : pendingRecords.values()) {
            String insertSql = "insert or ignore into metrics ( date,sessionid,apn,type) values ('" + escapeSql(record.date.toString()) + "'," + record.sessionId + ",'" + escapeSql(record.apn) + "'," + record.type + ");";
            String updateSql = "update metrics set value=" + record.value + " where date = '" + escapeSql(record.date.toString()) + "' and sessionid = " + record.sessionId + " and apn = '" + escapeSql(record.apn) + "' and type = "
                    + record.type + ";";
            DBHelper db = MainDbHelper.getInstance();
            try {
                db.execSQL(insertSql);
                db.execSQL(updateSql);
            } catch (Exception e) {
                /*Do nothing*/
            }
        }

        pendingRecords.clear();
        return true;
    }

    /**
     * A stored schema version below 3 drops the table, and any drop error is ignored. The table is
     * then created when missing, with (date, sessionid, apn, type) as primary key, and the version
     * is set to 3 only when this call created it.
     */
    private void initStorage() {
        PublicSettings appConfig = BrowserEngineManager.getInstance().getAppConfig();
        boolean recreate = false;
        DBHelper db = MainDbHelper.getInstance();
        try {
            if (appConfig.getMetricsDatabaseVersion() < 3) {
                db.execSQL("DROP TABLE metrics");
            }
        } catch (Exception e) {
            /*Do nothing*/
        }
        try {
            if (!db.exist("metrics")) {
                db.execSQL("CREATE TABLE metrics(date TEXT, sessionid bigint, apn TEXT, type bigint, value bigint default 0, PRIMARY KEY (date,sessionid,apn,type))");
                recreate = true;
            }
        } catch (Exception e) {
            /*Do nothing*/
        }
        if (recreate) {
            appConfig.setMetricsDatabaseVersion(3);
        }
        pendingRecords = new HashMap<String, MetricRecord>();
        snapshot = new MetricsSnapshot();
    }

    /**
     * Joins the four key parts with #; for example date D, session 7, apn wifi and type 5 give
     * D#7#wifi#5.
     */
    private String buildKey(String date, long sessionId, String apn, long type) {
        StringBuilder builder = new StringBuilder();
        builder.append(date).append("#").append(sessionId).append("#").append(apn).append("#").append(type);
        return builder.toString();
    }

    // 转义SQL字符串字面量中的单引号
    private static String escapeSql(String value) {
        // Example: it's becomes it''s; null stays null and then appears as the text null when
        // concatenated.
        return value == null ? null : value.replace("'", "''");
    }

}
