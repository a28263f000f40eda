package com.ixsalia.db.schema;

import android.content.Context;

import org.json.JSONException;

public class ChainStockTable extends TableSchema {
    public ChainStockTable(Context context) {
        super(context);
    }

    @Override
    protected void defineSchema() {
        setTableName("t_chain_stock");
        setPrimaryKey("_id");
        try {
            // All column names are stored as one comma-separated string under the
            // IXSALIA_FIELD_NAMES key, with _id first to match the primary key.
            fieldInfo.put("IXSALIA_FIELD_NAMES", "_id,nShopID,nCompanyID,nAreaID,nWarehouseID,nBatchFlag,nBatchID,sBatchName,nParentBatchID,nProductID,sProductName,fCostPrice,fQuantity,nProductUnit,nDateTime,nOperationTime,nIsActive,nStatus,nIsUpdated,nUpdateFlag,sSpareField1,sSpareField2,sSpareField3,sSpareField4,sSpareField5,nSpareField1,nSpareField2,nSpareField3,nSpareField4,nSpareField5,fSpareField1,fSpareField2,fSpareField3,fSpareField4,fSpareField5,");
        } catch (JSONException e) {
            // A failed put is only logged; the method returns normally and the key stays unset.
            e.printStackTrace();
        }
    }
}
