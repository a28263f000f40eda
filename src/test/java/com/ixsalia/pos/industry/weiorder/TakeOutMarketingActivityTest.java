package com.ixsalia.pos.industry.weiorder;

import static com.ixsalia.start.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.start.StartProgram;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubs.server.StandInServer;

/**
 * Takeout marketing settings: the saved start price shows, a discount over 100% is refused before anything is sent,
 * the coupon row opens the coupon list with the saved coupons, and a valid discount saved reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
public class TakeOutMarketingActivityTest {

    /**
     * JUnit rule built by StartProgram for shop 93; the saved settings are read back later from
     * the store under the key for that shop.
     */
    @Rule
    public TestRule server = StartProgram.standInShop("93");

    @Test
    public void showsTheSavedValuesRefusesADiscountOver100OpensTheCouponsAndSaves() throws Exception {
        // These stored values are what the screen reads when it is set up; the single coupon is
        // what the coupon row later passes on.
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setPaymentSettingsJson(
                "{\"startPrice\":20,\"orderDiscount\":90,\"coupons\":[{\"threshold\":50,\"discount\":5}]}");

        TakeOutMarketingActivity screen = Robolectric.buildActivity(TakeOutMarketingActivity.class).setup().get();
        // The integer 20 in the JSON shows as "20.0", so the field displays the value as a decimal
        // number.
        assertEquals("20.0", ((EditText) screen.findViewById(R.id.layout_start_price).findViewById(R.id.et_input)).getText().toString());
        assertEquals("90.0", ((EditText) screen.findViewById(R.id.layout_order_discount).findViewById(R.id.et_input)).getText().toString());

        ((EditText) screen.findViewById(R.id.layout_wechat_discount).findViewById(R.id.et_input)).setText("120");
        // title_right acts as the save button; 120 is above the 100 limit, so this save is
        // refused.
        screen.findViewById(R.id.title_right).performClick();
        assertEquals(screen.getString(R.string.takeout_marketing_invalid_discount), ShadowToast.getTextOfLatestToast());
        // The refused save leaves the screen open, so nothing has been sent.
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.layout_coupon).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(WeshopCouponsActivity.class.getName(), opened.getComponent().getClassName());
        // One coupon in the stored JSON becomes a one-element list under the "couponList" extra.
        assertEquals(1, ((ArrayList<?>) opened.getSerializableExtra("couponList")).size());

        ((EditText) screen.findViewById(R.id.layout_wechat_discount).findViewById(R.id.et_input)).setText("80");
        screen.findViewById(R.id.title_right).performClick();
        // A valid discount of 80 lets the save go through; the screen finishes only after the
        // save, so the test polls.
        waitFor(screen::isFinishing);
        // The server copy must now carry the new WeChat discount of 80.
        assertTrue(StandInServer.STORE.get("pos.shopSettings.93").toString().contains("\"wechatDiscount\":80"));
    }

    @Test
    public void aLonePointIsRefusedWithATipInsteadOfEndingTheScreen() throws Exception {
        // No coupons are stored here; only the start price and order discount are set.
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setPaymentSettingsJson("{\"startPrice\":20,\"orderDiscount\":90}");
        TakeOutMarketingActivity screen = Robolectric.buildActivity(TakeOutMarketingActivity.class).setup().get();
        EditText startPrice = screen.findViewById(R.id.layout_start_price).findViewById(R.id.et_input);
        EditText wechatDiscount = screen.findViewById(R.id.layout_wechat_discount).findViewById(R.id.et_input);

        // A lone "." is not a number, so the start price is treated as missing and gets the
        // null-start-price tip instead of a crash.
        startPrice.setText(".");
        wechatDiscount.setText("80");
        screen.findViewById(R.id.title_right).performClick();
        assertEquals(screen.getString(R.string.takeout_marketing_null_start_price), ShadowToast.getTextOfLatestToast());

        startPrice.setText("20");
        // With the start price valid again, a lone "." in the discount fails the discount check.
        wechatDiscount.setText(".");
        screen.findViewById(R.id.title_right).performClick();
        assertEquals(screen.getString(R.string.takeout_marketing_invalid_discount), ShadowToast.getTextOfLatestToast());
        // Neither bad input may end the screen.
        assertFalse(screen.isFinishing());
    }
}
