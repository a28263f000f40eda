/*
 * Checks that unticking a product type on the type-discount screen records that type as excluded
 * from discount. Shop 5 is seeded with a role preference and one active type row in T_STRING. The
 * screen is opened from the settings hub's discount row, and the excluded ids are read back
 * through ProductTypeDao.
 */
package com.ixsalia.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.ixsalia.db.bpartnercharge.ProductTypeDao;
import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.pos.industry.setting.MainSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** Discount by product type (the cashier page's discount row for the shop owner): a type switched off takes no discount. */
@RunWith(RobolectricTestRunner.class)
public class ProductTypeDiscountTest {

    @Test
    public void aTypeSwitchedOffTakesNoDiscount() {
        // The shop id and role are written before any screen is built, so the hub and the discount
        // screen see them when they are set up.
        PreferenceManager2 prefs = new PreferenceManager2(RuntimeEnvironment.getApplication());
        prefs.setShopId("5");
        prefs.setUserRole("150001");
        // nFieldType 1 with sIsActive 'Y' is the kind of row the screen lists. It is the only one
        // seeded, so it becomes the list's first child.
        ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().execSQL(
                "insert into T_STRING (_id, nShopID, nFieldType, sFieldName, sIsActive) values (7001, 5, 1, 'Drinks', 'Y')");

        MainSetting hub = Robolectric.buildActivity(MainSetting.class).setup().get();
        hub.findViewById(R.id.discount_setting).performClick();
        Intent opened = shadowOf(hub).getNextStartedActivity();
        ProductTypeDiscount screen = Robolectric.buildActivity(ProductTypeDiscount.class, opened).setup().get();
        CheckBox drinks = (CheckBox) ((LinearLayout) screen.findViewById(R.id.product_type_discount_list)).getChildAt(0);
        assertEquals("Drinks", drinks.getText().toString());
        // The type starts ticked, which means it takes discount.
        assertTrue(drinks.isChecked());

        // One click unticks it. The ids are read back right away with no looper idling, so the
        // test expects the write to be finished when performClick returns.
        drinks.performClick();
        // The dao returns the ids as Long values, so the expected list holds 7001L rather than an
        // int.
        assertEquals(Collections.singletonList(7001L), new ProductTypeDao(screen).loadNotDiscountProductIds());
    }
}
