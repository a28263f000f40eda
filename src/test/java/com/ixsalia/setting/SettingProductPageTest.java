package com.ixsalia.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.pos.industry.setting.MainSetting;
import com.ixsalia.product.ProductList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Product settings page (F1): the hub's product page opens the product list, which lists the shop's products. */
@RunWith(RobolectricTestRunner.class)
public class SettingProductPageTest {

    @Test
    public void theProductEntryListsTheShopsProducts() {
        PreferenceManager2 prefs = new PreferenceManager2(RuntimeEnvironment.getApplication());
        prefs.setShopId("5");
        prefs.setUserRole("150001");
        ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().execSQL(
                "insert into T_PRODUCT (_id,nShopID,sProductName,nProductType,nProductStatus,nFoodCategory,fSalePrice) values (?,?,?,?,?,?,?)",
                new Object[]{9001, 5, "Latte", 1, 600001, 0, 18});

        MainSetting hub = Robolectric.buildActivity(MainSetting.class).setup().get();
        ((LinearLayout) hub.findViewById(R.id.main_setting_menu)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        hub.findViewById(R.id.product).performClick();

        Intent opened = shadowOf(hub).getNextStartedActivity();
        assertEquals(ProductList.class.getName(), opened.getComponent().getClassName());
        ProductList list = Robolectric.buildActivity(ProductList.class, opened).setup().get();
        ListView rows = list.findViewById(R.id.product_list);
        assertEquals(1, rows.getCount());
        assertEquals("Latte    18.00", rows.getItemAtPosition(0).toString());
    }
}
