/*
 * Signs in shop 140 as user 7 against StandInServer, enables product codes and inserts a product
 * with code 6914. That code is typed into the point-of-sale screen, followed by Enter, to put one
 * unit in the cart. The hold footer opens the dialog. Sure with an empty name is refused with a
 * toast and the dialog stays open. A padded table name is then accepted. The test reads the held
 * row back from T_ORDER and polls the server's store for a sync entry that carries it.
 */
package com.ixsalia.pos.hold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.diamond.R;
import com.ixsalia.main.PosActivity;
import com.ixsalia.start.StartProgram;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

/**
 * Holding an order: the cart's hold footer asks for a table name (an empty one is refused); the held order is
 * kept in the shop db's held orders under that table, the cart is emptied, and the sync queue sends the order to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class HoldTableDialogTest {

    @After
    public void stopServer() {
        // Runs after the test, pass or fail, so the server does not outlive it.
        StandInServer.stop();
    }

    @Test
    public void theHeldOrderIsKeptUnderItsTableAndSentToTheServer() throws Exception {
        StartProgram.useStandInServer();
        StartProgram.signInShop("140").setUserId("7");
        // With product codes enabled, the keys typed below add the product by its code 6914.
        AppConfiguration.getInstance().setProductCodeEnabled(true);
        SQLiteDatabase db = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
        StartProgram.insertProduct(db, 14001, 140, "Tea", 5, 0, 12, 12, 10, "6914");
        PosActivity pos = Robolectric.buildActivity(PosActivity.class).setup().get();
        // Each key is sent as a down and an up event: 6, 9, 1, 4, then Enter.
        for (int key : new int[]{KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_4,
                KeyEvent.KEYCODE_ENTER}) {
            pos.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            pos.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        // Runs the tasks the keys queued on the main looper, so the cart holds the product before
        // the hold footer is used.
        ShadowLooper.idleMainLooper();

        ((View) pos.findViewById(R.id.pending_order_button).getParent()).performClick();
        ShadowLooper.idleMainLooper();
        HoldTableDialog dialog = (HoldTableDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.sure).performClick();
        // The empty name is refused, so the dialog is still showing.
        assertTrue(dialog.isShowing());
        assertEquals(pos.getString(R.string.pos_auth_name_not_null), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.number)).setText(" Table 8 ");
        // The name typed just above has a space on each side; the stored name checked below has
        // none.
        dialog.findViewById(R.id.sure).performClick();
        // Lets the queued dismissal and hold work run before the checks.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());

        ListView cart = pos.findViewById(R.id.product_body_selected);
        // The adapter count includes header and footer views, so both are subtracted to count only
        // cart lines.
        assertEquals(0, cart.getAdapter().getCount() - cart.getHeaderViewsCount() - cart.getFooterViewsCount());
        try (Cursor c = db.rawQuery("select sSpareField3, nPhysicalInventoryID, nProductID, nProductQty, sOrderNo, sIsActive"
                + " from T_ORDER where nShopID = 140", null)) {
            // One product line was held, so the shop has exactly one row.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Table 8", c.getString(0));
            // The number 8 comes from the table name "Table 8".
            assertEquals(8, c.getLong(1));
            assertEquals(14001, c.getLong(2));
            assertEquals(1.0, c.getDouble(3), 0);
            assertFalse(c.getString(4).isEmpty());
            // The row is stored with "Y" in sIsActive.
            assertEquals("Y", c.getString(5));
        }
        // The sync queue sends the order in the background, so the test waits for an entry under
        // the shop's sync prefix that names T_ORDER and holds the table name.
        StartProgram.waitFor(() -> StandInServer.STORE.keySet().stream().anyMatch(key -> key.startsWith("sync/140/")
                && StandInServer.STORE.get(key).toString().contains("T_ORDER")
                && StandInServer.STORE.get(key).toString().contains("Table 8")));
    }
}
