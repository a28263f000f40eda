/*
 * Exposes two pricing settings as static reads: the shop's discount rate from the shop settings,
 * and an Android boolean resource that switches discount conversion on.
 */
package com.ixsalia.db.calc;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.DbApplication;
import com.ixsalia.db.R;

public class DiscountConfig {

    public static double getDiscountRate() {
        return AppConfiguration.ShopSettingsHolder().getDiscountRate();
    }

    public static boolean isDiscountConversionEnabled() {
        return DbApplication.Companion.getContext().getResources().getBoolean(R.bool.is_DiscountConvertion);
    }
}
