/*
 * Drives the settlement's paid-amount dialog on a bare Activity, with a callback that records what
 * onPay receives. The first save, with a paid amount over the receivable, must be refused, reset
 * the field and leave the dialog open. The second save, with a lower amount and its relief, must
 * hand both on and close the dialog.
 */
package com.ixsalia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.ixsalia.diamond.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The settlement's paid amount (nothing in the first commit opens this dialog): a paid amount over the
 * receivable is refused and reset to the receivable; a lower one hands on the paid amount and its relief.
 */
@RunWith(RobolectricTestRunner.class)
public class ActualAmountDialogTest {

    /**
     * Stays null until onPay runs, so null after the first save shows the refused amount never
     * reached the callback; holds paid first, then relief.
     */
    private double[] paidAndRelief;

    @Test
    public void aPaidAmountUnderTheReceivableGoesOnWithItsRelief() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ActualAmountDialog dialog = new ActualAmountDialog(screen, null, false);
        dialog.setCallback(new ActualAmountDialog.SettlementCallback() {
            @Override
            public void onDiscount(double discount) {
            }

            @Override
            public void onPay(double reduceAmount, double paid) {
                paidAndRelief = new double[]{paid, reduceAmount};
            }

            @Override
            public boolean validateInput(double discount, EditText receivableEdit) {
                // Returning true lets every entry pass the callback's own check, so only the
                // dialog's comparison with the receivable decides.
                return true;
            }
        });
        // The check further on, that a refused entry resets the paid field to 100, relies on the
        // amounts set up here.
        dialog.initDialog(false, 0, 0, 100, 100, 0);
        EditText paid = dialog.findViewById(R.id.et_receivable);
        EditText relief = dialog.findViewById(R.id.et_relief_amount);

        paid.setText("120");
        relief.setText("0");
        dialog.findViewById(R.id.btn_save).performClick();
        assertNull(paidAndRelief);
        assertEquals(screen.getString(R.string.pos_settlement_actual_paid_can_not_be_greater_tan_receivable),
                ShadowToast.getTextOfLatestToast());
        // Commas are stripped before parsing, so a grouped number still parses; 120 was over the
        // receivable and reads 100 again.
        assertEquals(100.0, Double.parseDouble(paid.getText().toString().replace(",", "")), 0.001);
        assertTrue(dialog.isShowing());

        // 85 paid plus 15 relief makes 100; onPay receives reduceAmount 15 and paid 85, stored as
        // {85, 15}.
        paid.setText("85");
        relief.setText("15");
        dialog.findViewById(R.id.btn_save).performClick();
        assertEquals(85.0, paidAndRelief[0], 0.001);
        assertEquals(15.0, paidAndRelief[1], 0.001);
        assertFalse(dialog.isShowing());
    }
}
