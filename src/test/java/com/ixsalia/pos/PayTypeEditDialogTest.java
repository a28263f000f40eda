/*
 * Covers adding pay types through the dialog on the all-payment-methods screen and storing a pay
 * type's selection. Two helpers check a name: one in the account table through AccountDao, one in
 * the screen's list adapter. The tests turn the pay type setting on, add "Voucher book" and expect
 * it stored and listed, refuse a name with a quote, store a blank name under the default name, and
 * store the selection of pay type 10019 under that value.
 */
package com.ixsalia.pos;

import static com.ixsalia.start.StartProgram.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.ixsalia.db.LQKConfiguration;
import com.ixsalia.db.bpartnercharge.AccountDao;
import com.ixsalia.db.entity.PayType;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.setting.AllPaymentActivity;
import com.ixsalia.start.StartProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Pay type setting: settings, payment page, all payment methods; a new pay type is added under its name. */
@RunWith(RobolectricTestRunner.class)
public class PayTypeEditDialogTest {

    /**
     * Returns true on the first account whose name equals the given name; the finally block closes
     * the DAO on every return.
     */
    private static boolean stored(String name) {
        AccountDao dao = new AccountDao(org.robolectric.RuntimeEnvironment.getApplication());
        try {
            for (PayType type : dao.getAccounts(false, false)) {
                if (name.equals(type.name)) {
                    return true;
                }
            }
            return false;
        } finally {
            dao.close();
        }
    }

    /**
     * Walks the adapter's items, each cast to PayType, comparing names; a list with no adapter set
     * would throw here, so callers wait for one first.
     */
    private static boolean listed(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((PayType) list.getAdapter().getItem(i)).name)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void anAddedPayTypeIsStoredAndListed() throws Exception {
        LQKConfiguration.getInstance().setPayTypeSettingEnabled(true);
        // Reaches the screen through the settings page: the payment page, then its
        // all-payment-methods row.
        AllPaymentActivity payments = StartProgram.openFromSettingsPage(R.string.pos_setting_page_payment, R.id.ll_all_payment_methods, AllPaymentActivity.class);
        ListView list = payments.findViewById(R.id.pay_other_listview);
        // The adapter is set after the screen starts, so the test waits for it before reading the
        // list.
        waitFor(() -> list.getAdapter() != null);
        assertTrue(!listed(list, "Voucher book"));

        payments.findViewById(R.id.add_pay_type).performClick();
        // The latest dialog is the one the add button just opened.
        PayTypeEditDialog dialog = (PayTypeEditDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText("Voucher book");
        dialog.findViewById(R.id.sure).performClick();

        // The account is stored when the click returns, but the list shows it only later, hence
        // the wait.
        assertTrue(stored("Voucher book"));
        waitFor(() -> listed(list, "Voucher book"));
    }

    @Test
    public void aNameWithAQuoteIsRefusedAndABlankNameTakesTheDefaultName() throws Exception {
        LQKConfiguration.getInstance().setPayTypeSettingEnabled(true);
        AllPaymentActivity payments = Robolectric.buildActivity(AllPaymentActivity.class).setup().get();
        payments.findViewById(R.id.add_pay_type).performClick();
        PayTypeEditDialog dialog = (PayTypeEditDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.name);

        // A name with an apostrophe is refused: nothing is stored and the dialog stays open for
        // another try.
        name.setText("Bob's card");
        dialog.findViewById(R.id.sure).performClick();
        assertTrue(!stored("Bob's card"));
        assertTrue(dialog.isShowing());

        // A name of only spaces counts as blank, so the pay type is stored under the default name
        // resource and the dialog closes.
        name.setText("  ");
        dialog.findViewById(R.id.sure).performClick();
        assertTrue(stored(payments.getString(com.ixsalia.db.R.string.pos_paytype_other_default)));
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void theSelectionOfPayType10019IsStoredUnderItsOwnAccount() {
        // Toggling and saving pay type 10019 must mark 10019 selected in the preferences, not its
        // id 19, while the neighbouring value 10018 stays unselected.
        PayType type = new PayType(19, "Foreign card", 10019, false);
        type.toggle();
        type.sava();
        PreferenceManager2 prefs = new PreferenceManager2(org.robolectric.RuntimeEnvironment.getApplication());
        assertTrue(prefs.isPayTypeSelected(10019));
        assertFalse(prefs.isPayTypeSelected(10018));
    }
}
