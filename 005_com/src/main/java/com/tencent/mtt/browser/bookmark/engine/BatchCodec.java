/*
 * Turns a list of BatchOperation into a UTF-8 JSON array, with one object per op keyed type, sql,
 * parentId, mode, orderIndex and name, and reads such bytes back into operations. decode reads by
 * key, so the order of keys inside an object does not matter, and a numeric key that is missing
 * reads as 0. toContentValues then maps an insert or update op to the column values of a row.
 */
package com.tencent.mtt.browser.bookmark.engine;

import android.content.ContentValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Packs a list of BatchOperation into the bytes that travel under "batch_operation_key" to
 * BookmarkProvider's batch URI (JSON, UTF-8), and back.
 */
public class BatchCodec {

    /**
     * An empty list gives the bytes of an empty JSON array, which decode turns back into an empty
     * list, not null.
     */
    public static byte[] encode(List<BatchOperation> ops) {
        JSONArray array = new JSONArray();
        try {
            for (BatchOperation op : ops) {
                JSONObject o = new JSONObject();
                o.put("type", op.type);
                // JSONObject.put with a null value removes the key instead of storing it, so a
                // null sql or name is simply absent from the object.
                o.put("sql", op.sql);
                o.put("parentId", op.parentId);
                o.put("mode", op.mode);
                o.put("orderIndex", op.orderIndex);
                o.put("name", op.name);
                array.put(o);
            }
        } catch (JSONException e) {
        }
        return array.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Returns null for null or unreadable data. */
    public static ArrayList<BatchOperation> decode(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            // The payload must be one JSON array of objects; anything else throws, and the caller
            // gets null instead of a partial list.
            JSONArray array = new JSONArray(new String(data, StandardCharsets.UTF_8));
            ArrayList<BatchOperation> ops = new ArrayList<BatchOperation>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                BatchOperation op = new BatchOperation();
                op.type = o.optInt("type");
                // isNull is true for both a missing key and a JSON null, so a null that encode
                // dropped comes back as null, not as the empty string optString would give.
                op.sql = o.isNull("sql") ? null : o.optString("sql");
                op.parentId = o.optInt("parentId");
                op.mode = o.optInt("mode");
                op.orderIndex = o.optInt("orderIndex");
                op.name = o.isNull("name") ? null : o.optString("name");
                ops.add(op);
            }
            return ops;
        } catch (JSONException e) {
            return null;
        }
    }

    /** The row values of an insert or update op; a null name leaves the title alone. */
    public static ContentValues toContentValues(BatchOperation op) {
        ContentValues cv = new ContentValues();
        // parentId goes to parent_uuid and mode goes to modified; type and sql are not row values.
        cv.put("parent_uuid", Integer.valueOf(op.parentId));
        cv.put("order_index", Integer.valueOf(op.orderIndex));
        cv.put("modified", Integer.valueOf(op.mode));
        if (op.name != null) {
            cv.put("title", op.name);
        }
        return cv;
    }
}
