package com.ixsalia.sync.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.diamond.R;
import com.ixsalia.start.StartProgram;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

/**
 * Sync with the server (R): the data page's sync row opens the sync screen, which sends the shop's rows not sent yet,
 * takes the server's product data, says so and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void theSyncRowSendsTheNewRowsAndTakesTheServersProducts() throws Exception {
        StartProgram.useStandInServer();
        StartProgram.signInShop("89");
        SQLiteDatabase db = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
        StartProgram.insertProduct(db, 8902, 89, "Latte", 5, 0, 12, 12, 10, null);
        StandInServer.STORE.put("sync/rows/89/t_product", "[{\"_id\":8901,\"nShopID\":89,\"sProductName\":\"Mocha\","
                + "\"nOperationTime\":" + (System.currentTimeMillis() - 1000) + "}]");

        Sync sync = StartProgram.openFromSettingsPage(R.string.pos_setting_page_data, R.id.setting_sync_l, Sync.class);
        StartProgram.waitFor(sync::isFinishing);

        assertEquals(sync.getString(R.string.sync_successful), ShadowToast.getTextOfLatestToast());
        assertTrue(StandInServer.STORE.values().stream().anyMatch(body -> body.toString().contains("\"sProductName\":\"Latte\"")));
        try (Cursor c = db.rawQuery("select _id, nIsUpdated from T_PRODUCT where nShopID=89 order by _id", null)) {
            assertTrue(c.moveToNext());
            assertEquals(8901, c.getLong(0)); // the server's product
            assertTrue(c.moveToNext());
            assertEquals(8902, c.getLong(0)); // the till's own, now marked sent
            assertEquals(1, c.getInt(1));
        }
    }
}
