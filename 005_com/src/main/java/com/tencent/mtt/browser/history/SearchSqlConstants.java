package com.tencent.mtt.browser.history;

/**
 * Schema of the search_history table in the user database.
 */
public class SearchSqlConstants {
    public static final String CREATE_SEARCH_HISTORY_SQL = "CREATE TABLE search_history ( ID INTEGER PRIMARY KEY autoincrement, "
            + "NAME TEXT, URL TEXT, DATETIME INTEGER, IS_DELETE INTEGER DEFAULT 0, VERSION INTEGER DEFAULT 0, "
            + "SERVER_ID TEXT, LAST_OP_TIME INTEGER DEFAULT 0);";
}
