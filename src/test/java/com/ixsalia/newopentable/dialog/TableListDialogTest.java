package com.ixsalia.newopentable.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalia.db.entity.PosActivityProductEntity;
import com.ixsalia.db.entity.ProductEntity;
import com.ixsalia.db.entity.VipEntity;
import com.ixsalia.entity.TableOrderEntity;
import com.ixsalia.main.PosActivity;
import com.ixsalia.newopentable.StatusCallback;
import com.ixsalia.newopentable.TableOperationCallback;
import com.ixsalia.opentable.R;
import com.ixsalia.pos.hold.PendingFullOrderDetail;
import com.ixsalia.start.StartProgram;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StandInServer;

/**
 * The table list: shown on the main screen as its open-table fragment shows it (the fragment itself is still
 * listed), it lists the shop's tables from the server; a free table opened from its info pane is opened on the server
 * and handed to the main screen for ordering; the dishes then sent stay on that table's order, which the list shows
 * when the table is picked again.
 */
@RunWith(RobolectricTestRunner.class)
public class TableListDialogTest {

    @Test
    public void aTableOpenedFromTheListKeepsTheDishesSentForIt() throws Exception {
        StartProgram.useStandInServer();
        StartProgram.signInTables("61", "A1");
        PosActivity pos = Robolectric.buildActivity(PosActivity.class).setup().get();
        List<TableOrderEntity> ordering = new ArrayList<>();
        TableListDialog dialog = new TableListDialog();
        dialog.setCallback(new TableOperationCallback() {
            public void onTableOpen(TableOrderEntity table) {
            }

            public void onTableOpenWithMember(TableOrderEntity table, VipEntity vip, StatusCallback status) {
            }

            public void onTableClose(TableOrderEntity table) {
            }

            public void onTableTransfer(TableOrderEntity table) {
                ordering.add(table);
            }

            public void onTableMerge(TableOrderEntity table) {
            }
        });
        dialog.showSafely("", pos.getSupportFragmentManager(), "tableListDialog");
        StartProgram.waitFor(() -> dialog.getView() != null);

        // the free table A1: its info pane opens it for one person
        StartProgram.tapRow(dialog.requireView().findViewById(R.id.rvTable), 0);
        StartProgram.waitFor(() -> dialog.getViewModel2().getMode().getValue() == 1
                && dialog.getChildFragmentManager().findFragmentById(R.id.nav_host_fragment) != null);
        View pane = dialog.getChildFragmentManager().findFragmentById(R.id.nav_host_fragment).requireView();
        StartProgram.waitFor(() -> "1".equals(((android.widget.EditText) pane.findViewById(R.id.etTablePerson)).getText().toString()));
        pane.findViewById(R.id.btnSure).performClick();
        StartProgram.waitFor(() -> !ordering.isEmpty());
        TableOrderEntity table = ordering.get(0);
        assertEquals(5L, table.getTableEntity().getTableId());
        JSONObject kept = new JSONObject(StandInServer.STORE.get("table.order.61.5").toString());
        assertEquals(table.getId(), kept.getJSONObject("order").getLong("id"));

        // the main screen sends the dishes ordered for the table: they are added to its order on the server
        ProductEntity tea = new ProductEntity(8001, "Tea", 12);
        ArrayList<PosActivityProductEntity> dishes = new ArrayList<>();
        dishes.add(new PosActivityProductEntity(tea, 2));
        List<Boolean> sent = new ArrayList<>();
        dialog.submitOrder(PendingFullOrderDetail.createPendingOrder(dishes, -1), dishes, response -> {
            sent.add(response.getLqkResponse().isResult());
            return null;
        });
        StartProgram.waitFor(() -> !sent.isEmpty());
        assertTrue(sent.get(0));
        JSONArray sentDishes = new JSONArray(new JSONObject(StandInServer.STORE.get("table.order.61.5").toString())
                .getJSONArray("userOrders").getJSONObject(0).getString("sOrderInfo"));
        assertTrue(sentDishes.length() > 0);

        // picked again, the table shows its order with the dish
        StartProgram.tapRow(dialog.requireView().findViewById(R.id.rvTable), 0);
        StartProgram.waitFor(() -> dialog.getViewModel2().getMode().getValue() == 2);
        List<String> names = new ArrayList<>();
        for (PendingFullOrderDetail.Product p : dialog.getViewModel2().getPendingOrder().getValue().baseProducts) {
            names.add(p.name);
        }
        assertTrue(names.toString(), names.contains("Tea"));
    }
}
