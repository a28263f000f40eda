/*
 * Builds a SelectDialog over pay types, binds it to a TextView row, and either picks an item by
 * clicking the list or dismisses the dialog with cancel. The row is expected to show
 * getTextOfTextView of the chosen item and hold its id as a Long tag. The callback and
 * getSelectedItem see the item itself.
 */
package com.ixsalia.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsalia.db.dialog.DialogItem;
import com.ixsalia.infrastructure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Settings: a default pay type is picked from a list and shown in its row. */
@RunWith(RobolectricTestRunner.class)
public class SelectDialogTest {

    /**
     * A DialogItem with two texts: getTextOfDialogItem is the plain name and getTextOfTextView
     * adds the prefix "Pay: ", which lets the assertions tell which text reached the bound row.
     */
    static class PayType implements DialogItem {
        final long id;
        final String name;

        PayType(long id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public long getIdOfItem() {
            return id;
        }

        @Override
        public CharSequence getTextOfDialogItem() {
            return name;
        }

        @Override
        public CharSequence getTextOfTextView() {
            return "Pay: " + name;
        }
    }

    @Test
    public void pickedItemIsShownInTheBoundFieldAndReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<PayType> picked = new ArrayList<>();
        SelectDialog<PayType> dialog = new SelectDialog<>(activity,
                Arrays.asList(new PayType(1, "Cash"), new PayType(2, "Card"), new PayType(3, "Voucher")),
                (d, position, item) -> picked.add(item));
        TextView row = new TextView(activity);
        // Binding to position 0 fills the row at once, before the dialog is shown.
        dialog.bindTo(row, 0);
        assertEquals("Pay: Cash", row.getText().toString());

        dialog.show();
        ListView list = dialog.findViewById(R.id.body);
        // Runs the main-looper work that show queued, before the list is clicked.
        ShadowLooper.idleMainLooper();
        // Position 1 is Card, with id 2; the row view comes from the adapter and the click is
        // fired on the ListView itself.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);

        assertEquals(2, picked.get(0).id);
        assertEquals("Pay: Card", row.getText().toString());
        assertEquals(2L, row.getTag());
        assertEquals("Card", dialog.getSelectedItem().name);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelClosesTheDialogAndKeepsTheChoice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<PayType> picked = new ArrayList<>();
        SelectDialog<PayType> dialog = new SelectDialog<>(activity,
                Arrays.asList(new PayType(1, "Cash"), new PayType(2, "Card")),
                (d, position, item) -> picked.add(item));
        TextView row = new TextView(activity);
        dialog.bindTo(row, 0);

        dialog.show();
        // Cancel closes the dialog without calling the callback, so the row keeps Cash from the
        // binding.
        dialog.findViewById(R.id.cancel).performClick();

        assertFalse(dialog.isShowing());
        assertTrue(picked.isEmpty());
        assertEquals("Pay: Cash", row.getText().toString());
    }
}
