package com.ixsalia.newopentable;

import static com.ixsalia.start.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.preference.IxsaliaPreferenceManager;
import com.ixsalia.diamond.R;
import com.ixsalia.pos.domain.config.DomainManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

/** Scan to order (H): a diner's order from a table's code is listed on the till's scan-order screen and confirmed there. */
@RunWith(RobolectricTestRunner.class)
public class OpenTableNewsOrderActivityTest {

    @After
    public void stopServer() {
        // Stops the server so its store and port do not carry over to other tests.
        StandInServer.stop();
    }

    @Test
    public void aDinersOrderIsListedAndConfirmedFromTheScreen() throws Exception {
        String base = StandInServer.start();
        IxsaliaPreferenceManager prefs = RootApplication.getIxsaliaPreferenceManager();
        prefs.setDomainJson(new JSONObject().put("order", base.substring(0, base.length() - 1)).toString());
        DomainManager.INSTANCE.applyRemoteDomains();
        // Quantity 2 at price 12.5 gives the 25.00 total asserted on the row.
        JSONObject product = new JSONObject().put("id", 7).put("name", "Noodles").put("price", 12.5).put("memberPrice", 12.5)
                .put("selectMealset", false).put("mealset", "").put("mealsetNames", "").put("typeid", 3).put("notDishware", 0)
                .put("weight", 0).put("status", 600001).put("takeawayProductStatus", 0).put("quantity", 2).put("flag", "");
        JSONObject order = new JSONObject().put("shop_id", prefs.getShopId()).put("table_no", "3").put("table_id", 3)
                .put("nSerialNumber", "0").put("create_time", 1000).put("operation_time", 1000).put("user_order_create_time", 1000)
                .put("actual_person", 2).put("order_status", 0).put("related_id", 0).put("district_name", "A")
                .put("userOrderStatus", 0).put("note", "").put("order_id", 101).put("return_related_ids", "")
                .put("products", new JSONArray().put(product));
        // The key holds the shop id; the same key must read "[]" after confirming.
        String key = "table.userOrders." + prefs.getShopId();
        // One table with area "A" and name "3", which the row shows as "A-3 " with a trailing
        // space.
        StandInServer.STORE.put(key, new JSONArray().put(new JSONObject().put("id", 3).put("createTime", 1000)
                .put("areaName", "A").put("tableName", "3").put("nSerialNumber", "0").put("orders", new JSONArray().put(order))).toString());

        OpenTableNewsOrderActivity activity = Robolectric.buildActivity(OpenTableNewsOrderActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.open_table_news_list);
        // Loading is asynchronous, so the test waits for the single row.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // A RecyclerView creates no rows until it is measured and laid out; without these calls
        // findViewByPosition(0) returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("A-3 ", ((TextView) row.findViewById(R.id.open_table_news_table)).getText().toString());
        assertEquals("25.00", ((TextView) row.findViewById(R.id.open_table_news_amount)).getText().toString());

        row.findViewById(R.id.open_table_news_confirm).performClick();
        // Waits for both the server store and the adapter to be emptied, since the two change
        // separately.
        waitFor(() -> "[]".equals(StandInServer.STORE.get(key)) && list.getAdapter().getItemCount() == 0);
        assertEquals("[]", StandInServer.STORE.get(key));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.open_table_news_empty).getVisibility());
    }
}
