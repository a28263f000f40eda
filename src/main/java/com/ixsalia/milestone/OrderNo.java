package com.ixsalia.milestone;

import android.content.ContentValues;
import android.content.Context;

import com.ixsalia.db.cursor.ConnectionProvider;

/**
 * A stock document line's quantities as Warehouse_details' save changes them (not in the first commit; written from
 * that caller). Its first eleven values repeat the line's own; the last two name the line: its document (header) and
 * its id in T_DEFINITE_PRODUCT_LIST, which the updates write.
 */
public class OrderNo {
    private final long headerId;
    private final long lineId;

    public OrderNo(Context context, String reason, long itemId, int flag1, String number, int flag2, int flag3,
                   long warehouseId, int flag4, String text1, String text2, long headerId, long lineId) {
        this.headerId = headerId;
        this.lineId = lineId;
    }

    /** Sets the line's two quantities and its kind. */
    public void updateProductNum(double quantity1, double quantity2, String kind) {
        ContentValues values = new ContentValues();
        values.put("fQuantity1", quantity1);
        values.put("fQuantity2", quantity2);
        values.put("nKind", kind);
        write(values);
    }

    /** Sets the line's package product count and its kind. */
    public void updatePackageProductNum(int count, String kind) {
        ContentValues values = new ContentValues();
        values.put("nPackageProductNum", count);
        values.put("nKind", kind);
        write(values);
    }

    private void write(ContentValues values) {
        ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().update("T_DEFINITE_PRODUCT_LIST", values,
                "_id = ? AND nHeaderID = ?", new String[]{String.valueOf(lineId), String.valueOf(headerId)});
    }
}
