package com.ixsalia.models;

import android.content.Context;

import com.ixsalia.db.schema.TableSchema;

/**
 * The pay rows of an order (T_ACCOUNTDOC): one row for each pay type, with the columns a
 * settlement writes (AccountDocBuilder): a sale books type 800001 with money direction 1, a
 * return 800002 with direction -1. The operation time is the start time set by the caller, so
 * the rows sync together with the order's other rows of that time.
 */
public class PayRecordDao extends TableSchema {

    public PayRecordDao(Context context) {
        super(context);
        setTableName("T_ACCOUNTDOC");
    }

    @Override
    public void setStartTime(long startTime) {
        super.setStartTime(startTime);
    }

    /**
     * Writes one pay row. orderSource has no column of its own in the pay table and is not
     * stored.
     */
    public boolean insertPayRecord(boolean isSaleOrder, long id, int payTypeId, String payTypeName, String amount,
                                   String orderNo, long dateTime, int channel, int orderSource, String reference) {
        clearNewValues();
        putValue("_id", "" + id);
        putValue("nShopID", getShopId());
        putValue("nAccountID", "" + payTypeId);
        putValue("sAccountName", payTypeName);
        putValue("nAccountTransacType", isSaleOrder ? "800001" : "800002");
        putValue("nMoneyDirection", isSaleOrder ? "1" : "-1");
        putValue("fAccountAmount", amount);
        putValue("sText", orderNo);
        putValue("nUserID", getUserId());
        putValue("nDateTime", "" + dateTime);
        putValue("nDeletionFlag", "0");
        putValue("nUpdateFlag", "1");
        putValue("nIsUpdated", "0");
        putValue("nOperationTime", "" + getStartTime());
        putValue("sPlatform", "Android");
        putValue("nSpareField1", "" + channel);
        putValue("sSpareField1", reference);
        return save();
    }
}
