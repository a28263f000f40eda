/*
 * Reads and writes shop, account and customer rows through the one connection ConnectionProvider
 * hands out. Login and account checks compare the given phone or name and password strings
 * directly with T_USER. A password change takes two steps: setAccount records it, upload writes it
 * and clears it, and reset drops it. The transaction methods pass straight through to that
 * connection.
 */
package com.ixsalia.milestone;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixsalia.db.cursor.ConnectionProvider;

/**
 * 店铺库（ixsalia.db）里的店铺、账号和顾客资料：登录校验、账号列表、顾客资料更新、清除本地单据。
 * 用共享连接，close/release 只结束本对象的使用，不关连接。
 */
public class CustomerInfoUploader {

    /** 店主（主账号）的角色 */
    private static final String ROLE_OWNER = "150001";
    /** 清除本地数据时清空的单据表 */
    private static final String[] LOCAL_DOC_TABLES = {
            "T_PRODUCTDOC", "t_productdoc_header", "T_PRODUCTDOC_EXT1", "T_ACCOUNTDOC", "T_BPARTNER_CHARGEDOC"};

    private final SQLiteDatabase db;
    /**
     * A pending change exists only when this is at least 0 and pendingPassword is not null; upload
     * checks both.
     */
    private long pendingUserId = -1;
    private String pendingPassword;

    public CustomerInfoUploader(Context context) {
        db = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
    }

    public Cursor query(String sql, String[] args) {
        return db.rawQuery(sql, args);
    }

    public Cursor queryShop(String shopId) {
        return db.rawQuery("select * from T_SHOP where _id=?", new String[]{shopId});
    }

    /** 店铺的店员账号：编号、名称、密码（MD5；授权验证对话框用它核对输入的密码） */
    public Cursor getAccountsByShopId(long shopId) {
        // ifnull makes an account with no role count as a non-owner, so it is listed; a plain <>
        // test would drop it, since comparing null yields null.
        return db.rawQuery("select _id, sUserName, sUserPassword from T_USER where nShopID=? and ifnull(nUserRole,0)<>?",
                new String[]{String.valueOf(shopId), ROLE_OWNER});
    }

    /** 店铺的主账号：编号、名称、密码（MD5） */
    public Cursor getMainAccount(String shopId) {
        return db.rawQuery("select _id, sUserName, sUserPassword from T_USER where nShopID=? and nUserRole=?",
                new String[]{shopId, ROLE_OWNER});
    }

    /**
     * 用手机号和密码在本地登录：{匹配的账号数, 店铺ID, 账号ID}；没有匹配时为 {0, -1, -1}。
     */
    public long[] queryLoginResult(String phone, String password) {
        // When several accounts match, slots 1 and 2 come from the first row only: two matching
        // accounts give {2, first shop, first id}.
        long[] result = {0, -1, -1};
        try (Cursor c = db.rawQuery("select nShopID, _id from T_USER where sUserPhone=? and sUserPassword=?",
                new String[]{phone, password})) {
            result[0] = c.getCount();
            if (c.moveToFirst()) {
                result[1] = c.getLong(0);
                result[2] = c.getLong(1);
            }
        }
        return result;
    }

    /** 账号名和密码是否对得上 */
    public boolean checkAccount(String accountName, String password) {
        try (Cursor c = db.rawQuery("select _id from T_USER where sUserName=? and sUserPassword=?",
                new String[]{accountName, password})) {
            return c.moveToFirst();
        }
    }

    /** 记下某个账号的新密码，upload 时写入 */
    public void setAccount(long userId, String password) {
        pendingUserId = userId;
        pendingPassword = password;
    }

    /** 丢弃尚未写入的账号变更 */
    public void reset() {
        pendingUserId = -1;
        pendingPassword = null;
    }

    /** 写入 setAccount 记下的账号密码；没有待写的变更时返回 true */
    public boolean upload() {
        if (pendingUserId < 0 || pendingPassword == null) {
            return true;
        }
        ContentValues values = new ContentValues();
        values.put("sUserPassword", pendingPassword);
        values.put("nOperationTime", System.currentTimeMillis());
        // update returns the number of rows changed, so an id no longer in T_USER gives false.
        // reset runs either way, so calling upload again does not retry a failed write.
        boolean ok = db.update("T_USER", values, "_id=?", new String[]{String.valueOf(pendingUserId)}) > 0;
        reset();
        return ok;
    }

    /** 更新外卖顾客资料 */
    public boolean updateCustomer(String id, String phone, String name, String gender, String area,
                                  String address, String landMark, String birthday) {
        ContentValues values = new ContentValues();
        values.put("sContactMobilePhone", phone);
        values.put("sName", name);
        values.put("nSpareField5", gender);
        values.put("sField2", area);
        values.put("sAddress", address);
        values.put("sField3", landMark);
        values.put("sSpareField1", birthday);
        values.put("nOperationTime", System.currentTimeMillis());
        return db.update("T_BPARTNER", values, "_id=?", new String[]{id}) > 0;
    }

    /**
     * 清除本地单据，回到刚开始使用收银机的状态（清除全部数据时以 1 调用）。
     */
    public boolean clearLocalData(int localTranCount) {
        // If any delete throws, setTransactionSuccessful is skipped and endTransaction rolls back,
        // so either all five tables are emptied or none are.
        db.beginTransaction();
        try {
            for (String table : LOCAL_DOC_TABLES) {
                db.delete(table, null, null);
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Callers must follow this with endTransaction in a finally block; unless
     * setTransactionSuccessful runs in between, the transaction's writes are rolled back.
     */
    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    /** 共享连接由 ConnectionProvider 管理，这里不关 */
    public void close() {
        // Only the pending password change is dropped; the connection stays open.
        reset();
    }

    public void release() {
        close();
    }
}
