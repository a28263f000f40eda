package com.ixsalia.milestone;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixsalia.db.cursor.ConnectionProvider;

/**
 * The order number rules of the shop database, one row per business type (the sales and purchase
 * documents and their returns): the type and its description, the user's name abbreviation, the
 * serial number, the rule's date and whether the rule is active. The order number screens list the
 * rows, edit one type's rule and ask whether a document already carries an order number.
 */
public class OrderNoDao {

    private static final String TABLE = "T_ORDERNO";

    private final SQLiteDatabase db;
    private final Context context;

    public OrderNoDao(Context context) {
        this.context = context;
        db = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
    }

    /** All rules; column 1 is the business type. */
    public Cursor queryAll() {
        return db.rawQuery("SELECT _id, sBusinessType, sBusinessTypeDescription, sPersonNameShort, nNumber,"
                + " nDateTime, sIsActive FROM " + TABLE + " ORDER BY _id", null);
    }

    public Cursor queryByBusinessType(String businessType) {
        return db.rawQuery("SELECT * FROM " + TABLE + " WHERE sBusinessType = ?", new String[]{businessType});
    }

    /** The user (cashier) with this id (T_USER, sUserName ...): the report filter's staff pick. */
    public Cursor getUserById(long userId) {
        return db.rawQuery("SELECT * FROM T_USER WHERE _id = ?", new String[]{String.valueOf(userId)});
    }

    /** Stores one type's rule; the number of rows changed, or -1 when the type has no rule. */
    public long updateOrderNumRuleSetting(String businessType, String personNameShort, String date, long number,
                                          String isActive) {
        ContentValues values = new ContentValues();
        values.put("sPersonNameShort", personNameShort);
        values.put("nDateTime", date);
        values.put("nNumber", number);
        values.put("sIsActive", isActive);
        int rows = db.update(TABLE, values, "sBusinessType = ?", new String[]{businessType});
        return rows > 0 ? rows : -1;
    }

    /** Whether a document already carries this order number. */
    public boolean isOrderNoExists(String orderNo) {
        Cursor cursor = db.rawQuery("SELECT 1 FROM T_PRODUCTDOC WHERE sOrderNo = ? LIMIT 1", new String[]{orderNo});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /** Takes the business type's current order number (the one its rule makes next), so the next is made after it. */
    public String processCurrOrderNo(String businessType) {
        return com.ixsalia.setting.OrderNumberMaker.makeOrderNumber(context, businessType);
    }

    /** The shop database's connection is shared by the app's DAOs, so it stays open. */
    public void close() {
    }
}
