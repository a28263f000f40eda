/*
 * Marks the shop as a partner in PreferenceManager2 before opening the bill number screen, fills
 * the terminal and document number fields and saves from the title bar. SerialNumberModel must
 * then return both values and the screen must close.
 */
package com.ixsalia.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.models.SerialNumberModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Bill numbers: a partner shop sets the terminal and next document number. */
@RunWith(RobolectricTestRunner.class)
public class SettingBillNumberTest {

    @Test
    public void savingKeepsTheTerminalAndTheNextDocumentNumber() {
        // The partner flag is written before the activity is built, so it is in place when the
        // screen is created.
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setPartner(true);
        SettingBillNumber screen = Robolectric.buildActivity(SettingBillNumber.class).setup().get();
        ((EditText) screen.findViewById(R.id.terminal_no)).setText("T2");
        ((EditText) screen.findViewById(R.id.document_no)).setText("25");
        screen.findViewById(R.id.title_right_text).performClick();

        assertEquals("T2", SerialNumberModel.getTerminalNo());
        // The saved next number 25 is expected back as is when getDocumentNo is called with false.
        assertEquals(25, SerialNumberModel.getDocumentNo(false));
        assertTrue(screen.isFinishing());
    }
}
