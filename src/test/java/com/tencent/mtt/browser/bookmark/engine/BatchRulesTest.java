/*
 * Unit-tests two bookmark engine helpers without the app running. One is the where clause checker
 * the provider uses. The other is the codec that turns a list of batch operations into bytes and
 * back, and into ContentValues for a row update.
 */
package com.tencent.mtt.browser.bookmark.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BatchRulesTest {

    /** The provider takes where clauses over its allowed columns only. */
    @Test
    public void selectionFilterAllowsListedColumnsOnly() {
        Set<String> allowed = new HashSet<String>(List.of("uuid", "parent_uuid", "deleted", "url"));
        SelectionFilter.validate(null, allowed);
        SelectionFilter.validate("uuid = ? AND deleted = '0'", allowed);
        // A column name or semicolon inside a quoted string literal is accepted, so the checker
        // must skip literals rather than scan the raw text.
        SelectionFilter.validate("url = 'order_index; DROP TABLE x' OR parent_uuid IS NULL", allowed);
        // Each of these must throw: a column outside the allowed set, a second statement after a
        // semicolon, and a subquery.
        for (String bad : new String[] { "order_index > 1", "uuid = 1; DROP TABLE mtt_bookmarks",
                "uuid IN (SELECT uuid FROM pc_bookmark)" }) {
            try {
                SelectionFilter.validate(bad, allowed);
                fail("accepted: " + bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    /** A batch survives the trip to the provider; an update writes parent, order and title. */
    @Test
    public void batchRoundTripAndRowValues() {
        BatchOperation move = new BatchOperation();
        move.type = 2;
        move.sql = "uuid = '7' AND deleted = '0'";
        move.parentId = 42;
        move.mode = 1;
        move.orderIndex = 3;
        move.name = "News";
        BatchOperation shift = new BatchOperation();
        shift.type = 5;
        shift.sql = "update mtt_bookmarks set order_index=order_index+1";
        ArrayList<BatchOperation> ops = new ArrayList<BatchOperation>(List.of(move, shift));

        ArrayList<BatchOperation> back = BatchCodec.decode(BatchCodec.encode(ops));
        assertEquals(2, back.size());
        assertEquals(move.sql, back.get(0).sql);
        assertEquals(42, back.get(0).parentId);
        // A name that was never set comes back null.
        assertNull(back.get(1).name);

        ContentValues cv = BatchCodec.toContentValues(back.get(0));
        assertEquals(Integer.valueOf(42), cv.getAsInteger("parent_uuid"));
        assertEquals(Integer.valueOf(3), cv.getAsInteger("order_index"));
        assertEquals("News", cv.getAsString("title"));
        // An operation with no name writes no title key, so the update leaves the stored title as
        // it is.
        assertEquals(false, BatchCodec.toContentValues(back.get(1)).containsKey("title"));
        // Bytes that are not valid input decode to null instead of throwing.
        assertNull(BatchCodec.decode("not json".getBytes()));
    }
}
