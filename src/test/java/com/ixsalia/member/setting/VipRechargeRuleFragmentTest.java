/*
 * Opens the recharge page of VipSettingsActivity for shop 68 and checks that its gift model row
 * shows the balance option. It then turns on online payment as the default for member recharges,
 * saves, and checks that the database helper keeps the setting.
 */
package com.ixsalia.member.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.ui.container.LayoutLeftTextRightTextWithDialog;
import com.ixsalia.vip.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Member settings: the recharge rules page shows the gift model; member recharges set to online payment by default is saved. */
@RunWith(RobolectricTestRunner.class)
public class VipRechargeRuleFragmentTest {

    @Test
    public void rechargesDefaultToOnlinePaymentOnceSaved() {
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("68");
        // The setting starts off, so true after saving can only come from this page.
        assertFalse(RootApplication.getDbHelper().isMemberRechargeDefaultOnlinePayment());

        VipSettingsActivity settings = Robolectric.buildActivity(VipSettingsActivity.class).setup().get();
        settings.findViewById(R.id.vip_settings_recharge).performClick();
        // Idling the main looper lets the page switch finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(settings.getString(R.string.recharge_gift_model_balance),
                settings.<LayoutLeftTextRightTextWithDialog>findViewById(R.id.layout_gift_model).getRightText().getText().toString());

        // One click on the row turns the default on; the title bar's right text then saves it.
        settings.findViewById(R.id.ll_member_recharge_default_payment).performClick();
        settings.findViewById(com.ixsalia.db.R.id.title_right_text).performClick();
        assertTrue(RootApplication.getDbHelper().isMemberRechargeDefaultOnlinePayment());
    }
}
