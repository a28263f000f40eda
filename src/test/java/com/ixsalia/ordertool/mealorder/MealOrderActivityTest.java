/*
 * Builds the meal order screen and works its switch and its iPhone row. Both settings are set off
 * before the screen is built, so the switch starts unchecked, and one click must turn on meal
 * order, self order and order receive in the shared shop settings. The iPhone row's click is
 * captured as an intent, which is then used to build the guide screen; the guide loads its page
 * address from a string resource and closes from its title bar.
 */
package com.ixsalia.ordertool.mealorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.R;
import com.ixsalia.ordertool.IPhoneIntro;
import com.ixsalia.resource.BaseWebView;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Meal order: its screen opens on the self-ordering switch; switching it on stores meal, self order and order receive; its iPhone row opens the guide page. */
@RunWith(RobolectricTestRunner.class)
public class MealOrderActivityTest {

    @Test
    public void theSwitchTurnsSelfOrderingOn() {
        // The settings holder is the same object the screen reads and writes, so the flags checked
        // after the click are the ones the switch changed.
        AppConfiguration settings = AppConfiguration.ShopSettingsHolder();
        settings.setMealOrderEnabled(false);
        settings.setSelfOrderEnabled(false);
        MealOrderActivity screen = Robolectric.buildActivity(MealOrderActivity.class).setup().get();
        // The switch is the right-hand toggle inside the meal order row, found by searching that
        // row rather than the whole screen.
        IconFontToggleButton toggle = screen.findViewById(com.ixsalia.diamond.R.id.layout_meal_order).findViewById(R.id.item_layout_cb_right);
        assertFalse(toggle.isChecked());

        toggle.performClick();

        assertTrue(settings.isMealOrderEnabled());
        assertTrue(settings.isSelfOrderEnabled());
        assertTrue(settings.isOrderReceiveEnabled());
    }

    @Test
    public void theIphoneRowOpensItsGuidePage() {
        MealOrderActivity screen = Robolectric.buildActivity(MealOrderActivity.class).setup().get();
        screen.findViewById(com.ixsalia.diamond.R.id.layout_iphone_setting).performClick();
        // Under Robolectric the start is only recorded, so the intent is read back here and used
        // to build the guide by hand.
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(IPhoneIntro.class.getName(), opened.getComponent().getClassName());

        IPhoneIntro guide = Robolectric.buildActivity(IPhoneIntro.class, opened).setup().get();
        BaseWebView page = guide.findViewById(com.ixsalia.diamond.R.id.iphone_meal_order_intro);
        // The page's address is compared with the string resource, read through the shadow of the
        // web view the BaseWebView wraps.
        assertEquals(guide.getString(R.string.iphone_setting_address), shadowOf((android.webkit.WebView) page.getView()).getLastLoadedUrl());
        guide.findViewById(R.id.ui_titlebar_txt).performClick();
        assertTrue(guide.isFinishing());
    }
}
