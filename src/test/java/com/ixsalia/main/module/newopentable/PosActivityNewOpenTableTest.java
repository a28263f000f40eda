package com.ixsalia.main.module.newopentable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.main.PosActivity;
import com.ixsalia.newopentable.dialog.TableListDialog;
import com.ixsalia.opentable.R;
import com.ixsalia.start.StartProgram;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

/**
 * The new open-table flow on the main screen: its table list lists the shop's tables from the server; a free
 * table opened from its info pane is opened on the server and its order comes to the cart; a dish added and the
 * order completed are kept on that table's order, which the list shows when the table is picked again.
 */
@RunWith(RobolectricTestRunner.class)
public class PosActivityNewOpenTableTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void aDishOrderedOnAnOpenedTableIsKeptOnThatTable() throws Exception {
        // the table list: the free table A1, opened for one person from its info pane
        PosActivity pos = openTableA1();
        assertTrue(StandInServer.STORE.containsKey("table.order.64.5"));

        // a dish by its code, then complete the order: it is added to the table's order on the server
        StartProgram.type(pos, "6901\n");
        pos.findViewById(R.id.takeorder_button).performClick();
        StartProgram.waitFor(() -> pos.findViewById(R.id.takeorder_button).getVisibility() == View.GONE);
        JSONArray sent = new JSONObject(StandInServer.STORE.get("table.order.64.5").toString()).getJSONArray("userOrders");
        assertEquals(1, sent.length());
        assertTrue(sent.getJSONObject(0).getString("sOrderInfo"), sent.getJSONObject(0).getString("sOrderInfo").contains("Tea"));
    }

    /** The table's order is closed on the server (settled at another till) before the dish is sent: the server's refusal is shown and the dish stays in the cart. */
    @Test
    public void aDishTheServerRefusesStaysInTheCart() throws Exception {
        PosActivity pos = openTableA1();
        StartProgram.type(pos, "6901\n");

        StandInServer.STORE.remove("table.order.64.5");
        pos.findViewById(R.id.takeorder_button).performClick();
        StartProgram.waitFor(() -> "no such order".equals(ShadowToast.getTextOfLatestToast()));
        ListView cart = pos.findViewById(com.ixsalia.diamond.R.id.product_body_selected);
        assertEquals(1, cart.getAdapter().getCount() - cart.getHeaderViewsCount() - cart.getFooterViewsCount());
        assertEquals(View.VISIBLE, pos.findViewById(R.id.takeorder_button).getVisibility());
    }

    /** Shop 64 with the free table A1 and the dish "Tea" (code 6901): the main screen opens A1 for one person from its info pane. */
    private static PosActivity openTableA1() throws Exception {
        StartProgram.useStandInServer();
        StartProgram.signInTables("64", "A1");
        AppConfiguration.getInstance().setProductCodeEnabled(true);
        StartProgram.insertProduct(ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection(), 8001, 64, "Tea", 5, 0, 12, 12, 10, "6901");
        PosActivity pos = Robolectric.buildActivity(PosActivity.class).setup().get();
        pos.findViewById(R.id.tv_open_table_info).performClick();
        StartProgram.waitFor(() -> pos.getSupportFragmentManager().findFragmentByTag("tableListDialog") != null);
        TableListDialog list = (TableListDialog) pos.getSupportFragmentManager().findFragmentByTag("tableListDialog");
        StartProgram.waitFor(() -> list.getView() != null);
        StartProgram.tapRow(list.requireView().findViewById(R.id.rvTable), 0);
        StartProgram.waitFor(() -> list.getChildFragmentManager().findFragmentById(R.id.nav_host_fragment) != null
                && list.getViewModel2().getMode().getValue() == 1);
        View pane = list.getChildFragmentManager().findFragmentById(R.id.nav_host_fragment).requireView();
        StartProgram.waitFor(() -> "1".equals(((EditText) pane.findViewById(R.id.etTablePerson)).getText().toString()));
        pane.findViewById(R.id.btnSure).performClick();
        StartProgram.waitFor(() -> pos.findViewById(R.id.takeorder_button).getVisibility() == View.VISIBLE);
        return pos;
    }
}
