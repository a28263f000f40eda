/*
 * Puts two order headers for shop 88 in StandInServer's store, one 3 days old and one 60 days old.
 * It also stores the two lines of the recent order; the till already holds the first of them. The
 * data page's transaction row opens the dialog, and its sure button starts the download. The test
 * polls the header table until rows appear and expects only the recent order. It checks that the
 * order has exactly two lines, then waits for MainSetting's download flag to clear before checking
 * that the dialog has closed.
 */
package com.ixsalia.pos.industry.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.diamond.R;
import com.ixsalia.start.StartProgram;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandInServer;

/** Transaction download: the data page's download takes the shop's documents of the last month from the server, all lines of an order. */
@RunWith(RobolectricTestRunner.class)
public class DownloadDataDialogTest {

    @After
    public void tearDown() {
        // Runs after each test, pass or fail, so the server does not outlive it.
        StandInServer.stop();
    }

    /**
     * Returns the shop's order numbers sorted and joined by spaces, so two orders would read
     * "A-9001 A-9002".
     */
    private static String orderNos() {
        try (Cursor c = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection()
                .rawQuery("select sOrderNo from t_productdoc_header where nShopID = ? order by sOrderNo", new String[]{"88"})) {
            StringBuilder nos = new StringBuilder();
            while (c.moveToNext()) {
                nos.append(c.getString(0)).append(' ');
            }
            // trim drops the trailing space; with no rows the result is empty, which the poll
            // below waits on.
            return nos.toString().trim();
        }
    }

    @Test
    public void theLastMonthsDocumentsAreDownloaded() throws Exception {
        StartProgram.useStandInServer();
        StartProgram.signInShop("88");
        // 24 × 3600 × 1000 is the number of milliseconds in a day.
        long day = 24L * 3600 * 1000, now = System.currentTimeMillis();
        // Three days old falls inside the last month and sixty days old falls outside it, so only
        // A-9001 should arrive.
        StandInServer.STORE.put("sync/rows/88/t_productdoc_header", "["
                + "{\"_id\":9001,\"sOrderNo\":\"A-9001\",\"fAmount\":12.5,\"nShopID\":88,\"nOperationTime\":" + (now - 3 * day) + "},"
                + "{\"_id\":9002,\"sOrderNo\":\"A-9002\",\"fAmount\":8,\"nShopID\":88,\"nOperationTime\":" + (now - 60 * day) + "}]");
        // the order's two lines, each with its own id; the till already keeps its first line
        StandInServer.STORE.put("sync/rows/88/t_productdoc", "["
                + "{\"_id\":9011,\"sOrderNo\":\"A-9001\",\"nProductID\":1,\"nShopID\":88,\"nOperationTime\":" + (now - 3 * day) + "},"
                + "{\"_id\":9012,\"sOrderNo\":\"A-9001\",\"nProductID\":2,\"nShopID\":88,\"nOperationTime\":" + (now - 3 * day) + "}]");
        ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().execSQL(
                "insert into t_productdoc (_id, sOrderNo, nProductID, nShopID) values (9011, 'A-9001', 1, 88)");

        MainSetting hub = StartProgram.openSettingsPage(R.string.pos_setting_page_data);
        hub.findViewById(R.id.transaction_data_l).performClick();
        DownloadDataDialog dialog = (DownloadDataDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.sure).performClick();

        StartProgram.waitFor(() -> !orderNos().isEmpty());
        assertEquals("A-9001", orderNos());
        try (Cursor c = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection()
                .rawQuery("select nProductID from t_productdoc where sOrderNo = 'A-9001'", null)) {
            // Two lines: 9011 was not duplicated and 9012 was added.
            assertEquals(2, c.getCount());
        }
        // The dialog is checked only after the download flag clears.
        StartProgram.waitFor(() -> !MainSetting.isDownloading());
        assertTrue(!dialog.isShowing());
    }
}
