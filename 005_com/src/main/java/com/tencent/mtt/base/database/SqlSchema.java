/*
 * Builds the SQL statement that creates the fast-link table with a fixed column list.
 */
package com.tencent.mtt.base.database;

/**
 * Table definitions of the user database (greenDAO style tables, see browser.db.user).
 */
public class SqlSchema {

    /** The "fast_link_new" table; column order matches ItnlFaskLinkBeanDao.Properties. */
    public static class FastLinkTable {
        public static final String TABLENAME = "fast_link_new";

        public static String createFastLinkTableSql(String constraint) {
            // The optional constraint text goes straight between "CREATE TABLE " and the quoted
            // table name, so it must end with its own space; null inserts nothing.
            return "CREATE TABLE " + (constraint == null ? "" : constraint) + "\"" + TABLENAME + "\" ("
                    + "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"
                    + "\"title\" TEXT,"
                    + "\"url\" TEXT,"
                    + "\"position\" INTEGER,"
                    + "\"is_fileder\" TEXT,"
                    + "\"pic_name\" TEXT,"
                    + "\"is_default\" TEXT,"
                    + "\"local_type\" INTEGER,"
                    + "\"app_id\" INTEGER,"
                    + "\"extend_text1\" TEXT,"
                    + "\"extend_text\" TEXT,"
                    + "\"locale\" TEXT,"
                    + "\"is_delete\" INTEGER);";
        }
    }
}
