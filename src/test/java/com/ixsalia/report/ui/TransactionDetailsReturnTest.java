/*
 * Drives a full-sale return on the sale details screen and checks what the database holds
 * afterwards. The test seeds a shop, an owner user with a hashed password, one product and one
 * sale made of a product line and a cash payment line, and sets all of them to one time value. It
 * then opens the screen through TransactionDetailsTest.openDetails and clicks through the return
 * dialog and the password dialog in that order. At the end it checks that a document row of type
 * 100015 was written and that the product's stock rose.
 */
package com.ixsalia.report.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.start.StartProgram;
import com.ixsalia.util.base64.Md5Signer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandInServer;

/**
 * Return of a sale: on a cash sale's details a cashier without the return right presses "return all",
 * confirms the return dialog, the owner's password lets it through, and the sale's return is written.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionDetailsReturnTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void wholeSaleIsReturnedAfterTheOwnersPassword() throws Exception {
        StartProgram.useStandInServer();
        Application app = RuntimeEnvironment.getApplication();
        // The shop id is written twice, once through PreferenceManager2 and once into the
        // "settings" preferences file, so that code reading either place sees shop 31.
        new PreferenceManager2(app).setShopId("31");
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("shop_id", "31").commit();
        // With returnGoodsRights false, confirming the return does not go straight through but
        // opens the password dialog checked below.
        app.getSharedPreferences("app_configuration", Context.MODE_PRIVATE).edit().putBoolean("returnGoodsRights", false).commit();
        long time = System.currentTimeMillis();
        // The password column holds the MD5 of "2468", so the plain "2468" typed later has to hash
        // to this same value to be accepted.
        ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().execSQL("insert into T_USER (_id, nShopID, sUserName,"
                + " sUserPassword, nUserRole) values (501, 31, 'Owner', ?, 150001)", new Object[]{Md5Signer.md5("2468")});
        ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().execSQL("insert into T_PRODUCT (_id, nShopID, sProductName,"
                + " nStockQty) values (7, 31, 'Green tea', 10)");
        // The product line and the payment line below share order number S1217002 and the same
        // nDateTime, and openDetails finds the sale by that pair.
        ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().execSQL("insert into T_PRODUCTDOC (nShopID, nProductTransacType,"
                + " nStcokDirection, nProductID, sProductName, nProductQty, fSpareField1, fSpareField2, fAmount, fReceived, sOrderNo, nDateTime)"
                + " values (31, 100001, 300002, 7, 'Green tea', 2, 3.5, 0, 7, 7, 'S1217002', ?)", new Object[]{time});
        ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().execSQL("insert into T_ACCOUNTDOC (_id, nShopID, nAccountID,"
                + " sAccountName, nAccountTransacType, nMoneyDirection, fAccountAmount, sText, nDateTime)"
                + " values (9002, 31, 10001, 'Cash', 800001, 1, 7, 'S1217002', ?)", new Object[]{time});

        // This waits for one product line and one payment row, so the clicks below act on a screen
        // whose sale has already loaded.
        TransactionDetails screen = TransactionDetailsTest.openDetails("S1217002", time);

        screen.findViewById(R.id.btnFullReturn).performClick();
        // The return dialog may appear after queued work, so the test waits for it to be showing
        // before it clicks sure.
        StartProgram.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog returnDialog = ShadowDialog.getLatestDialog();
        returnDialog.findViewById(com.ixsalia.db.R.id.sure).performClick();
        // Idling the main looper lets the work posted by the sure click run, and that work opens
        // the password dialog.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog password = ShadowDialog.getLatestDialog();
        assertTrue(password instanceof PasswordVerifyDialog);
        ((EditText) password.findViewById(com.ixsalia.vip.R.id.et_pwd)).setText("2468");
        password.findViewById(com.ixsalia.db.R.id.sure).performClick();
        // The test uses the screen finishing as its signal that the return is done, and only then
        // reads the database.
        StartProgram.waitFor(screen::isFinishing);

        try (Cursor c = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().rawQuery("select count(*) from T_PRODUCTDOC"
                + " where nProductTransacType = 100015 and nShopID = 31", null)) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }
        try (Cursor c = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().rawQuery("select nStockQty from T_PRODUCT"
                + " where _id = 7", null)) {
            c.moveToFirst();
            // The stock starts at 10 and the sale sold 2, so a return of the whole sale leaves 10
            // + 2 = 12.
            assertEquals(12, c.getDouble(0), 0.001);
        }
    }
}
