package com.ixsalia.db;

import com.ixsalia.db.shop.PreferenceManager2;

/** The signed-in shop's values and the product sort setting, for code that has no context at hand. */
public class PreferenceManager {
    private static final PreferenceManager INSTANCE = new PreferenceManager();

    public static PreferenceManager getInstance() {
        return INSTANCE;
    }

    public String getShopId() {
        return new PreferenceManager2(ConfigStore.appContext()).getShopId();
    }

    public int getProductSortType() {
        return AppConfiguration.getInstance().getProductSortType();
    }
}
