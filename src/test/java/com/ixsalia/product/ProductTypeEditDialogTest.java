/*
 * Exercises the product-type dialog in a signed-in shop by adding a type, renaming one, and
 * reopening the same dialog for different codes. The add and rename tests point the app at
 * StandInServer, and the add test searches its STORE for the synced type. Both stop the server in
 * finally, so a failed check does not leave it running for later tests. Saving completes
 * asynchronously. The add test waits for the onCreated callback to fill createdId, the rename test
 * waits for a toast, and then each reads T_STRING directly to see what was stored.
 */
package com.ixsalia.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import com.ixsalia.db.bpartnercharge.ProductTypeDao;
import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.infrastructure.R;
import com.ixsalia.start.StartProgram;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

/** Job F: a product type added in the type dialog is stored in the shop db and sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class ProductTypeEditDialogTest {

    /**
     * Set only from onCreated, and only when it reports success. waitFor polls it, and it also
     * supplies the _id used to look up the stored row.
     */
    private String createdId;

    @Test
    public void anAddedTypeIsInTheShopDbAndReachesTheServer() throws Exception {
        StartProgram.useStandInServer();
        try {
            StartProgram.signInShop("85");
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            ProductTypeEditDialog dialog = new ProductTypeEditDialog(activity, null);
            dialog.setCallback(new ProductTypeEditDialog.TypeSaveListener() {
                public void onDeleted(boolean success, String typeId, String typeName) { }

                public void onCreated(boolean success, String typeId, String typeName, boolean enableStock) {
                    if (success) createdId = typeId;
                }

                public void onUpdated(boolean success, String typeId, String typeName, boolean enableStock, int hotSale, boolean upper) { }
            });
            // The first three arguments are null, so the dialog opens for a new type. Compare the
            // rename test, which passes the existing id and name and gets an update.
            dialog.showEditor(null, null, null, false, null, true, true, true);

            ((EditText) dialog.findViewById(R.id.name)).setText("Drinks");
            dialog.findViewById(R.id.sure).performClick();
            StartProgram.waitFor(() -> createdId != null);

            assertFalse(dialog.isShowing());
            // The toast is compared with the app's string resource, so the test does not depend on
            // the wording.
            assertEquals(activity.getString(R.string.pos_product_created), ShadowToast.getTextOfLatestToast());
            try (Cursor c = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().rawQuery(
                    "select sFieldName, nFieldType, nShopID, sIsActive from T_STRING where _id=?", new String[]{createdId})) {
                assertTrue(c.moveToFirst());
                assertEquals("Drinks", c.getString(0));
                // Type 1 is the product-type marker that the other tests' seed rows also use, 85
                // is the signed-in shop, and 'Y' marks the type active.
                assertEquals(1, c.getInt(1));
                assertEquals(85, c.getInt(2));
                assertEquals("Y", c.getString(3));
            }
            // STORE keys for a shop begin with sync/85/, so this matches any sync record for shop
            // 85 whose value mentions the new name.
            assertTrue(StandInServer.STORE.entrySet().stream().anyMatch(e -> e.getKey().startsWith("sync/85/")
                    && e.getValue().toString().contains("Drinks")));
        } finally {
            StandInServer.stop();
        }
    }

    @Test
    public void aRenamedTypeIsSaved() throws Exception {
        StartProgram.useStandInServer();
        try {
            StartProgram.signInShop("85");
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            ProductTypeDao dao = new ProductTypeDao(activity);
            // The seed row must be inserted for the rest of the test to mean anything.
            // getLastValue("_id") then gives the id the dialog is reopened with, read before the
            // dao is closed.
            assertTrue(dao.insertType("Drinks", null, "0", null, "0", ""));
            String typeId = dao.getLastValue("_id");
            dao.close();

            ProductTypeEditDialog dialog = new ProductTypeEditDialog(activity, null);
            dialog.showEditor(typeId, "Drinks", null, false, null, true, true, true);
            ((EditText) dialog.findViewById(R.id.name)).setText("Hot drinks");
            // Clears earlier toasts, so the wait below can only end on the toast raised by this
            // save.
            ShadowToast.reset();
            dialog.findViewById(R.id.sure).performClick();
            StartProgram.waitFor(() -> ShadowToast.getLatestToast() != null);

            assertEquals(activity.getString(R.string.pos_product_updated), ShadowToast.getTextOfLatestToast());
            try (Cursor c = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().rawQuery(
                    "select sFieldName from T_STRING where _id=?", new String[]{typeId})) {
                assertTrue(c.moveToFirst());
                assertEquals("Hot drinks", c.getString(0));
            }
        } finally {
            StandInServer.stop();
        }
    }

    /** One dialog opens a type of code 1, then a code-92 type, then code 1 and the code-92 menu editor: the upper row shows each time. */
    @Test
    public void theDialogOpensACode92TypeAfterATypeOfAnotherCode() {
        StartProgram.signInShop("85");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProductTypeEditDialog dialog = new ProductTypeEditDialog(activity, null);
        dialog.showEditor(null, null, null, false, "1", true, true, true);
        // Cancelling between shows reuses one dialog instance. What the code-1 show leaves behind
        // must not hide the upper row when the code-92 show follows.
        dialog.cancel();

        dialog.showEditor(null, null, null, false, "92", true, true, true);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.upper_l).getVisibility());
        // A new code-92 type opens with upper ticked, while the attribute editor for code 92
        // further down opens with it unticked.
        assertTrue(((IconFontToggleButton) dialog.findViewById(R.id.cb_upper)).isChecked());
        dialog.cancel();

        dialog.showEditor(null, null, null, false, "1", true, true, true);
        dialog.cancel();
        dialog.showEditorForAttribute(null, null, null, false, "92", 0, null, true, true, true);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.upper_l).getVisibility());
        assertFalse(((IconFontToggleButton) dialog.findViewById(R.id.cb_upper)).isChecked());
    }
}
