package com.ixsalia.db;

/** The shop's settings under the name the unit DAO uses (AppConfiguration). */
public final class ShopSettingsHolder {
    private ShopSettingsHolder() {
    }

    public static AppConfiguration getInstance() {
        return AppConfiguration.getInstance();
    }
}
