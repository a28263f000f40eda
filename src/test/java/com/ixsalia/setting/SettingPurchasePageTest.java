/*
 * Seeds shop 51's product document table with two rows that differ only in transaction type and
 * order number. It then opens the purchase screen through the settings hub's purchase page and
 * checks that the screen's list holds just one of those rows. The shop id is stored first so that
 * the screen opens for the shop the rows belong to.
 */
package com.ixsalia.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;

import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.purchase.PurchaseActivity;
import com.ixsalia.start.StartProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Purchase page: its purchase row opens the shop's purchase documents (not its sales). */
@RunWith(RobolectricTestRunner.class)
public class SettingPurchasePageTest {

    @Test
    public void thePurchasePageListsTheShopsPurchases() {
        Context context = RuntimeEnvironment.getApplication();
        new PreferenceManager2(context).setShopId("51");
        String insert = "insert into T_PRODUCTDOC (nShopID, nProductTransacType, nProductID, sProductName, nProductQty,"
                + " fPrice, fAmount, sOrderNo, nDateTime) values (51, ?, 3, 'Milk', 10, 2.5, 25, ?, 1700000000000)";
        // The insert's two placeholders take the transaction type and the order number. This row
        // (100002, P0001) is the one the list must show.
        ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().execSQL(insert, new Object[]{100002, "P0001"});
        // This row has the same product and amount but type 100001 and order S0001. The count of 1
        // below proves that it is left out.
        ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().execSQL(insert, new Object[]{100001, "S0001"});
        PurchaseActivity screen = StartProgram.openFromSettingsPage(R.string.pos_setting_page_purchase, R.id.pos_purchase, PurchaseActivity.class);
        ListView list = screen.findViewById(R.id.purchase_list);
        assertEquals(1, list.getAdapter().getCount());
        String row = (String) list.getAdapter().getItem(0);
        // The row text starts with the order number and ends with the amount 25 shown with two
        // decimals, 25.00. Passing row as the message prints the whole row when the check fails.
        assertTrue(row, row.startsWith("P0001") && row.endsWith("25.00"));
    }
}
