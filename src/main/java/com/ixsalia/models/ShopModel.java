/*
 * Builds the signed-in shop's id and name: the id comes from the app's preference manager, then
 * the name is looked up by that id in the shop info database.
 */
package com.ixsalia.models;

import android.content.Context;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.schema.ShopInfoDb;

/** The signed-in shop's id and name, as the QR export prints them. */
public class ShopModel {
    private final Context context;

    public ShopModel(Context context) {
        this.context = context;
    }

    public ShopInfo getShopInfo() {
        ShopInfo info = new ShopInfo();
        info._id = RootApplication.getIxsaliaPreferenceManager().getShopId();
        // The try-with-resources closes the shop info database once the name is read, even when
        // the lookup throws.
        try (ShopInfoDb db = new ShopInfoDb(context)) {
            info.shopName = db.getShopName(info._id);
        }
        return info;
    }

    public static class ShopInfo {
        public String _id;
        public String shopName;
    }
}
