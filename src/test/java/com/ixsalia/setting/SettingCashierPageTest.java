/*
 * Builds the settings hub with no extras, checks that the cashier fragment is attached with its
 * class name as its tag, then clicks the product code row twice. Each click flips the product code
 * flag in AppConfiguration, and the first click, from off to on, also shows a dialog.
 */
package com.ixsalia.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.diamond.R;
import com.ixsalia.pos.industry.setting.MainSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Settings hub: settings open on the cashier page, whose rows switch their settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingCashierPageTest {

    @Test
    public void settingsOpenOnTheCashierPageAndItsRowsSwitch() {
        // The flag is forced off first, so the first click must turn it on whatever was stored
        // before.
        AppConfiguration.getInstance().setProductCodeEnabled(false);
        MainSetting hub = Robolectric.buildActivity(MainSetting.class).setup().get();
        assertNotNull(hub.getSupportFragmentManager().findFragmentByTag(SettingCashierFragment.class.getName()));

        hub.findViewById(R.id.product_code_l).performClick();
        assertTrue(AppConfiguration.getInstance().isProductCodeEnabled());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        hub.findViewById(R.id.product_code_l).performClick();
        assertFalse(AppConfiguration.getInstance().isProductCodeEnabled());
    }
}
