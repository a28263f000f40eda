package com.ixsalia.main.module.settlement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentManager;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.main.PosActivity;
import com.ixsalia.main.PosActivityRootViewModel;
import com.ixsalia.main.PosActivityWanYueSettlementDialog;
import com.ixsalia.pos.appinfo.AppIds;
import com.ixsalia.start.StartProgram;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The WanYue settlement (another version's settlement module; nothing in this version adds it): hosted on the main
 * screen in the cash settlement's place, settling a scanned product opens the WanYue pay code, which carries the cart's
 * goods and the amount in cents; the pay result ends the sale (the cart is emptied). Its amounts count the service
 * charge, which the product rows give only in the catering edition (edition 2).
 */
@RunWith(RobolectricTestRunner.class)
public class PosActivityWanYueSettlementFragmentTest {

    @Test
    public void settlingOpensTheWanYuePayCodeWithTheCartsGoods() throws Exception {
        settle("Tea", 12, 1200);
    }

    @Test
    public void aPriceOfOneThirteenGoesInThePayCodeAs113Cents() throws Exception {
        settle("Bun", 1.13, 113);
    }

    /** Settles product [name] at [price] (code 6901) in the catering edition; the pay code carries it at [cents]. */
    private void settle(String name, double price, int cents) throws Exception {
        String edition = AppIds.productType;
        AppIds.productType = "2";
        try {
            new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("61");
            AppConfiguration.getInstance().setProductCodeEnabled(true);
            StartProgram.insertProduct(ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection(), 8001, 61, name, 5, 0, price, price, 10, "6901");

            PosActivity pos = Robolectric.buildActivity(PosActivity.class).setup().get();
            Field shared = PosActivity.class.getDeclaredField("rootViewModel");
            shared.setAccessible(true);
            PosActivityRootViewModel rootVm = (PosActivityRootViewModel) shared.get(pos);
            FragmentManager fm = pos.getSupportFragmentManager();
            fm.beginTransaction().remove(fm.findFragmentByTag("settlement"))
                    .add(new PosActivityWanYueSettlementFragment(rootVm), "settlement").commitNow();

            StartProgram.type(pos, "6901\n\n");
            shadowOf(Looper.getMainLooper()).idle();

            PosActivityWanYueSettlementDialog pay = (PosActivityWanYueSettlementDialog) fm.findFragmentByTag("myPay");
            assertTrue(pay.isAdded());
            assertEquals("WAN_YUE", pay.getPayViewModel().getPayType().getValue());
            JSONObject code = new JSONObject(pay.getPayViewModel().getContent().getValue());
            assertEquals("61", code.getString("shopId"));
            assertEquals(cents, code.getInt("amount"));
            JSONArray goods = code.getJSONArray("goodList");
            assertEquals(1, goods.length());
            assertEquals(name, goods.getJSONObject(0).getString("name"));
            assertEquals(cents, goods.getJSONObject(0).getInt("price"));
            assertEquals(1, goods.getJSONObject(0).getInt("num"));

            pay.getPayViewModel().getPayCallBack().getValue().onPayResult("paid");
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(rootVm.selectedProductsVM.products.getList().isEmpty());
        } finally {
            AppIds.productType = edition;
        }
    }
}
