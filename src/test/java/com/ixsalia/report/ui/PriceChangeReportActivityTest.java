package com.ixsalia.report.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.format.Time;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.start.StartProgram;
import com.ixsalia.util.helpers.NumberFormatter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

/**
 * Price change report: today's orders with a changed price are listed under the day, with their products and
 * the amount changed; an order opens its details.
 */
@RunWith(RobolectricTestRunner.class)
public class PriceChangeReportActivityTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void todaysPriceChangesAreListedAndAnOrderOpensItsDetails() throws Exception {
        StartProgram.useStandInServer();
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("83");
        Time today = new Time();
        // Midnight on the device clock; the extra 1000 ms below keeps the entry inside today.
        today.setToNow(); // the screen's today starts at midnight (the device clock)
        today.hour = 0;
        today.minute = 0;
        today.second = 0;
        // The key ends with the shop id set above. The single entry is one order with product Tea,
        // quantity 1 and amount -3.
        StandInServer.STORE.put("report.priceChanges.83", "[{\"sOrderNo\":\"P1\",\"nDateTime\":" + (today.normalize(false) + 1000)
                + ",\"nUserID\":1,\"sProductName\":\"Tea\",\"nProductQty\":1,\"amount\":-3}]");

        PriceChangeReportActivity screen = Robolectric.buildActivity(PriceChangeReportActivity.class).setup().get();
        ListView list = screen.findViewById(com.ixsalia.db.R.id.body);
        // Count 2 means the day's header row plus the one order row.
        StartProgram.waitFor(() -> rows(list).getCount() == 2);

        // the day's header, then the order
        View order = rows(list).getView(1, null, list);
        assertEquals("Tea", ((TextView) order.findViewById(com.ixsalia.vip.R.id.tv_product_name)).getText().toString());
        // Only the digit is checked, not the sign or the money format.
        assertTrue(((TextView) order.findViewById(R.id.tv_product_price)).getText().toString().contains("3"));

        // the header's totals (one order, 3 off), which come after the rows
        TextView orders = list.findViewById(R.id.sum_qty);
        // The totals arrive after the rows, so they get their own wait.
        StartProgram.waitFor(() -> orders.getText().length() > 0);
        assertEquals(NumberFormatter.MoneyFormatter.format(1.0), orders.getText().toString());
        assertEquals(NumberFormatter.MoneyFormatter.format(-3.0),
                ((TextView) list.findViewById(R.id.sum_amount)).getText().toString());

        order.performClick();
        // The click's intent is captured by the shadow, and only its target class is compared.
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(TransactionDetails.class.getName(), opened.getComponent().getClassName());
    }

    /**
     * Once a ListView has header or footer views, getAdapter returns a HeaderViewListAdapter
     * wrapping the one the screen set.
     */
    private static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }
}
