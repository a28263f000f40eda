/*
 * Runs CloudServiceFeeActivity for shop 51 against StandInServer. A single fee of 300 for one year
 * is put in the server's store and shown as a row. Paying opens a QrCodePayDialog, whose trade
 * appears in the store under a key starting with member.cloudTrade. Clicking paid while the trade
 * is unpaid shows a toast and keeps the dialog; once the trade's value is set to 1, the same click
 * closes it and a ConfirmDialog follows. The screen's replies arrive asynchronously, so each step
 * waits with waitFor.
 */
package com.ixsalia.cloudservicefee;

import static com.ixsalia.start.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalia.cloudservicefee.dialog.QrCodePayDialog;
import com.ixsalia.diamond.R;
import com.ixsalia.ui.dialog.ConfirmDialog;

import com.ixsalia.start.StartProgram;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

/** The fee rows show their price and period; renewing the cloud service creates a recharge that stays unpaid until it is paid. */
@RunWith(RobolectricTestRunner.class)
public class CloudServiceFeeActivityTest {

    /**
     * The rule from standInShop prepares shop 51 for the test.
     */
    @Rule
    public final TestRule shop = StartProgram.standInShop("51");

    @Test
    public void aRenewalStaysUnpaidUntilItIsPaid() throws Exception {
        // The fee list is read as JSON from this store key: amount 300, quantity 1 and unit year
        // become the row's price and "1 year".
        StandInServer.STORE.put("member.cloudServiceFees", "[{\"amount\":300,\"id\":7,\"quantity\":1,\"unit\":\"year\"}]");
        CloudServiceFeeActivity activity = Robolectric.buildActivity(CloudServiceFeeActivity.class).setup().get();
        RecyclerView fees = activity.findViewById(R.id.rvCloudServiceFee);
        waitFor(() -> fees.getAdapter().getItemCount() == 1);
        // waitForRows waits until the adapter's rows are laid out as children, so getChildAt(0)
        // exists.
        StartProgram.waitForRows(fees);
        assertEquals("\u00A5300", ((TextView) fees.getChildAt(0).findViewById(R.id.tvCloudServiceFee)).getText().toString());
        assertEquals("1 year", ((TextView) fees.getChildAt(0).findViewById(R.id.tvCloudServiceFeeUnit)).getText().toString());

        activity.findViewById(R.id.btn_pay).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof QrCodePayDialog);
        Dialog pay = ShadowDialog.getLatestDialog();
        // The pay click created the trade in the store; its full key is not known in advance, so
        // it is found by prefix.
        String trade = StandInServer.STORE.keySet().stream().filter(k -> k.startsWith("member.cloudTrade.")).findFirst().get();

        pay.findViewById(R.id.tvPaid).performClick();
        // While the trade is unpaid, this toast appears and the dialog stays open.
        waitFor(() -> "\u652F\u4ED8\u4E2D\uFF01".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(pay.isShowing());

        // Setting the trade's value to 1 makes the next paid check succeed.
        StandInServer.STORE.put(trade, 1);
        pay.findViewById(R.id.tvPaid).performClick();
        waitFor(() -> !pay.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
    }
}
