/*
 * Drives the discount setting screen under Robolectric: it types a value into the entry field,
 * clicks the title bar's right-hand text to save, and checks the toast, whether the screen is
 * finishing, and the stored default discount. The stored discount still reads 100 after the
 * refused value.
 */
package com.ixsalia.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Default discount setting: a discount over 300 is refused and kept out; a valid one is saved and the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class DiscountSettingActivityTest {

    @Test
    public void theDefaultDiscountIsSavedWhenItFits() {
        DiscountSettingActivity screen = Robolectric.buildActivity(DiscountSettingActivity.class).setup().get();
        EditText discount = screen.findViewById(R.id.item_layout_et_right);

        // The first value is out of range, so the screen must stay open and the stored discount
        // must not change.
        discount.setText("350");
        screen.findViewById(R.id.title_right_text).performClick();
        assertEquals(screen.getString(R.string.default_discount_not_fit), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(100, AppConfiguration.getInstance().getDefaultDiscount(), 1e-9);

        // The same screen is used again after the refusal, so this also checks that a failed save
        // leaves the screen able to save.
        discount.setText("85");
        screen.findViewById(R.id.title_right_text).performClick();
        assertEquals(85, AppConfiguration.getInstance().getDefaultDiscount(), 1e-9);
        // Finishing is checked after the stored value, so the one click must both save and close
        // the screen.
        assertTrue(screen.isFinishing());
    }
}
