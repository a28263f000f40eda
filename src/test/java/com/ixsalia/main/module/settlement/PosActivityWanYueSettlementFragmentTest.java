package com.ixsalia.main.module.settlement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;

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
        String edition = AppIds.productType;
        AppIds.productType = "2";
        try {
            settle();
        } finally {
            AppIds.productType = edition;
        }
    }

    @Test
    public void aPriceOfOneThirteenGoesInThePayCodeAs113Cents() throws Exception {
        String edition = AppIds.productType;
        AppIds.productType = "2";
        try {
            new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("61");
            AppConfiguration.getInstance().setProductCodeEnabled(true);
            StartProgram.insertProduct(ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection(), 8003, 61, "Bun", 5, 0, 1.13, 1.13, 10, "6903");
            PosActivity pos = Robolectric.buildActivity(PosActivity.class).setup().get();
            Field shared = PosActivity.class.getDeclaredField("rootViewModel");
            shared.setAccessible(true);
            FragmentManager fm = pos.getSupportFragmentManager();
            fm.beginTransaction().remove(fm.findFragmentByTag("settlement"))
                    .add(new PosActivityWanYueSettlementFragment((PosActivityRootViewModel) shared.get(pos)), "settlement").commitNow();

            StartProgram.type(pos, "6903\n\n");
            shadowOf(Looper.getMainLooper()).idle();

            PosActivityWanYueSettlementDialog pay = (PosActivityWanYueSettlementDialog) fm.findFragmentByTag("myPay");
            JSONObject code = new JSONObject(pay.getPayViewModel().getContent().getValue());
            assertEquals(113, code.getInt("amount"));
            assertEquals(113, code.getJSONArray("goodList").getJSONObject(0).getInt("price"));
        } finally {
            AppIds.productType = edition;
        }
    }

    private void settle() throws Exception {
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("61");
        AppConfiguration.getInstance().setProductCodeEnabled(true);
        SQLiteDatabase db = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
        StartProgram.insertProduct(db, 8001, 61, "Tea", 5, 0, 12, 12, 10, "6901");

        PosActivity pos = Robolectric.buildActivity(PosActivity.class).setup().get();
        Field shared = PosActivity.class.getDeclaredField("rootViewModel");
        shared.setAccessible(true);
        PosActivityRootViewModel rootVm = (PosActivityRootViewModel) shared.get(pos);
        FragmentManager fm = pos.getSupportFragmentManager();
        fm.beginTransaction().remove(fm.findFragmentByTag("settlement"))
                .add(new PosActivityWanYueSettlementFragment(rootVm), "settlement").commitNow();

        for (int key : new int[]{KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1,
                KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_ENTER}) {
            pos.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            pos.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        shadowOf(Looper.getMainLooper()).idle();

        PosActivityWanYueSettlementDialog pay = (PosActivityWanYueSettlementDialog) fm.findFragmentByTag("myPay");
        assertTrue(pay.isAdded());
        assertEquals("WAN_YUE", pay.getPayViewModel().getPayType().getValue());
        JSONObject code = new JSONObject(pay.getPayViewModel().getContent().getValue());
        assertEquals("61", code.getString("shopId"));
        assertEquals(1200, code.getInt("amount"));
        JSONArray goods = code.getJSONArray("goodList");
        assertEquals(1, goods.length());
        assertEquals("Tea", goods.getJSONObject(0).getString("name"));
        assertEquals(1200, goods.getJSONObject(0).getInt("price"));
        assertEquals(1, goods.getJSONObject(0).getInt("num"));

        pay.getPayViewModel().getPayCallBack().getValue().onPayResult("paid");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rootVm.selectedProductsVM.products.getList().isEmpty());
    }
}
