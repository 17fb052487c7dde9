/*
 * Stores quick links as rows of the fast_link table in the user database and reads them back as
 * FastLinkItem objects. Every public method except queryPicName calls ensureTable first while
 * tableExists is false, so the table is created on first use. Each database call swallows its
 * exceptions: writes then report false, and queries return an empty list or null.
 */
package com.tencent.mtt.browser.fastlink;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.common.utils.DBHelper;
import com.tencent.mtt.base.database.SqlBuilder;
import com.tencent.mtt.base.database.UserDbHelper;

import java.util.ArrayList;
import java.util.List;

class FastLinkDao {

    /**
     * Stays false after a failed check, so the next call tries again.
     */
    boolean tableExists = false;

    /**
     * Asks the helper whether fast_link exists and runs the create statement if it does not; an
     * exception from either step leaves tableExists false.
     */
    private void ensureTable() {
        DBHelper dbHepler = UserDbHelper.getInstance();
        try {
            tableExists = dbHepler.exist("fast_link");
            if (!tableExists) {
                dbHepler.execSQL(SqlBuilder.FastLinkTables.createSql());
                tableExists = true;
            }
        } catch (Exception e) {

        }

    };

    /**
     * Maps the item's fields to columns (folder goes to is_fileder). Returns true only when the
     * helper's insert result is positive; an exception keeps it at -1, which gives false.
     */
    public boolean insertItem(FastLinkItem item) {
        if (!tableExists) {
            ensureTable();
        }
        DBHelper dbHelper = UserDbHelper.getInstance();

        ContentValues values = new ContentValues();
        values.put("url", item.url);
        values.put("title", item.title);
        values.put("position", item.position);
        values.put("pic_name", item.picName);
        values.put("is_default", item.isDefault);
        values.put("local_type", item.localType);
        values.put("is_fileder", item.folder);

        int effected = -1;
        try {
            effected = dbHelper.insert("fast_link", values);
        } catch (Exception e) {

        }
        return effected > 0;
    }

    public List<FastLinkItem> queryByType(int type) {
        if (!tableExists) {
            ensureTable();
        }
        DBHelper dbHelper = UserDbHelper.getInstance();
        List<FastLinkItem> links = new ArrayList<FastLinkItem>();
        Cursor cursor = null;
        try {
            // Selects user-added rows (is_default = 0) plus default rows whose local_type equals
            // type; with type 1, a default row of local_type 2 is left out.
            cursor = dbHelper.query("fast_link", "is_default = 0  or local_type = " + type);
            while (null != cursor && cursor.moveToNext()) {
                String picname = cursor.getString(cursor.getColumnIndex("pic_name"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String url = cursor.getString(cursor.getColumnIndex("url"));
                int position = cursor.getInt(cursor.getColumnIndex("position"));
                int isfolder = cursor.getInt(cursor.getColumnIndex("is_fileder"));
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                int isDefault = cursor.getInt(cursor.getColumnIndex("is_default"));
                int localType = cursor.getInt(cursor.getColumnIndex("local_type"));
                // No icon is stored, so every item comes back with a null bitmap; the other column
                // values are copied onto it below.
                FastLinkItem link = new FastLinkItem(url, null, title, isDefault > 0);
                link.position = position;
                link.picName = picname;
                link.id = id;
                link.folder = isfolder > 0;
                link.localType = localType;

                links.add(link);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return links;
    }

    public boolean deleteItem(FastLinkItem item) {
        if (!tableExists) {
            ensureTable();
        }
        int effected = -1;
        DBHelper dbHelper = UserDbHelper.getInstance();
        try {
            // 转义单引号，避免 SQL 注入
            effected = dbHelper.delete("fast_link", "_id=" + item.id + " or url='" + String.valueOf(item.url).replace("'", "''") + "'");
        } catch (Exception e) {

        }
        return effected > 0;
    }

    /**
     * Returns pic_name of the last row whose url equals the argument exactly, or null when no row
     * matches or the query fails.
     */
    public String queryPicName(String domin) {

        String picName = null;
        Cursor cursor = null;
        try {
            DBHelper dbHelper = UserDbHelper.getInstance();
            // 转义单引号，避免 SQL 注入
            cursor = dbHelper.query("fast_link", "url = '" + String.valueOf(domin).replace("'", "''") + "'");
            if (cursor != null && cursor.moveToLast()) {
                picName = cursor.getString(cursor.getColumnIndex("pic_name"));
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return picName;

    }
}
