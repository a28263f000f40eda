package com.ixsalia.db.schema;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixsalia.db.cursor.ConnectionProvider;

import java.io.Closeable;

/** The shop's own record (T_SHOP) and its users (T_USER): names, number, start, boss password. */
public class ShopInfoDb implements Closeable {
    /** Role of the shop's boss account. */
    public static final int ROLE_BOSS = 150001;

    private final Context context;

    public ShopInfoDb(Context context) {
        this.context = context;
    }

    private SQLiteDatabase db() {
        return ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
    }

    private String text(String sql, String... args) {
        Cursor c = db().rawQuery(sql, args);
        try {
            return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : "";
        } finally {
            c.close();
        }
    }

    private long number(String sql, String... args) {
        Cursor c = db().rawQuery(sql, args);
        try {
            return c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : 0L;
        } finally {
            c.close();
        }
    }

    public String getShopName(String shopId) {
        return text("select sShopName from T_SHOP where _id=?", shopId);
    }

    /** The shop's number: its sShopNo, or its id when it has none. */
    public String getShopNo() {
        return text("select ifnull(nullif(sShopNo, ''), _id) from T_SHOP order by _id limit 1");
    }

    /** When the shop started (millis); 0 when unknown. */
    public long getShopStartTime() {
        return number("select nShopStartTime from T_SHOP order by _id limit 1");
    }

    /** The latest change to the shop's record (millis); 0 when none. */
    public long getTimestamp() {
        return number("select max(nOperationTime) from T_SHOP");
    }

    public String getSettingText(String shopId) {
        return text("select sText from T_SHOP where _id=?", shopId);
    }

    public String getUserName(Object userId) {
        return text("select sUserName from T_USER where _id=?", String.valueOf(userId));
    }

    /** The boss account's password as stored (its MD5). */
    public String getBossPassword() {
        return text("select sUserPassword from T_USER where nUserRole=? order by _id limit 1", String.valueOf(ROLE_BOSS));
    }

    /** The boss account's phone. */
    public String queryShopInfo() {
        return text("select sUserPhone from T_USER where nUserRole=? order by _id limit 1", String.valueOf(ROLE_BOSS));
    }

    /** The shared connection stays open for the other tables. */
    @Override
    public void close() {
    }
}
