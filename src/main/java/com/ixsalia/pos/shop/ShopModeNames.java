package com.ixsalia.pos.shop;

import android.content.Context;

import com.ixsalia.db.R;

/** The names of the shop types the initial settings screen offers: 1 a single shop, 2 a chain. */
public class ShopModeNames {
    public static String getModeName(Context context, int mode) {
        return context.getString(mode == 1 ? R.string.shop_type_single : R.string.shop_type_serial);
    }
}
