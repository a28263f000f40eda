/*
 * Opens ProductNumberDialog on a bare activity with a limit of 3, and records through its listener
 * what the dialog hands on. Over the limit it must refuse and stay open; at the limit it must hand
 * the quantity on and close.
 */
package com.ixsalia.main.module.productpool;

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
 * A product's quantity (nothing in the first commit opens this dialog): it opens at 1; a quantity over the
 * limit is refused, one within it (the limit included) is handed on.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductNumberDialogTest {

    /**
     * Stays null until onConfirm runs, so a null after the first click shows that nothing was
     * handed on.
     */
    private String confirmed;

    @Test
    public void aQuantityUpToTheLimitIsHandedOn() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ProductNumberDialog dialog = new ProductNumberDialog(screen);
        dialog.setListener(new ProductNumberDialog.NumberDialogListener() {
            @Override
            public void onConfirm(String content) {
                confirmed = content;
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.showWithLimit(3);
        EditText number = dialog.findViewById(R.id.number);
        assertEquals("1", number.getText().toString());

        // 4 is over the limit of 3: it is refused with a toast, and the dialog stays open.
        number.setText("4");
        dialog.findViewById(R.id.sure).performClick();
        assertNull(confirmed);
        assertEquals(screen.getString(R.string.deduction_quantity_exceeds), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // 3 equals the limit, so the limit itself is accepted and the dialog closes.
        number.setText("3");
        dialog.findViewById(R.id.sure).performClick();
        assertEquals("3", confirmed);
        assertFalse(dialog.isShowing());
    }
}
