/*
 * Shows the initial fund dialog on a bare activity, replaces its starting amount of 0 with 12 and
 * submits; the amount must be kept in the shop preferences as "12.0" and the dialog must close.
 */
package com.ixsalia.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;

import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Initial fund: the amount entered in the dialog is stored as the till's imprest. */
@RunWith(RobolectricTestRunner.class)
public class InitialFundDialogTest {

    @Test
    public void theEnteredInitialFundIsStored() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The second argument is the amount the field starts with, shown as "0".
        InitialFundDialog dialog = new InitialFundDialog(activity, 0);
        dialog.show();

        EditText amount = dialog.findViewById(R.id.etPosImprestAmount);
        assertEquals("0", amount.getText().toString());
        amount.setText("12");
        dialog.findViewById(R.id.btnPosPaySubmit).performClick();

        // The entered "12" is stored as a decimal string, "12.0".
        assertEquals("12.0", new PreferenceManager2(activity).getImprestAmount());
        assertFalse(dialog.isShowing());
    }
}
