/*
 * Writes the same account for both payment channels into the shared preference file, opens the
 * merchant collection account screen from the payment settings page, and follows its pay type row
 * into the pay mode picker. The picker is built from the intent the account screen started, so it
 * reads the extras the account screen sent. Choosing accounting is then read back from the app
 * configuration.
 */
package com.ixsalia.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.preference.IxsaliaPreferenceManager;
import com.ixsalia.diamond.R;
import com.ixsalia.pos.PayTypeSelectSpecific;
import com.ixsalia.start.StartProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Merchant collection account: a bound account is shown and its pay mode, set to accounting, is stored for both channels. */
@RunWith(RobolectricTestRunner.class)
public class MerchantCollectionAccountTest {

    @Test
    public void theBoundAccountsPayModeIsStored() {
        // commit writes before it returns, so both accounts are stored before the screen is opened
        // and reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences(IxsaliaPreferenceManager.FILE, Context.MODE_PRIVATE).edit()
                .putString("alipayAccount", "m1").putString("wechatAccount", "m1").commit();
        MerchantCollectionAccountPaymentActivity account = StartProgram.openFromSettingsPage(R.string.pos_setting_page_payment,
                R.id.pos_merchant_collection_account_payment_l, MerchantCollectionAccountPaymentActivity.class);
        assertEquals(View.VISIBLE, account.findViewById(R.id.ll_bind_info).getVisibility());
        assertEquals(View.GONE, account.findViewById(R.id.rb_wechat_pay).getVisibility());
        assertEquals("m1", ((TextView) account.findViewById(R.id.tv_store_account)).getText().toString());

        account.findViewById(R.id.pay_type_setting).performClick();
        // The started intent is only recorded, not run, so the picker is built from it by hand
        // below.
        Intent next = shadowOf(account).getNextStartedActivity();
        assertEquals(PayTypeSelectSpecific.class.getName(), next.getComponent().getClassName());
        // With a false default, the check fails if the extra is missing.
        assertTrue(next.getBooleanExtra("isAllPay", false));
        PayTypeSelectSpecific mode = Robolectric.buildActivity(PayTypeSelectSpecific.class, next).setup().get();
        // Clicking the accounting mode writes the configuration at once; the test reads both pay
        // type codes with no further step.
        mode.findViewById(R.id.tv_pay_mode_accounting).performClick();
        assertEquals(7, AppConfiguration.getInstance().getDefaultPayType());
        assertEquals(2, AppConfiguration.getInstance().getDefaultAlipayType());
    }
}
