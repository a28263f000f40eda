package com.ixsalia.cashflow.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixsalia.cashflow.entity.CashFlowEntity;
import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.shop.PreferenceManager2;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves, reads and deletes cash flow entries in the shop database's T_CASHFLOW table (made on first
 * use). An entry's id is its creation time; saving an id that exists changes that entry.
 */
public class CashflowSaver implements Closeable {
    static final String TABLE = "T_CASHFLOW";

    /** Posted after an entry changed: op 1 created, 2 edited, 3 deleted. */
    public static class CashflowCreatedEvent implements Runnable {
        public final long id;
        public final int op;

        public CashflowCreatedEvent(long id, int op) {
            this.id = id;
            this.op = op;
        }

        /** Posts the event to the app's event bus (the screens schedule it off the main thread). */
        @Override
        public void run() {
            org.greenrobot.eventbus.EventBus.getDefault().post(this);
        }
    }

    private final Context context;
    private long cashflowId;

    public CashflowSaver(Context context) {
        this.context = context;
    }

    static SQLiteDatabase db() {
        SQLiteDatabase db = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
        db.execSQL("create table if not exists " + TABLE + " (_id INTEGER PRIMARY KEY, nShopID INTEGER, nUserID INTEGER,"
                + " nTypeID INTEGER, nSubTypeID INTEGER, sSubTypeName TEXT, fAmount REAL, sRemark TEXT, nDateTime INTEGER)");
        return db;
    }

    private String shopId() {
        return new PreferenceManager2(context).getShopId();
    }

    /** The amount as typed; text that is no number saves nothing. */
    public boolean save(long id, String amount, long typeId, long subTypeId, String subTypeName, long dateTime,
                        String remark) {
        double value;
        try {
            value = Double.parseDouble(amount.replace(",", "").trim());
        } catch (NumberFormatException e) {
            cashflowId = id;
            return false;
        }
        return save(id, value, typeId, subTypeId, subTypeName, dateTime, remark);
    }

    public boolean save(long id, double amount, long typeId, long subTypeId, String subTypeName, long dateTime,
                        String remark) {
        cashflowId = id;
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("nShopID", shopId());
        v.put("nUserID", new PreferenceManager2(context).getUserId());
        v.put("nTypeID", typeId);
        v.put("nSubTypeID", subTypeId);
        v.put("sSubTypeName", subTypeName);
        v.put("fAmount", amount);
        v.put("sRemark", remark);
        v.put("nDateTime", dateTime);
        return db().insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /** The entry with this id, or null. */
    public CashFlowEntity queryById(long id) {
        Cursor c = db().rawQuery("select _id, fAmount, nTypeID, nSubTypeID, sSubTypeName, nDateTime, sRemark from "
                + TABLE + " where _id=? and nShopID=?", new String[]{String.valueOf(id), shopId()});
        try {
            return c.moveToFirst() ? new CashFlowEntity(c.getLong(0), c.getDouble(1), c.getLong(2), c.getLong(3),
                    c.getString(4), c.getLong(5), c.getString(6)) : null;
        } finally {
            c.close();
        }
    }

    /** The shop's entries, newest first. */
    public List<CashFlowEntity> queryAll() {
        List<CashFlowEntity> result = new ArrayList<>();
        Cursor c = db().rawQuery("select _id, fAmount, nTypeID, nSubTypeID, sSubTypeName, nDateTime, sRemark from "
                + TABLE + " where nShopID=? order by nDateTime desc", new String[]{shopId()});
        try {
            while (c.moveToNext()) {
                result.add(new CashFlowEntity(c.getLong(0), c.getDouble(1), c.getLong(2), c.getLong(3),
                        c.getString(4), c.getLong(5), c.getString(6)));
            }
        } finally {
            c.close();
        }
        return result;
    }

    public boolean delete(String id) {
        return db().delete(TABLE, "_id=? and nShopID=?", new String[]{id, shopId()}) == 1;
    }

    /** The id of the entry last saved. */
    public String getCashflowId() {
        return String.valueOf(cashflowId);
    }

    @Override
    public void close() {
        // the shop database connection is shared and stays open
    }
}
