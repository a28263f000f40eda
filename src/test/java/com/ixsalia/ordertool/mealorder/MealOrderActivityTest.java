package com.ixsalia.ordertool.mealorder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.R;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Meal order (H9): its screen opens on the self-ordering switch; switching it on stores meal, self order and order receive. */
@RunWith(RobolectricTestRunner.class)
public class MealOrderActivityTest {

    @Test
    public void theSwitchTurnsSelfOrderingOn() {
        AppConfiguration settings = AppConfiguration.ShopSettingsHolder();
        settings.setMealOrderEnabled(false);
        settings.setSelfOrderEnabled(false);
        MealOrderActivity screen = Robolectric.buildActivity(MealOrderActivity.class).setup().get();
        IconFontToggleButton toggle = screen.findViewById(com.ixsalia.diamond.R.id.layout_meal_order).findViewById(R.id.item_layout_cb_right);
        assertFalse(toggle.isChecked());

        toggle.performClick();

        assertTrue(settings.isMealOrderEnabled());
        assertTrue(settings.isSelfOrderEnabled());
        assertTrue(settings.isOrderReceiveEnabled());
    }
}
