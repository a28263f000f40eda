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

    /** The warehouse with this id (T_WAREHOUSE, all its columns): the warehouse details screen. */
    public Cursor queryWarehouse(long warehouseId) {
        return db.rawQuery("SELECT * FROM T_WAREHOUSE WHERE _id = ?", new String[]{String.valueOf(warehouseId)});
    }

    /** The id of a new stock document: one after the highest that T_DEFINITE_PRODUCT_LIST's lines carry. */
    public long getID() {
        Cursor cursor = db.rawQuery("SELECT ifnull(max(nHeaderID), 0) + 1 FROM T_DEFINITE_PRODUCT_LIST", null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 1;
        } finally {
            cursor.close();
        }
    }

    /** The package product of the document's lines, 0 when none has one. */
    public long getOnePackageProductId(long headerId) {
        Cursor cursor = db.rawQuery("SELECT nPackageProductID FROM T_DEFINITE_PRODUCT_LIST WHERE nHeaderID = ?"
                + " AND nPackageProductID > 0 LIMIT 1", new String[]{String.valueOf(headerId)});
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** Stores a stock document line; its id (also given to the line), or -1 when it was not written. */
    public long save(DefiniteProductList line) {
        ContentValues values = new ContentValues();
        values.put("nHeaderID", line.headerId);
        values.put("sNumber", line.number);
        values.put("nItemID", line.itemId);
        values.put("nFlag1", line.flag1);
        values.put("nFlag2", line.flag2);
        values.put("nParentDetailID", line.parentDetailId);
        values.put("nPackageID", line.packageId);
        values.put("sReason", line.reason);
        values.put("sReason2", line.reason2);
        values.put("sNote", line.note);
        values.put("nWarehouseID", line.warehouseId);
        values.put("fQuantity1", line.quantity1);
        values.put("fQuantity2", line.quantity2);
        values.put("nKind", line.kind);
        values.put("fAmount1", line.amount1);
        values.put("fAmount2", line.amount2);
        values.put("nPackageProductID", line.packageProductId);
        line.id = db.insert("T_DEFINITE_PRODUCT_LIST", null, values);
        return line.id;
    }
}
