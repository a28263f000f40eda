/*
 * Defines the t_product_ext2 table: rows of spare text, integer and decimal fields, keyed by _id,
 * scoped by nShopID, with sync turned off. save and update hand the write to TableSchema. Only
 * when the base reports success do they raise a data-changed flag through PreferenceManager2.
 * update first stamps nOperationTime with the current epoch milliseconds. The two query methods
 * check for a matching row in the current shop through existsWhere.
 */
package com.ixsalia.db.schema;

import android.content.Context;

import com.ixsalia.db.shop.PreferenceManager2;

import org.json.JSONException;

public class ProductExt2Table extends TableSchema {
    public ProductExt2Table (Context context) {
        super(context);
    }

    @Override
    public boolean save() {
        boolean result = super.save();
        // A failed write leaves the flag untouched, so it is raised only for rows that were
        // actually stored.
        if (result) {
            notifyDataChanged();
        }

        return result;
    }

    @Override
    public boolean update() {
        // The stamp is put before super.update, so the new time goes into the same write. It is
        // stored as a decimal string.
        this.put("nOperationTime", System.currentTimeMillis() + "");
        boolean result = super.update();
        if (result) {
            notifyDataChanged();
        }

        return result;
    }

    // Flags the stored data as changed after a successful write
    public void notifyDataChanged() {
        // A new manager is opened on each call and closed right after the flag is set, so no
        // handle is held between writes.
        PreferenceManager2 manager = new PreferenceManager2(context);
        manager.setDataChanged(true);
        manager.close();
    }

    @Override
    protected void initColumns() {
        // This only sets the base value; isSyncEnabled below returns false whatever is stored.
        setSyncEnabled(false);
        setTableName("t_product_ext2");
        setPrimaryKey("_id");
        try {
            jsonParams.put("IXSALIA_FIELD_NAMES","_id," +
                    "sSpareField1," +
                    "sSpareField2," +
                    "sSpareField3," +
                    "sSpareField4," +
                    "sSpareField5," +
                    "sSpareField6," +
                    "sSpareField7," +
                    "sSpareField8," +
                    "sSpareField9," +
                    "sSpareField10," +

                    "nSpareField1," +
                    "nSpareField2," +
                    "nSpareField3," +
                    "nSpareField4," +
                    "nSpareField5," +
                    "nSpareField6," +
                    "nSpareField7," +
                    "nSpareField8," +
                    "nSpareField9," +
                    "nSpareField10," +

                    "fSpareField1," +
                    "fSpareField2," +
                    "fSpareField3," +
                    "fSpareField4," +
                    "fSpareField5," +

                    "nUpdateFlag," +
                    "nDateTime," +
                    "nOperationTime," +
                    "nUserID," +
                    "nShopID," +
                    "nIsUpdated," +
                    "sPlatform" );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean queryById (String productId) {
        // Parameters bind in order: getShopId() fills the first ? for nShopID, and productId fills
        // the second for _id.
        return super.existsWhere(" nShopID=? and _id=? ", new String[]{getShopId(), productId});
    }

    public boolean queryBySpareField2(int productId) {
        // The int is turned into a string for binding, so 42 becomes "42". Despite its name, it is
        // matched against nSpareField2, not _id.
        return super.existsWhere(" nShopID=? and nSpareField2=? ", new String[]{getShopId(), productId + ""});
    }

    /**
     * A constant false, so any check through this method sees sync off for this table.
     */
    protected boolean isSyncEnabled() {
        return false;
    }
}
