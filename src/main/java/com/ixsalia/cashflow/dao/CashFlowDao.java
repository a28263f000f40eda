/*
 * Keeps each shop's sub types of the two fixed cash flow types in a table of the shared shop
 * database. Every query and change first goes through db(), which creates the table when it is
 * missing, and filters on the current shop id, read again on each call. The two types themselves
 * are built in memory from string resources and are never stored. Add, update and delete report
 * through done(), which stores a failure message for getErrorMessage(), and the name check writes
 * the same field when a name is taken. CashFlowChangedEvent, when run, carries a changed row's id
 * and operation to the event bus.
 */
package com.ixsalia.cashflow.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixsalia.cashflow.entity.CashFlowSubType;
import com.ixsalia.cashflow.entity.CashFlowType;
import com.ixsalia.db.ConfigStore;
import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

/**
 * The cash flow types (expense and income, fixed) and the shop's sub types under them, kept in the
 * shop database's T_CASHFLOW_SUBTYPE table (made on first use). A failed change leaves its reason
 * in {@link #getErrorMessage()}.
 */
public class CashFlowDao implements Closeable {
    /**
     * Package-private, so other classes in this package use the same table name.
     */
    static final String SUBTYPE_TABLE = "T_CASHFLOW_SUBTYPE";

    /** Posted after a sub type changed: op 1 created, 2 edited, 3 deleted. */
    public static class CashFlowChangedEvent implements Runnable {
        /**
         * The sub type's row id, the same value stored in _id.
         */
        public final long id;
        /**
         * 1, 2 or 3 as in the class comment, and nothing in this class checks it.
         */
        public final int op;

        public CashFlowChangedEvent(long id, int op) {
            this.id = id;
            this.op = op;
        }

        /** Posts the event to the app's event bus (the screens schedule it off the main thread). */
        @Override
        public void run() {
            // Posts this object itself, so subscribers read id and op from the event they receive.
            org.greenrobot.eventbus.EventBus.getDefault().post(this);
        }
    }

    /**
     * Used to read the shop id and to build the error strings from resources.
     */
    private final Context context;
    /**
     * Starts empty, is set by done() after every change, and is set by the name check only when a
     * name is taken. A check that finds no clash leaves any earlier message in place.
     */
    private String errorMessage = "";

    public CashFlowDao(Context context) {
        this.context = context;
    }

    /**
     * Runs the create statement on every call, so whichever method runs first on a new install
     * finds the table already there.
     */
    static SQLiteDatabase db() {
        SQLiteDatabase db = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
        // _id is INTEGER PRIMARY KEY and the caller supplies it, so adding an id that already
        // exists makes the insert return -1.
        db.execSQL("create table if not exists " + SUBTYPE_TABLE + " (_id INTEGER PRIMARY KEY, nShopID INTEGER,"
                + " nTypeID INTEGER, sName TEXT, nDateTime INTEGER)");
        return db;
    }

    /** The two types, expense first. */
    public static List<CashFlowType> getTypeList() {
        // Uses the application context because this is static and has no instance context.
        Context c = ConfigStore.appContext();
        List<CashFlowType> types = new ArrayList<>();
        // Expense is added before income, so index 0 is always the expense type.
        types.add(new CashFlowType(CashFlowType.EXPENSE, c.getString(R.string.cashflow_type_expense)));
        types.add(new CashFlowType(CashFlowType.INCOME, c.getString(R.string.cashflow_type_income)));
        return types;
    }

    /**
     * getTypes and queryTypes are aliases that return a new list on each call.
     */
    public static List<CashFlowType> getTypes() { return getTypeList(); }
    public static List<CashFlowType> queryTypes() { return getTypeList(); }

    /**
     * A new PreferenceManager2 is made on each call, so a change of shop affects the very next
     * query.
     */
    private String shopId() {
        return new PreferenceManager2(context).getShopId();
    }

