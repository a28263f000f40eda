package com.ixsalia.pos.industry.setting;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.view.View;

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

/** Product picture download: the data page's picture row takes the shop's product pictures from the server at once. */
@RunWith(RobolectricTestRunner.class)
public class ProductPicDownloadDialogTest {

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    private static String pictures() {
        try (Cursor c = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection()
                .rawQuery("select sDefaultImage from t_product_special where _id = 9001", null)) {
            // Returns an empty string when row 9001 has not been written yet, so the poll below
            // can test for emptiness; the cursor is closed either way.
            return c.moveToFirst() ? c.getString(0) : "";
        }
    }

    @Test
    public void thePictureRowDownloadsTheProductsPictures() throws Exception {
        StartProgram.useStandInServer();
        StartProgram.signInShop("88");
        // Seeds the server's t_product_special rows for shop 88; unlike the second test, this one
        // leaves the picture-download setting as it is.
        StandInServer.STORE.put("sync/rows/88/t_product_special",
                "[{\"_id\":9001,\"sDefaultImage\":\"pictures/latte.png\",\"nOperationTime\":" + (System.currentTimeMillis() - 1000) + "}]");

        MainSetting hub = StartProgram.openSettingsPage(R.string.pos_setting_page_data);
        // The click starts the download at once, without a confirm step, so the test looks for the
        // dialog right after it.
        hub.findViewById(R.id.ll_download_product_pic_data).performClick();
        // it opens its progress dialog on top at once
        android.app.Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProductPicDownloadDialog)
                .reduce((first, last) -> last).get();

        // Polls until the image path is stored and the progress dialog is gone, because the
        // download finishes some time after the click.
        StartProgram.waitFor(() -> !pictures().isEmpty() && !dialog.isShowing());
        assertEquals("pictures/latte.png", pictures());
    }

    @Test
    public void withPictureDownloadOnTheDataPageShowsThePictureRow() throws Exception {
        StartProgram.useStandInServer();
        StartProgram.signInShop("88");
        // With picture download enabled, the data page is expected to swap which download row it
        // shows.
        AppConfiguration.ShopSettingsHolder().setProductPicDownloadEnabled(true);

        MainSetting hub = StartProgram.openSettingsPage(R.string.pos_setting_page_data);

        // The picture row must be visible and the ordinary row gone, so at most one download entry
        // is offered in this setting.
        assertEquals(View.VISIBLE, hub.findViewById(R.id.ll_download_product_pic_data).getVisibility());
        assertEquals(View.GONE, hub.findViewById(R.id.ll_download_ordinary_data).getVisibility());
    }
}
