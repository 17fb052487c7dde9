package com.tencent.mtt.browser.history;

/**
 * One row of the history list: a day header (isGroup, title) or an entry.
 */
public class HistoryDataStore {
    public boolean isGroup;
    public String title;
    public HistoryEntry entry;
    public int height;
    /** Index of the last entry of this row's day group. */
    public int lastIndexInGroup;
}
