package com.ixsalia.db.schema;

import android.content.Context;

import org.json.JSONException;

public class ProductDocExtTable extends TableSchema {
    public ProductDocExtTable(Context context) {
        super(context);
    }

    @Override
    protected void defineSchema() {
        setTableName("T_PRODUCTDOC_EXT1");
        setPrimaryKey("_id");
        try {
            // The field list is one comma-separated string under IXSALIA_FIELD_NAMES, with _id
            // first to match the primary key set above.
            fieldInfo.put("IXSALIA_FIELD_NAMES", "_id,nExtendType,nProductDocID,sSpareField1,sSpareField2,sSpareField3,sSpareField4,sSpareField5,sSpareField6,sSpareField7,sSpareField8,sSpareField9,sSpareField10,nSpareField1,nSpareField2,nSpareField3,nSpareField4,nSpareField5,fSpareField1,fSpareField2,fSpareField3,fSpareField4,fSpareField5,nUpdateFlag,nDeletionFlag,nDateTime,nUserID,nShopID,nIsUpdated,nOperationTime,sPlatform");
        } catch (JSONException e) {
            // This is only logged; defineSchema still returns normally, without the field list.
            e.printStackTrace();
        }
    }
}
