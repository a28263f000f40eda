/*
 * Sets shop 5, switches product query off and inserts one product for that shop. The test then
 * toggles the query row and submits with the title's right text. The toggle alone stores nothing.
 * Submit stores the flag and finishes the screen, and the test polls the product's sSpareField2
 * column until it is filled.
 */
package com.ixsalia.pos.hold;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.ixsalia.db.LQKConfiguration;
import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.start.StartProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Cashier ordering settings: switching the product query on and submitting stores it and builds the products' number shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class CashRegisterOrderingSettingsActivityTest {

    @Test
    public void productQuerySwitchedOnIsStoredAndFillsTheShortcutKeys() throws Exception {
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("5");
        // Starts from off, so the click below switches it on.
        LQKConfiguration.getInstance().setProductQueryEnabled(false);
        // Product 9001 belongs to shop 5, the shop set above.
        StartProgram.insertProduct(ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection(), 9001, 5, "Latte", 1, 0, 18, 18, 0, null);

        CashRegisterOrderingSettingsActivity screen = Robolectric.buildActivity(CashRegisterOrderingSettingsActivity.class).setup().get();
        screen.findViewById(R.id.product_query_l).performClick();
        // The row click changes only the screen's state; the stored flag stays off until submit.
        assertFalse(LQKConfiguration.getInstance().isProductQueryEnabled());
        screen.findViewById(R.id.title_right_text).performClick();

        assertTrue(LQKConfiguration.getInstance().isProductQueryEnabled());
        assertTrue(screen.isFinishing());
        // Polled, since the shortcut column may be filled after the click returns.
        StartProgram.waitFor(() -> shortcut(9001) != null);
        // The poll stops on any non-null value, so this also rejects an empty string.
        assertFalse(shortcut(9001).isEmpty());
    }

    private static String shortcut(long id) {
        try (Cursor c = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection()
                .rawQuery("select sSpareField2 from T_PRODUCT where _id=?", new String[]{String.valueOf(id)})) {
            // Null when the product row is missing or the column is NULL, which keeps the poll
            // above waiting.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
