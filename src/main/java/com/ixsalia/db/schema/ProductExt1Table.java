package com.ixsalia.db.schema;

import android.content.Context;

import org.json.JSONException;

/**
 * The first product extension table (T_PRODUCT_EXT1): per product of the shop, its extension
 * type and spare fields (attribute groups, price type, the multi-portion parent...).
 */
public class ProductExt1Table extends TableSchema {
    public ProductExt1Table(Context context) {
        super(context);
    }

    @Override
    protected void initColumns() {
        setTableName("T_PRODUCT_EXT1");
        setPrimaryKey("_id");
        try {
            jsonParams.put("IXSALIA_FIELD_NAMES", "_id,nExtendType,sSpareField1,sSpareField2,sSpareField3,sSpareField4,"
                    + "sSpareField5,sSpareField6,sSpareField7,sSpareField8,sSpareField9,sSpareField10,nSpareField1,nSpareField2,"
                    + "nSpareField3,nSpareField4,nSpareField5,nSpareField6,nSpareField7,nSpareField8,nSpareField9,nSpareField10,"
                    + "fSpareField1,fSpareField2,fSpareField3,fSpareField4,fSpareField5,nUpdateFlag,nDateTime,nOperationTime,"
                    + "nUserID,nShopID,nIsUpdated,sPlatform");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
