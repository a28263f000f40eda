/*
 * Checks ProductExt2Table writing product extra fields for the current shop. Values are staged
 * with putValue, then save or update writes them, and queries match only the shop set in
 * PreferenceManager2. A save also raises the data-changed flag in preferences.
 */
package com.ixsalia.db.schema;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixsalia.db.shop.PreferenceManager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Data layer: a product's extra fields are written to the bundled shop database and found by shop. */
@RunWith(RobolectricTestRunner.class)
public class ProductExt2TableTest {

    @Test
    public void savedRowIsFoundInItsShopOnlyAndUpdateStampsIt() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager2 prefs = new PreferenceManager2(context);
        prefs.setShopId("8");

        ProductExt2Table table = new ProductExt2Table(context);
        table.putValue("_id", "1001");
        table.putValue("nShopID", "8");
        table.putValue("sSpareField1", "spicy");
        // A key that is not a column does not make the save fail.
        table.putValue("notAColumn", "dropped");
        assertTrue(table.save());
        assertTrue(prefs.isDataChanged());

        assertTrue(table.queryById("1001"));
        assertFalse(table.queryById("1002"));
        // nSpareField2 has not been set yet, so 5 matches nothing.
        assertFalse(table.queryBySpareField2(5));

        // update locates the row by the staged _id and writes nSpareField2, after which the query
        // by 5 finds it.
        table.putValue("_id", "1001");
        table.putValue("nSpareField2", "5");
        assertTrue(table.update());
        assertTrue(table.queryBySpareField2(5));

        prefs.setShopId("9");
        // With shop 9 current, row 1001 of shop 8 is no longer found.
        assertFalse(table.queryById("1001"));

        // No row to update without its key.
        table.putValue("nSpareField2", "6");
        assertFalse(table.update());
        table.close();
    }
}