    /** The sub types of a type, oldest first. */
    public List<CashFlowSubType> getSubTypeList(String typeId) {
        List<CashFlowSubType> result = new ArrayList<>();
        // Both ids are bound as text. SQLite converts text that looks like a number to INTEGER
        // before comparing it with an integer column, so "300001" matches the stored 300001. Rows
        // made in the same millisecond are ordered by _id.
        Cursor c = db().rawQuery("select _id, sName, nTypeID from " + SUBTYPE_TABLE
                + " where nShopID=? and nTypeID=? order by nDateTime, _id", new String[]{shopId(), typeId});
        try {
            while (c.moveToNext()) {
                // Column 0 is _id, 1 is sName and 2 is nTypeID, matching the constructor's order
                // (id, name, typeId).
                result.add(new CashFlowSubType(c.getLong(0), c.getString(1), c.getLong(2)));
            }
        } finally {
            // The cursor is closed in finally, so an exception while reading still releases it.
            c.close();
        }
        return result;
    }

    public List<CashFlowSubType> getSubTypes(String typeId) { return getSubTypeList(typeId); }
    public List<CashFlowSubType> querySubTypes(String typeId) { return getSubTypeList(typeId); }
    /**
     * Turns the long into its decimal text and uses the same query as the string version.
     */
    public List<CashFlowSubType> querySubTypes(long typeId) { return getSubTypeList(String.valueOf(typeId)); }

    public boolean isSubTypeNameExists(String name) {
        // Passing -1 as the excluded id makes every row of the shop count, as long as no row has
        // the id -1.
        return isSubTypeNameTakenByOther(name, -1);
    }

    /** Whether a sub type other than exceptId has this name; sets the error message when so. */
    public boolean isSubTypeNameTakenByOther(String name, long exceptId) {
        // The name is trimmed just as add and update trim it before storing, so " Rent " clashes
        // with "Rent". The check is not limited to one type, so a name used under expense is taken
        // for income too.
        Cursor c = db().rawQuery("select _id from " + SUBTYPE_TABLE + " where nShopID=? and sName=? and _id<>?",
                new String[]{shopId(), name.trim(), String.valueOf(exceptId)});
        try {
            if (c.moveToFirst()) {
                // The message is built with the trimmed name.
                errorMessage = context.getString(R.string.cashflow_sub_type_name_exists, name.trim());
                return true;
            }
            return false;
        } finally {
            c.close();
        }
    }

    /**
     * The caller picks the id. nDateTime is set to the current time here and sets the sub type's
     * place in getSubTypeList.
     */
    public boolean addSubType(long subTypeId, String name, long typeId) {
        ContentValues v = new ContentValues();
        v.put("_id", subTypeId);
        v.put("nShopID", shopId());
        v.put("nTypeID", typeId);
        v.put("sName", name.trim());
        v.put("nDateTime", System.currentTimeMillis());
        // insert returns -1 on failure, for example when the id already exists, and done(false)
        // then stores the save-failed message.
        return done(db().insert(SUBTYPE_TABLE, null, v) != -1);
    }

    /**
     * Changes only the type and the name. nDateTime stays the same, so the sub type keeps its
     * place in the list.
     */
    public boolean updateSubType(long subTypeId, String name, long typeId) {
        ContentValues v = new ContentValues();
        v.put("nTypeID", typeId);
        v.put("sName", name.trim());
        // The test for exactly one row makes an id that belongs to another shop, or that does not
        // exist, count as a failure.
        return done(db().update(SUBTYPE_TABLE, v, "_id=? and nShopID=?",
                new String[]{String.valueOf(subTypeId), shopId()}) == 1);
    }

    /**
     * Limited to the current shop. A missing id deletes 0 rows and fails.
     */
    public boolean deleteSubType(long subTypeId) {
        return done(db().delete(SUBTYPE_TABLE, "_id=? and nShopID=?",
                new String[]{String.valueOf(subTypeId), shopId()}) == 1);
    }

    /**
     * Clears the message on success and sets the save-failed text on failure, so the message
     * always describes the last change.
     */
    private boolean done(boolean ok) {
        errorMessage = ok ? "" : context.getString(R.string.cashflow_sub_type_save_failed);
        return ok;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Does nothing, so using this in try-with-resources releases nothing.
     */
    @Override
    public void close() {
        // the shop database connection is shared and stays open
    }
}
