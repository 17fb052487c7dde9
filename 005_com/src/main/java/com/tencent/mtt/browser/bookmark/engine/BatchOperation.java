package com.tencent.mtt.browser.bookmark.engine;

/**
 * One step of a bookmark batch: 1 insert, 2 update, 3 mark deleted (sql is the where clause),
 * 5 run sql as a statement.
 */
public class BatchOperation {
    public int type;
    public String sql;
    public int parentId;
    /** Written to the modified column of an insert or update. */
    public int mode;
    public int orderIndex;
    public String name;
}
