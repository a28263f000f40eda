package com.ixsalia.db.schema;

import android.content.Context;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * The orders waiting for their pay result (T_TEMP_PRODUCTDOC), written at the time of each
 * change: prepareValues() starts a change, setWhere/setWhereOrderNo pick the rows it updates.
 */
public class TimeRangeTableModel extends TableSchema {
    public TimeRangeTableModel(Context context) {
        super(context);
    }

    @Override
    protected void defineSchema() {
        setTableName("T_TEMP_PRODUCTDOC");
        setPrimaryKey("_id");
        try {
            fieldInfo.put("IXSALIA_FIELD_NAMES", "_id,sOrderNo,sOrder,nTransactionType,nPayType,fPayAmount,nStatus,nDateTime,"
                    + "nUserID,nShopID,nUpdateFlag,nIsUpdated,sPlatForm,sSpareField1,sSpareField2,sSpareField3,sSpareField4,"
                    + "sSpareField5,nSpareField1,nSpareField2,nSpareField3,nSpareField4,nSpareField5,fSpareField1,fSpareField2,"
                    + "fSpareField3,fSpareField4,fSpareField5");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Starts a change at the time given: values put for an earlier one are dropped, the row is to upload again. */
    public void prepareValues(long time) {
        clearValues();
        setStartTime(time);
        putValue("nIsUpdated", "0");
    }

    /** The next update() writes to the order's row of this shop. */
    public void setWhereOrderNo(String orderNo) {
        setUpdateWhere("sOrderNo=? and nShopID=?", new String[]{orderNo, getShopId()});
    }

    /** The next update() writes to the order's row of this shop whose status is one of the comma-separated statuses. */
    public void setWhere(String orderNo, String statuses) {
        ArrayList<String> args = new ArrayList<>();
        args.add(orderNo);
        args.add(getShopId());
        StringBuilder in = new StringBuilder();
        for (String status : statuses.split(",")) {
            in.append(in.length() == 0 ? "?" : ",?");
            args.add(status.trim());
        }
        setUpdateWhere("sOrderNo=? and nShopID=? and nStatus in (" + in + ")", args.toArray(new String[0]));
    }
}
