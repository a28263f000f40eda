/*
 * Checks DbTableUtil.INSTANCE on a bare in-memory SQLite table. markUpdated sets nIsUpdated to 1
 * and adds 2 to nUpdateFlag for one _id within one shop. deleteRecord removes a row by _id and
 * shop and returns how many rows went.
 */
package com.ixsalia.db.util;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** After an upload the sent row is marked: uploaded, and its update count raised by two; other shops' rows stay. */
@RunWith(RobolectricTestRunner.class)
public class DbTableUtilTest {

    @Test
    public void markUpdatedRaisesTheFlagOfThatShopsRowOnly() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("create table T_STRING (_id integer, nShopID text, nIsUpdated integer, nUpdateFlag integer)");
        // _id 1 exists in both shop 8 and shop 9, so the shop column alone keeps the rows apart.
        db.execSQL("insert into T_STRING values (1, '8', 0, null), (2, '8', 0, 3), (1, '9', 0, null)");

        DbTableUtil.INSTANCE.markUpdated(db, "T_STRING", 1, "8");
        DbTableUtil.INSTANCE.markUpdated(db, "T_STRING", 2, "8");

        // Rows are sorted by shop, then id. Row 1 of shop 8 goes from flag null to 2, so null
        // counts as 0, and row 2 goes from 3 to 5. Shop 9's row stays 0,null.
        assertEquals("1,2|1,5|0,null", rows(db));
        // The first delete removes shop 9's row and returns 1. Repeating it finds nothing and
        // returns 0.
        assertEquals(1, DbTableUtil.INSTANCE.deleteRecord(db, "T_STRING", 1, "9"));
        assertEquals(0, DbTableUtil.INSTANCE.deleteRecord(db, "T_STRING", 1, "9"));
    }

    /**
     * Formats each row as nIsUpdated,nUpdateFlag joined by "|", writing a null flag as "null".
     */
    private static String rows(SQLiteDatabase db) {
        StringBuilder s = new StringBuilder();
        try (Cursor c = db.rawQuery("select nIsUpdated, nUpdateFlag from T_STRING order by nShopID, _id", null)) {
            while (c.moveToNext()) {
                if (s.length() > 0) s.append('|');
                s.append(c.getInt(0)).append(',').append(c.isNull(1) ? "null" : c.getString(1));
            }
        }
        return s.toString();
    }
}
