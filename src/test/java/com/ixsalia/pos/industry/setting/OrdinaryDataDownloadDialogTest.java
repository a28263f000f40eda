package com.ixsalia.pos.industry.setting;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.diamond.R;
import com.ixsalia.start.StartProgram;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandInServer;

/** Basic data download: the data page's row opens the dialog, whose sure takes the shop's products from the server. */
@RunWith(RobolectricTestRunner.class)
public class OrdinaryDataDownloadDialogTest {

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    private static String products() {
        try (Cursor c = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection()
                .rawQuery("select sProductName from T_PRODUCT where _id = 9001", null)) {
            // Returns an empty string when no row with _id 9001 exists yet, which lets the caller
            // poll on emptiness; try-with-resources closes the cursor on both paths.
            return c.moveToFirst() ? c.getString(0) : "";
        }
    }

    @Test
    public void theBasicDataRowDownloadsTheShopsProducts() throws Exception {
        StartProgram.useStandInServer();
        StartProgram.signInShop("88");
        // Picture download is switched off because, as the picture test shows, with it on the data
        // page hides the ordinary-download row this test clicks.
        AppConfiguration.ShopSettingsHolder().setProductPicDownloadEnabled(false);
        // The key names shop 88 and table t_product, matching the signed-in shop; nOperationTime
        // is set one second in the past.
        StandInServer.STORE.put("sync/rows/88/t_product",
                "[{\"_id\":9001,\"nShopID\":88,\"sProductName\":\"Latte\",\"nOperationTime\":" + (System.currentTimeMillis() - 1000) + "}]");

        MainSetting hub = StartProgram.openSettingsPage(R.string.pos_setting_page_data);
        hub.findViewById(R.id.ll_download_ordinary_data).performClick();
        OrdinaryDataDownloadDialog dialog = (OrdinaryDataDownloadDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.sure).performClick();

        // The test waits for both conditions because the row can arrive before the dialog has
        // closed; checking the database alone could end the test while the dialog is still open.
        StartProgram.waitFor(() -> !products().isEmpty() && !dialog.isShowing());
        assertEquals("Latte", products());
    }
}
