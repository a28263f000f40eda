package com.ixsalia.db.schema;

import android.content.Context;

import org.json.JSONException;

/**
 * The status history of the orders of the shop (T_TEMP_PRODUCTDOC_STATUS_HISTORY): one row for
 * each status an order reached, with its text.
 */
public class BaseProductDocStatusHistoryDao extends TableSchema {
    public BaseProductDocStatusHistoryDao(Context context) {
        super(context);
    }

    @Override
    protected void defineSchema() {
        setTableName("T_TEMP_PRODUCTDOC_STATUS_HISTORY");
        setPrimaryKey("_id");
        try {
            fieldInfo.put("IXSALIA_FIELD_NAMES", "_id,sOrderNo,sText,nStatus,nDateTime,nUserID,nShopID,nUpdateFlag,nIsUpdated,"
                    + "sPlatForm,nDeletionFlag,sSpareField1,sSpareField2,sSpareField3,sSpareField4,sSpareField5,nSpareField1,"
                    + "nSpareField2,nSpareField3,nSpareField4,nSpareField5,fSpareField1,fSpareField2,fSpareField3,fSpareField4,fSpareField5");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Starts a new record of the time given: values put for an earlier one are dropped. */
    protected void prepareRecord(long time) {
        clearValues();
        setStartTime(time);
    }

    /** The platform the records are written on. */
    public String getPlatform() {
        return "android";
    }
}
