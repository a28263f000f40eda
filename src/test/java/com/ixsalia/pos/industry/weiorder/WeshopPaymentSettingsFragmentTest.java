package com.ixsalia.pos.industry.weiorder;

import static com.ixsalia.start.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.ixsalia.diamond.R;
import com.ixsalia.start.StartProgram;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import stubs.server.StandInServer;

/**
 * WeChat shop payment settings: the page shows the server's copy of the shop's settings, and its coupon row opens
 * the coupon list with the server's coupons.
 */
@RunWith(RobolectricTestRunner.class)
public class WeshopPaymentSettingsFragmentTest {

    /**
     * JUnit rule built by StartProgram for shop 91, whose key holds the settings seeded below.
     */
    @Rule
    public TestRule server = StartProgram.standInShop("91");

    @Test
    public void theServersSettingsShowAndTheCouponRowOpensTheirCoupons() throws Exception {
        // Server settings: WeChat pay on, arrival pay off, start price 15 and one coupon with
        // threshold 100.
        StandInServer.STORE.put("pos.shopSettings.91",
                "{\"wechatPay\":true,\"arrivalPay\":false,\"startPrice\":15,\"coupons\":[{\"threshold\":100,\"discount\":20}]}");
        // Opens the takeaway settings page, clicks its WeChat shop row, and returns the activity
        // that the click started.
        WeshopSettingsActivity settings = StartProgram.openFromSettingsPage(R.string.pos_setting_page_takeout,
                R.id.wei_order_manage_l, WeshopSettingsActivity.class);
        WeshopPaymentSettingsFragment page = null;
        // Scans every attached fragment and keeps the last one of the payment settings type.
        for (Fragment f : settings.getSupportFragmentManager().getFragments()) {
            if (f instanceof WeshopPaymentSettingsFragment) page = (WeshopPaymentSettingsFragment) f;
        }
        // Copied into a new local because the lambda below needs a variable that is effectively
        // final, and page is assigned in the loop.
        WeshopPaymentSettingsFragment shown = page;
        // the load task keeps the settings off the main thread and fills the page after, on it
        waitFor(() -> shown.settings != null && shown.view.wechatPayItem.toggleButton.getView().isChecked());
        // Arrival pay is false on the server, so its switch must stay off.
        assertFalse(shown.view.arrivalPayItem.toggleButton.getView().isChecked());
        // The start price of 15 shows as "15.0".
        assertEquals("15.0", shown.view.startPriceItem.editText.getView().getText().toString());
        shown.view.couponItem.getView().performClick();
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(WeshopCouponsActivity.class.getName(), opened.getComponent().getClassName());
        // The threshold is compared as a double with a 1e-9 tolerance.
        assertEquals(100, ((DiscountRule) ((ArrayList<?>) opened.getSerializableExtra("couponList")).get(0)).getThreshold(), 1e-9);
    }
}
