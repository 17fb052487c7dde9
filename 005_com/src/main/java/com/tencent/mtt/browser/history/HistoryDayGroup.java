package com.tencent.mtt.browser.history;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The history entries of one calendar day.
 */
public class HistoryDayGroup {
    private final Calendar day;
    private final List<HistoryEntry> entries = new ArrayList<HistoryEntry>();

    public HistoryDayGroup(Calendar day) {
        this.day = day;
    }

    /** 0 when cal falls on this group's day, else the sign of the day difference. */
    public int compareDay(Calendar cal) {
        int a = day.get(Calendar.YEAR) * 1000 + day.get(Calendar.DAY_OF_YEAR);
        int b = cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR);
        return Integer.compare(a, b);
    }

    public void addEntry(HistoryEntry entry) {
        entries.add(entry);
    }

    public List<HistoryEntry> getEntries() {
        return entries;
    }

    /** The day as a medium date, e.g. "Dec 16, 2026". */
    public String getTitle() {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(day.getTime());
    }
}
