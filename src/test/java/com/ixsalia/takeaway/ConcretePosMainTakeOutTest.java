package com.ixsalia.takeaway;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.preference.IxsaliaPreferenceManager;
import com.ixsalia.start.StartProgram;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

/**
 * Takeaway: a confirmed Meituan order, which the helper does not put into the till on confirm, is settled from
 * its row on the takeaway order screen and becomes the till's sale.
 */
@RunWith(RobolectricTestRunner.class)
public class ConcretePosMainTakeOutTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void settleTurnsAConfirmedPlatformOrderIntoTheTillsSale() throws Exception {
        StartProgram.useStandInServer();
        IxsaliaPreferenceManager prefs = RootApplication.getIxsaliaPreferenceManager();
        prefs.setShopId("61");
        // Only the order id is kept in the preference, so the screen has to look up the details by
        // shop and order id, which is why the store key below joins 61 and 1004.
        prefs.setTakeoutOrderJson("meituan", "{\"confirmed_new\":[{\"order_id\":\"1004\"}]}");
        StandInServer.STORE.put("takeaway.order.61.1004", new JSONObject().put("id", "1004").put("businessType", "meituan")
                .put("status", "confirmed_new").put("serial_number", "9").put("name", "Ma").put("amount", 12).put("received", 12)
                .put("pay_type", "JSAPI").put("first_pay_type", 10009).put("first_pay_value", 12).put("products", new JSONArray()
                        .put(new JSONObject().put("id", 8004).put("name", "Rice").put("price", 6).put("quantity", 2))).toString());

        ConcretePosMainTakeOut screen = Robolectric.buildActivity(ConcretePosMainTakeOut.class).setup().get();
        ViewGroup orders = screen.findViewById(R.id.take_out_orders);
        // Rows appear only after a background fetch, so the test polls until exactly one child
        // exists before reading it.
        StartProgram.waitFor(() -> orders.getChildCount() == 1);
        Button settle = orders.getChildAt(0).findViewById(R.id.take_out_order_action);
        assertEquals(screen.getString(R.string.takeout_settle), settle.getText().toString());
        settle.performClick();

        SQLiteDatabase db = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
        StartProgram.waitFor(() -> {
            // The join through T_PRODUCTDOC picks the header whose detail line carries product
            // 8004; the expected 12 is 6 times 2 and equals the order's received amount.
            try (Cursor c = db.rawQuery("select h.fAmount from T_PRODUCTDOC_HEADER h join T_PRODUCTDOC d on d.sOrderNo=h.sOrderNo"
                    + " where d.nProductID=8004", null)) {
                return c.moveToFirst() && c.getDouble(0) == 12;
            }
        });
        StartProgram.waitFor(() -> settle.getVisibility() == View.GONE);
    }
}
