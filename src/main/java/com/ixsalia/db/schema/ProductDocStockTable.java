/*
 * Describes the t_product_doc_stock table to the shared TableSchema base. The constructor only
 * hands the context to the base. The initColumns override supplies the table name, the _id primary
 * key and the column list in jsonParams.
 */
package com.ixsalia.db.schema;

import android.content.Context;

import org.json.JSONException;

public class ProductDocStockTable extends TableSchema {

    public ProductDocStockTable(Context context) {
        super(context);
    }

    /**
     * Sets the table name and key first, then fills jsonParams. Sync is not touched here, unlike
     * the other product table below.
     */
    @Override
    protected void initColumns() {
        setTableName("t_product_doc_stock");
        // _id is also the first name in the column list, so the key is one of the listed columns.
        setPrimaryKey("_id");

        try {
            // Column names go in one comma-separated string under IXSALIA_FIELD_NAMES, so a new
            // column needs its name here. A JSONException is only printed, which leaves the list
            // unset.
            jsonParams.put("IXSALIA_FIELD_NAMES","_id," +
                    "nShopID," +

                    "nBatchID," +
                    "nStockMode," +
                    "fQuantity," +

                    "nProductDocID," +
                    "nExtendType," +
                    "nUserID," +
                    "nDateTime,"+
                    "nOperationTime,"+
                    "nIsActive,"+
                    "nStatus,"+
                    "nUpdateFlag,"+
                    "nIsUpdated,"+

                    "sSpareField1," +
                    "sSpareField2," +
                    "sSpareField3," +
                    "sSpareField4," +
                    "sSpareField5," +

                    "nSpareField1," +
                    "nSpareField2," +
                    "nSpareField3," +
                    "nSpareField4," +
                    "nSpareField5," +

                    "fSpareField1," +
                    "fSpareField2," +
                    "fSpareField3," +
                    "fSpareField4," +
                    "fSpareField5," );
        } catch (JSONException e) {
            // After the trace is printed, the method returns normally, so the object is still
            // built without its column list.
            e.printStackTrace();
        }
    }
}
