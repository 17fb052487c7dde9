/*
 * Builds CREATE TABLE and DROP TABLE statements as strings and holds the column names and types of
 * several browser tables. Each table class pairs a names array with a types array of the same
 * length, or holds one array of name/type pairs. Its createSql passes these to the matching
 * createTableSql overload, while dropSql is built once, when the class is first used. Neither
 * builder quotes or checks names, so they go into the SQL exactly as given.
 */
package com.tencent.mtt.base.database;

import android.text.TextUtils;

import com.tencent.common.utils.StringUtils;

public class SqlBuilder {
    /**
     * Joins the i-th name and the i-th type with a space, and the columns with commas; for table
     * "t", names {"a","b"} and types {"INTEGER","TEXT"} the result is "CREATE TABLE t ( a
     * INTEGER,b TEXT);".
     */
    public static String createTableSql(String tableName, String[] columnsName, String[] columnsType) {
        // Returns null instead of SQL for an empty name, a null array, zero columns or arrays of
        // unequal length, so callers must check the result.
        if (StringUtils.isEmpty(tableName) || columnsName == null || columnsType == null || columnsName.length < 1 || columnsName.length != columnsType.length) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ").append(tableName).append(" ( ");
        int length = columnsName.length;
        int i = 0;
        while (i < length) {
            builder.append(columnsName[i]).append(" ").append(columnsType[i]);
            // No comma follows the last column, since SQLite rejects a comma before the closing
            // parenthesis.
            if (i != length - 1) {
                builder.append(",");
            }
            i++;
        }
        builder.append(");");
        return builder.toString();
    }

    public static String dropTableSql(String tableName) {
        // The name is appended as is, so "bookmark_action" gives "DROP TABLE bookmark_action;".
        return new StringBuilder("DROP TABLE ").append(tableName).append(";").toString();
    }

    /**
     * Empty base class with no members; only FastLinkColumns extends it.
     */
    public static abstract class TableBase {
    }

    public static class BrowserTables {

        public static class BookmarkActionTable {
            public static final String dropSql = SqlBuilder.dropTableSql("bookmark_action");
            public static final String[] columns = {"_id", "action", "from_id", "to_id", "from_order", "to_order", "is_uploading", "operate_time", "extend_int", "extend_text"};
            /**
             * Matched with columns by index, so both arrays must keep the same length and order;
             * _id is the autoincrement key.
             */
            public static final String[] columnTypes = {"INTEGER PRIMARY KEY AUTOINCREMENT", "INTEGER DEFAULT 0", "INTEGER DEFAULT 0", "INTEGER DEFAULT 0", "INTEGER DEFAULT 0", "INTEGER DEFAULT 0", "INTEGER DEFAULT 0", "INTEGER DEFAULT -1", "INTEGER DEFAULT 0", "TEXT DEFAULT NULL"};

            public static String createSql() {
                return SqlBuilder.createTableSql("bookmark_action", columns, columnTypes);
            }
        }

        public static class PcBookmarkTable {
            /**
             * The pc, pad and app bookmark tables share these fourteen column names and types and
             * differ only in table name.
             */
            public static final String[] columns = {"_id", "title", "url", "folder", "deleted", "modified", "order_index", "dirty", "parent_uuid", "uuid", "ext2", "ext3", "ext4", "created"};
            public static final String dropSql = SqlBuilder.dropTableSql("pc_bookmark");
            /**
             * uuid is NOT NULL UNIQUE and parent_uuid is NOT NULL, and neither has a default, so
             * every insert must supply both.
             */
            public static final String[] columnTypes = {"INTEGER PRIMARY KEY AUTOINCREMENT", "TEXT", "TEXT", "INTEGER NOT NULL DEFAULT 0 ", "INTEGER NOT NULL DEFAULT 0", "INTEGER  NOT NULL  DEFAULT 0", "INTEGER  NOT NULL DEFAULT 0", "INTEGER NOT NULL DEFAULT 0", "INTEGER NOT NULL", "INTEGER NOT NULL UNIQUE", "INTEGER", "INTEGER", "INTEGER", "LONG"};

            public static String createSql() {
                return SqlBuilder.createTableSql("pc_bookmark", columns, columnTypes);
            }
        }

        public static class PadBookmarkTable {
            public static final String[] columns = {"_id", "title", "url", "folder", "deleted", "modified", "order_index", "dirty", "parent_uuid", "uuid", "ext2", "ext3", "ext4", "created"};
            public static final String dropSql = SqlBuilder.dropTableSql("pad_bookmark");
            public static final String[] columnTypes = {"INTEGER PRIMARY KEY AUTOINCREMENT", "TEXT", "TEXT", "INTEGER NOT NULL DEFAULT 0 ", "INTEGER NOT NULL DEFAULT 0", "INTEGER  NOT NULL  DEFAULT 0", "INTEGER  NOT NULL DEFAULT 0", "INTEGER NOT NULL DEFAULT 0", "INTEGER NOT NULL", "INTEGER NOT NULL UNIQUE", "INTEGER", "INTEGER", "INTEGER", "LONG"};

            public static String createSql() {
                return SqlBuilder.createTableSql("pad_bookmark", columns, columnTypes);
            }
        }

        public static class BookmarkTable {
            public static final String[] columns = {"_id", "title", "url", "folder", "deleted", "modified", "order_index", "dirty", "parent_uuid", "uuid", "ext2", "ext3", "ext4", "created"};
            public static final String dropSql = SqlBuilder.dropTableSql("app_bookmark");
            public static final String[] columnTypes = {"INTEGER PRIMARY KEY AUTOINCREMENT", "TEXT", "TEXT", "INTEGER NOT NULL DEFAULT 0 ", "INTEGER NOT NULL DEFAULT 0", "INTEGER  NOT NULL  DEFAULT 0", "INTEGER  NOT NULL DEFAULT 0", "INTEGER NOT NULL DEFAULT 0", "INTEGER NOT NULL", "INTEGER NOT NULL UNIQUE", "INTEGER", "INTEGER", "INTEGER", "LONG"};

            public static String createSql() {
                return SqlBuilder.createTableSql("app_bookmark", columns, columnTypes);
            }
        }

        public static class ClipboardTable {
            public static final String dropSql = SqlBuilder.dropTableSql("clipboard");
            public static final String[] columns = {"_id", "content", "type", "datatime", "match_url", "extend_int", "extend_text"};
            public static final String[] columnTypes = {"INTEGER PRIMARY KEY AUTOINCREMENT", "TEXT DEFAULT NULL", "INTEGER DEFAULT 0", "INTEGER DEFAULT 0", "TEXT DEFAULT NULL", "INTEGER DEFAULT 0", "TEXT DEFAULT NULL"};

            public static String createSql() {
                return SqlBuilder.createTableSql("clipboard", columns, columnTypes);
            }
        }
    }

    public static class FastLinkTables {
        public static String createSql() {
            return SqlBuilder.createTableSql("fast_link", FastLinkColumns.columns);
        }

        public static class FastLinkColumns extends TableBase {
            /**
             * Each entry is a {name, type} pair; an entry of any other length makes createTableSql
             * return null for the whole table.
             */
            public static final String[][] columns = {new String[]{"_id", "INTEGER PRIMARY KEY AUTOINCREMENT"}, new String[]{"title", "TXET"}, new String[]{"url", "TXET"}, new String[]{"position", "INTEGER"}, new String[]{"is_fileder", "INTEGER"}, new String[]{"pic_name", "TXET"}, new String[]{"is_default", "INTEGER DEFAULT -1"}, new String[]{"local_type", "INTEGER DEFAULT -1"}, new String[]{"extend_text1", "TEXT DEFAULT NULL"}, new String[]{"extend_text", "TEXT DEFAULT NULL"}};
        }
    }

    /**
     * Gives the same output as the parallel-array overload but reads each column as a pair; for
     * {{"_id","INTEGER"},{"title","TEXT"}} on "fast_link" it yields "CREATE TABLE fast_link ( _id
     * INTEGER,title TEXT);".
     */
    public static String createTableSql(String tableName, String[][] columns) {
        if (TextUtils.isEmpty(tableName) || columns == null || columns.length < 1) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ").append(tableName).append(" ( ");
        int length = columns.length;
        int i = 0;
        while (i < length) {
            String[] column = columns[i];
            // A null or malformed pair drops the partly built statement and returns null.
            if (column == null || column.length != 2) {
                return null;
            }
            builder.append(column[0]).append(" ").append(column[1]);
            if (i != length - 1) {
                builder.append(",");
            }
            i++;
        }
        builder.append(");");
        return builder.toString();
    }
}
