package com.ixsalia.models;

import android.content.Context;
import android.database.Cursor;

import com.ixsalia.db.bpartnercharge.AccountDocDao;
import com.ixsalia.db.entity.SplitPayRecord;
import com.ixsalia.util.helpers.StringUtils;

import java.util.ArrayList;

/**
 * An order's payment rows in T_ACCOUNTDOC (sText is the order number; a sale's rows go in with direction 1,
 * a return's with -1), as the order details screen reads them (not in the first commit; written from its
 * callers, the transaction detail presenter and data model).
 */
public class AccountDocModel extends AccountDocDao {

    private long shopId;
    private boolean includeDeleted = true;

    public AccountDocModel(Context context) {
        super(context);
    }

    /** the order time that picks the database the order is in */
    public void setShopId(long shopId) {
        this.shopId = shopId;
    }

    public void setIncludeDeleted(boolean includeDeleted) {
        this.includeDeleted = includeDeleted;
    }

    /** the order's payment rows in this shop */
    public ArrayList<AccountDocRow> getAccountRows(String orderNo) throws Exception {
        Cursor cursor = connect(shopId, shopId).rawQuery("select * from t_accountdoc where sText = ? and nShopID = ?"
                + (includeDeleted ? "" : " and (nDeletionFlag is null or nDeletionFlag != 1)"), new String[]{orderNo, getShopIdStr()});
        ArrayList<AccountDocRow> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            AccountDocRow row = new AccountDocRow();
            fillRow(cursor, row);
            rows.add(row);
        }
        cursor.close();
        return rows;
    }

    /** the payments of the sale itself (direction 1) */
    public ArrayList<SplitPayRecord> getOrderPayTypes(String orderNo, String orderTime) {
        return query(orderNo, orderTime, " and nMoneyDirection = 1");
    }

    /** all the order's payments, paid (positive) and paid back */
    public ArrayList<SplitPayRecord> getPayTypes(String orderNo, String orderTime, boolean isMemberMode) {
        return query(orderNo, orderTime, "");
    }

    private ArrayList<SplitPayRecord> query(String orderNo, String orderTime, String filter) {
        ArrayList<SplitPayRecord> payTypes = new ArrayList<>();
        long time = StringUtils.toLong(orderTime);
        Cursor cursor = null;
        try {
            cursor = connect(time, time).rawQuery("select nAccountID, fAccountAmount, sAccountName, _id, nMoneyDirection,"
                    + " nOperationTime, sSpareField1, nDateTime, nSpareField1 from t_accountdoc where sText = ? and nShopID = ?"
                    + " and (nDeletionFlag is null or nDeletionFlag != 1)" + filter + " order by _id", new String[]{orderNo, getShopIdStr()});
            while (cursor.moveToNext()) {
                SplitPayRecord payType = new SplitPayRecord(cursor.getInt(0), cursor.getDouble(1), cursor.getString(2),
                        cursor.getLong(3), cursor.getInt(4) == 1, orderNo, "", cursor.getLong(5), cursor.getString(6), cursor.getLong(7));
                payType.nSpareField1 = cursor.getInt(8);
                payTypes.add(payType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return payTypes;
    }
}
