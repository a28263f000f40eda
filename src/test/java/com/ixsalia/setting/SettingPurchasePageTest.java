package com.ixsalia.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.pos.industry.setting.MainSetting;
import com.ixsalia.purchase.PurchaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Purchase page: its purchase row opens the shop's purchase documents (not its sales). */
@RunWith(RobolectricTestRunner.class)
public class SettingPurchasePageTest {

    @Test
    public void thePurchasePageListsTheShopsPurchases() {
        Context context = RuntimeEnvironment.getApplication();
        new PreferenceManager2(context).setShopId("51");
        String insert = "insert into T_PRODUCTDOC (nShopID, nProductTransacType, nProductID, sProductName, nProductQty,"
                + " fPrice, fAmount, sOrderNo, nDateTime) values (51, ?, 3, 'Milk', 10, 2.5, 25, ?, 1700000000000)";
        ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().execSQL(insert, new Object[]{100002, "P0001"});
        ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().execSQL(insert, new Object[]{100001, "S0001"});
        MainSetting hub = Robolectric.buildActivity(MainSetting.class).setup().get();
        ((ViewGroup) hub.findViewById(R.id.main_setting_menu)).getChildAt(10).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        hub.findViewById(R.id.pos_purchase).performClick();
        Intent started = shadowOf(hub).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), started.getComponent().getClassName());

        PurchaseActivity screen = Robolectric.buildActivity(PurchaseActivity.class, started).setup().get();
        ListView list = screen.findViewById(R.id.purchase_list);
        assertEquals(1, list.getAdapter().getCount());
        String row = (String) list.getAdapter().getItem(0);
        assertTrue(row, row.startsWith("P0001") && row.endsWith("25.00"));
    }
}
