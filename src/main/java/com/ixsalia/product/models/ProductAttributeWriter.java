package com.ixsalia.product.models;

import android.content.Context;
import android.database.Cursor;

import androidx.core.util.Pair;

import com.ixsalia.db.schema.ProductExt1Table;

/**
 * Writes the attributes the product dialog sets on a product into its T_PRODUCT_EXT1 row: the
 * price type (sSpareField2) and the attribute group ids (sSpareField9), as ChargeRecordDb reads
 * them back, with the weighing flag (nSpareField2) and the platform verification flag
 * (nSpareField3). Runs inside the product dialog's transaction (same shared connection).
 */
public class ProductAttributeWriter extends ProductExt1Table {

    public ProductAttributeWriter(Context context) {
        super(context);
    }

    /** A new product's row. */
    public boolean addAttributes(String productId, int priceType, String weightFlag, String platformVerification,
                                 String groupIds) {
        clearValues();
        putValue("_id", productId);
        putValue("nShopID", getShopId());
        putValue("nUserID", getUserId());
        putValue("nExtendType", "1");
        putValue("nUpdateFlag", "1");
        putValue("nIsUpdated", "0");
        putValue("nOperationTime", String.valueOf(System.currentTimeMillis()));
        putValue("sPlatform", "android");
        putAttributes(priceType, weightFlag, platformVerification, groupIds);
        return insert();
    }

    /**
     * The edited product's row (added when it has none). first: written; second: whether any of
     * the attributes differ from the stored ones.
     */
    public Pair<Boolean, Boolean> updateAttributes(String productId, int priceType, String weightFlag,
                                                   String platformVerification, String groupIds) {
        String[] stored = null;
        Cursor c = getDatabase().rawQuery("select sSpareField2,nSpareField2,nSpareField3,sSpareField9 from T_PRODUCT_EXT1"
                + " where _id=? and nShopID=?", new String[]{productId, getShopId()});
        try {
            if (c.moveToFirst()) {
                stored = new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3)};
            }
        } finally {
            c.close();
        }
        if (stored == null) {
            boolean added = addAttributes(productId, priceType, weightFlag, platformVerification, groupIds);
            return Pair.create(added, added);
        }
        String[] wanted = {String.valueOf(priceType), flag(weightFlag), flag(platformVerification), text(groupIds)};
        boolean changed = false;
        for (int i = 0; i < wanted.length; i++) {
            String old = stored[i] == null ? "" : stored[i];
            if (i == 0 && !old.isEmpty()) {
                old = String.valueOf((int) Double.parseDouble(old));
            }
            if (!old.equals(wanted[i])) {
                changed = true;
            }
        }
        if (!changed) {
            return Pair.create(true, false);
        }
        clearValues();
        putAttributes(priceType, weightFlag, platformVerification, groupIds);
        putValue("nOperationTime", String.valueOf(System.currentTimeMillis()));
        putValue("nIsUpdated", "0");
        setUpdateWhere("_id=? and nShopID=?", new String[]{productId, getShopId()});
        return Pair.create(update(), true);
    }

    private void putAttributes(int priceType, String weightFlag, String platformVerification, String groupIds) {
        putValue("sSpareField2", String.valueOf(priceType));
        putValue("nSpareField2", flag(weightFlag));
        putValue("nSpareField3", flag(platformVerification));
        putValue("sSpareField9", text(groupIds));
    }

    private static String flag(String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value) ? "1" : "0";
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
