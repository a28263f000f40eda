package com.ixsalia.db.schema;

import android.content.Context;
import android.database.Cursor;

/**
 * The shop's pay accounts (t_account): each has the pay type's account id (nAccountID), a name,
 * whether the till offers it (nSpareField1 = 1) and sIsActive 'N' once deleted.
 */
public class BaseAccountDao extends BaseDao {
    public BaseAccountDao(Context context) {
        super(context);
        setTableName("t_account");
    }

    /** The shop's accounts that are not deleted. */
    public Cursor queryAccounts() {
        setWhere("nShopID=? and (sIsActive is null or sIsActive<>'N')", new String[]{getShopId()});
        setOrderBy("_id");
        return executeQuery();
    }

    /** All the shop's accounts, deleted ones too. */
    public Cursor queryAllAccounts() {
        setWhere("nShopID=?", new String[]{getShopId()});
        setOrderBy("_id");
        return executeQuery();
    }

    /** The accounts of the shop given. */
    public Cursor queryAccount(String shopId) {
        setWhere("nShopID=? and (sIsActive is null or sIsActive<>'N')", new String[]{shopId});
        setOrderBy("_id");
        return executeQuery();
    }

    public boolean insertAccount(long id, int accountId, String name) {
        long now = System.currentTimeMillis();
        putNewValue("_id", String.valueOf(id));
        putNewValue("nAccountID", String.valueOf(accountId));
        putNewValue("sAccountName", name);
        putNewValue("nShopID", getShopId());
        putNewValue("nUserID", getUserId());
        putNewValue("sIsActive", "Y");
        putNewValue("nSpareField1", "1");
        putNewValue("nIsUpdated", "0");
        putNewValue("nDateTime", String.valueOf(now));
        putNewValue("nOperationTime", String.valueOf(now));
        return save();
    }

    public boolean updateName(long accountId, String newAccountName) {
        putNewValue("sAccountName", newAccountName);
        return updateAccount(accountId);
    }

    /** Marks the account deleted. */
    public boolean deleteById(long accountId) {
        putNewValue("sIsActive", "N");
        return updateAccount(accountId);
    }

    /** Whether the till offers the account. */
    public boolean updateSelected(long accountId, boolean selected) {
        putNewValue("nSpareField1", selected ? "1" : "0");
        return updateAccount(accountId);
    }

    private boolean updateAccount(long accountId) {
        putNewValue("nOperationTime", String.valueOf(System.currentTimeMillis()));
        setUpdateWhere("_id=? and nShopID=?", new String[]{String.valueOf(accountId), getShopId()});
        markUpdated();
        return executeUpdate();
    }
}
