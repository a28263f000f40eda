/*
 * Checks the member download against StandInServer. One member row for shop 88 is put in the
 * server's store, and the data settings page hosts the dialog, whose sure button starts the
 * download. The test polls the local database until the row appears and the dialog has closed,
 * then checks the name and the success toast.
 */
package com.ixsalia.pos;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.diamond.R;
import com.ixsalia.pos.industry.setting.MainSetting;
import com.ixsalia.start.StartProgram;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

/** Member data download: the dialog's sure takes the shop's members from the server and says so. */
@RunWith(RobolectricTestRunner.class)
public class VipDataDownloadDialogTest {

    @After
    public void tearDown() {
        // Runs after each test, pass or fail, so the server does not outlive the test.
        StandInServer.stop();
    }

    private static String members() {
        try (Cursor c = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection()
                .rawQuery("select sName from T_BPARTNER where _id = 9001", null)) {
            // Returns an empty string when the member row is not there yet, so the poll below can
            // test isEmpty instead of null.
            return c.moveToFirst() ? c.getString(0) : "";
        }
    }

    @Test
    public void sureDownloadsTheShopsMembers() throws Exception {
        StartProgram.useStandInServer();
        StartProgram.signInShop("88");
        // nOperationTime is one second in the past, so the row is dated just before the download
        // runs.
        StandInServer.STORE.put("sync/rows/88/t_bpartner",
                "[{\"_id\":9001,\"sNumber\":\"M-1\",\"sName\":\"Ada\",\"nOperationTime\":" + (System.currentTimeMillis() - 1000) + "}]");

        MainSetting hub = StartProgram.openSettingsPage(R.string.pos_setting_page_data);
        VipDataDownloadDialog dialog = new VipDataDownloadDialog(hub);
        dialog.show();
        dialog.findViewById(R.id.sure).performClick();

        // Both conditions are polled together because the row may be written and the dialog closed
        // in either order.
        StartProgram.waitFor(() -> !members().isEmpty() && !dialog.isShowing());
        assertEquals("Ada", members());
        assertEquals(hub.getString(R.string.pos_vip_info_data_success), ShadowToast.getTextOfLatestToast());
    }
}
