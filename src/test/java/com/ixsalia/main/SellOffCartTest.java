/*
 * Seeds one product for shop 87 plus its t_product_ext2 row, then opens the main screen. It taps
 * the more button and the sell-off entry in the menu dialog, and expects the cart to hold exactly
 * one line.
 */
package com.ixsalia.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;

import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.main.module.misc.MoreMenuDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Sell-off: the sell-off cart opens with the shop's products already sold off (its sell-off records). */
@RunWith(RobolectricTestRunner.class)
public class SellOffCartTest {

    @Test
    public void theSellOffCartListsTheShopsSoldOffProducts() {
        // The shop id is set before the screen is built, so rows with nShopID 87 are the ones that
        // belong to the current shop.
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("87");
        SQLiteDatabase db = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
        db.execSQL("insert into T_PRODUCT (_id,nShopID,sProductName,nProductType,nProductStatus,nFoodCategory,"
                + "fSalePrice,fDiscountSalePrice,nStockQty) values (?,?,?,?,?,?,?,?,?)",
                new Object[]{8701, 87, "Bun", 5, 600001, 0, 3, 3, 0});
        // The same _id 8701 ties this extension row to the product inserted above.
        db.execSQL("insert into t_product_ext2 (_id,nShopID,nSpareField2,fSpareField1) values (?,?,?,?)",
                new Object[]{8701, 87, 1, 0});
        PosActivity pos = Robolectric.buildActivity(PosActivity.class).setup().get();
        pos.findViewById(R.id.pos_main_more).performClick();
        // Idling the main looper lets the menu dialog show, so getLatestDialog returns it on the
        // next line.
        shadowOf(Looper.getMainLooper()).idle();
        ((MoreMenuDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.ll_pos_navigation_bar_sell_off).performClick();
        // Idles again so the sell-off click's posted work reaches the cart before the count is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        ListView cart = pos.findViewById(R.id.product_body_selected);
        // The adapter count includes header and footer views, so they are subtracted to count only
        // the cart lines.
        assertEquals(1, cart.getAdapter().getCount() - cart.getHeaderViewsCount() - cart.getFooterViewsCount());
    }
}
