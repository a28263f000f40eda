/*
 * Reads the setting text stored for the current shop and overrides the display density so that
 * layouts scale to the screen's shorter side.
 */
package com.ixsalia.mobileopentable;

import android.content.Context;
import android.util.DisplayMetrics;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.schema.ShopInfoDb;
import com.ixsalia.db.shop.PreferenceManager2;

public class LayoutUtils {

    public static String loadSettingText() {
        PreferenceManager2 sp = new PreferenceManager2(RootApplication.getInstance2());
        ShopInfoDb sptotable = null;
        try {
            sptotable = new ShopInfoDb(RootApplication.getInstance2());

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The shop id comes from the preference store, and both stores are closed after this
        // single read.
        String text = sptotable.getSettingText(sp.getShopId());
        sptotable.close();
        sp.close();
        return text;
    }

    public static void applyScreenDensity(Context ctx) {
        // Scale density so that the shorter screen side spans 360 dp
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        int smallerSide = (width < height ? width : height);
        final int BASE_WIDTH = 360;
        // For example, a 1080x1920 screen gives 1080 / 360 = 3.0, so 1 dp becomes 3 px.
        float scale = (float) smallerSide / BASE_WIDTH;
        metrics.density = scale;
        // Giving scaledDensity the same value makes sp text follow the same scale, dropping any
        // user font scaling.
        metrics.scaledDensity = scale;
    }
}
