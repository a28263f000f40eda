package com.ixsalia.warehouse.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.models.SessionInfo;

/**
 * The shop's warehouses (table T_WAREHOUSE of the shop database): number, name, description,
 * address, memo, whether it is the default warehouse for stock moved in and out ("Y" or null),
 * the active flag and the user who made it. The warehouse list, create and edit screens use it.
 */
public class WarehouseDao {

    private static final String TABLE = "T_WAREHOUSE";
    private static final String LIST = "SELECT _id, sName, sNumber, sAddress FROM " + TABLE
            + " WHERE (sName LIKE ? OR sNumber LIKE ?)";

    private final Context context;
    private final SQLiteDatabase db;

    public WarehouseDao(Context context) {
        this.context = context;
        db = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
    }

    /** The list's columns, in the order of the list row's name, number, address and id views. */
    public String[] getListColumns() {
        return new String[]{"sName", "sNumber", "sAddress", "_id"};
    }

    /** Every warehouse whose name or number holds the keyword. */
    public Cursor searchWarehouses(String keyword) {
        String like = "%" + keyword + "%";
        return db.rawQuery(LIST + " ORDER BY _id", new String[]{like, like});
    }

    /** The warehouses of one user whose name or number holds the keyword. */
    public Cursor searchWarehousesByUser(String keyword, String userId) {
        String like = "%" + keyword + "%";
        return db.rawQuery(LIST + " AND nUserID = ? ORDER BY _id", new String[]{like, like, userId});
    }

    /** The list reads the table itself: there is no copy to refresh. */
    public void refreshWarehouses() {
    }

    public Cursor getWarehouse(long id) {
        return db.rawQuery("SELECT * FROM " + TABLE + " WHERE _id = ?", new String[]{String.valueOf(id)});
    }

    /** Adds a warehouse for the session's user; its row id, or -1 when it was not written. */
    public long saveInfo(String number, String name, String description, String address, int isDefaultIn,
                         int isDefaultOut, char activeFlag, String memo) {
        ContentValues values = values(number, name, description, address, isDefaultIn, isDefaultOut, memo);
        values.put("sIsActive", String.valueOf(activeFlag));
        SessionInfo session = new SessionInfo(context);
        values.put("nUserID", session.getUserId());
        session.close();
        return db.insert(TABLE, null, values);
    }

    /** Changes one warehouse; the number of rows changed. */
    public long updateWarehouse(String number, String name, String description, String address, int isDefaultIn,
                                int isDefaultOut, long id, String memo) {
        ContentValues values = values(number, name, description, address, isDefaultIn, isDefaultOut, memo);
        return db.update(TABLE, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * The order number of a stock document that names the warehouse, or "" when none does
     * (then the warehouse may be deleted).
     */
    public String checkInUse(long id) {
        Cursor cursor = db.rawQuery("SELECT sOrderNo FROM t_productdoc_header WHERE nWarehouseID = ? LIMIT 1",
                new String[]{String.valueOf(id)});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }

    public boolean deleteWarehouse(long id) {
        return db.delete(TABLE, "_id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    /** The shop database's connection is shared by the app's DAOs, so it stays open. */
    public void close() {
    }

    private static ContentValues values(String number, String name, String description, String address,
                                        int isDefaultIn, int isDefaultOut, String memo) {
        ContentValues values = new ContentValues();
        values.put("sNumber", number);
        values.put("sName", name);
        values.put("sDescription", description);
        values.put("sAddress", address);
        values.put("sText", memo);
        values.put("sIsDefaultMoveIn", isDefaultIn == 1 ? "Y" : null);
        values.put("sIsDefaultMoveOut", isDefaultOut == 1 ? "Y" : null);
        return values;
    }

    /** The highest warehouse id (0: none yet). */
    public long getMaxId() {
        Cursor cursor = db.rawQuery("SELECT ifnull(max(_id), 0) FROM " + TABLE, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** The number offered to a new warehouse: one after the highest id. */
    public String getNextNumber() {
        return String.valueOf(getMaxId() + 1);
    }
}
