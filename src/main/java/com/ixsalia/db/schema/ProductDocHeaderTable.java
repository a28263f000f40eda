/*
 * Describes the t_productdoc_header table with a name, an _id primary key and a comma-separated
 * column list stored under IXSALIA_FIELD_NAMES; its isSyncEnabled returns false.
 */
package com.ixsalia.db.schema;

import android.content.Context;

import org.json.JSONException;

public class ProductDocHeaderTable extends TableSchema {
    public ProductDocHeaderTable(Context context) {
        super(context);
    }

    /**
     * Returns false unconditionally, with no dependence on instance state.
     */
    protected boolean isSyncEnabled() {
        return false;
    }

    @Override
    protected void defineSchema() {
        setTableName("t_productdoc_header");
        setPrimaryKey("_id");
        try {
            // The column names are one comma-separated string with _id first, matching the primary
            // key set above.
            fieldInfo.put("IXSALIA_FIELD_NAMES", "_id,sOrderNo,nDateTime,nProductTransacType,sProductTransacType,nBPartnerID,sBPartnerName,sBPartnerContact,sBPartnerMobile,nWarehouseID,nDesWarehouseID,fDiscount,fAmount,fReceived,sWarehouseName,fTotalAmount,fRoundingAmount,sTableNumber,sOrderType,sFlowNo,sText,sIsActive,nUpdateFlag,sSpareField1,sSpareField2,sSpareField3,sSpareField4,sSpareField5,nSpareField1,nSpareField2,nSpareField3,nSpareField4,nSpareField5,fSpareField1,fSpareField2,fSpareField3,fSpareField4,fSpareField5,nIsUpdated,nOperationTime,sPlatform,nUserID,nShopID");
        } catch (JSONException e) {
            // The JSONException is only printed, so the table name and key set above still stand.
            e.printStackTrace();
        }
    }
}
