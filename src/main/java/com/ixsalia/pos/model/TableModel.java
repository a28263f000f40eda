package com.ixsalia.pos.model;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.ixsalia.db.bpartnercharge.BaseDbHelper;
import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.sync.DbSyncHelper2;
import com.ixsalia.pos.hold.PendingFullOrderDetail;
import com.ixsalia.util.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * The held orders of tables. A held order is kept in the shop database's T_ORDER, one row per product line
 * (PendingFullOrderDetail.toOrderTableRows), and goes to the server through the sync queue; the settlement deletes it
 * (PromotionManager.deleteOrder). The settlement's receipt asks for a table's held order: what it gives back is the
 * order's header for that table (the table number the receipt prints).
 */
public class TableModel {

    public TableModel(Context context) {
    }

    public PendingFullOrderDetail getPendingOrderDetail(String tableNumber) {
        PendingFullOrderDetail detail = new PendingFullOrderDetail();
        detail.header.tableNumber = tableNumber;
        return detail;
    }

    /**
     * Keeps a held order (or dishes added to one): its product lines become T_ORDER rows under the order's number
     * (a new number when it has none), and the rows are queued for the server as an edited held order.
     */
    public void saveHeldOrder(PendingFullOrderDetail order) {
        if (order.header.orderNo == null) {
            order.header.orderNo = CommonUtil.generateOrderNo(true, order.header.createTime);
        }
        SQLiteDatabase db = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
        ArrayList<Long> ids = new ArrayList<>();
        for (BaseDbHelper.Row row : order.toOrderTableRows()) {
            Map<String, Object> values = row.values();
            SQLiteStatement insert = db.compileStatement("INSERT INTO T_ORDER (" + TextUtils.join(",", values.keySet())
                    + ") VALUES (" + TextUtils.join(",", Collections.nCopies(values.size(), "?")) + ")");
            int index = 1;
            for (Object value : values.values()) {
                DatabaseUtils.bindObjectToProgram(insert, index++, value);
            }
            ids.add(insert.executeInsert());
            insert.close();
        }
        DbSyncHelper2.INSTANCE.enqueueOrderSync(ids, new ArrayList<>());
    }

    /** Whether a held order stands under this name; nothing tells the share name, so none is asked for. */
    public boolean isTableNameExists(String tableName) {
        return false;
    }

    /** The name a new order shares this table number under; none (nothing tells its form). */
    public String getShareTableName(long tableNumber) {
        return null;
    }

    /** Nothing is held open. */
    public void close() {
    }
}
