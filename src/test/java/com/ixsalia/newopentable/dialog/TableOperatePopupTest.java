package com.ixsalia.newopentable.dialog;

import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsalia.main.PosActivity;
import com.ixsalia.newopentable.fragment.TableInfoFragment;
import com.ixsalia.newopentable.fragment.TableMergeFragment;
import com.ixsalia.newopentable.fragment.TableOrderInfoFragment;
import com.ixsalia.opentable.R;
import com.ixsalia.start.StartProgram;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubs.server.StandInServer;

/**
 * H1, the table list's order pane: its "more" popup (the table operations) opens, and its merge row opens the merge
 * pane (the popup's layout had none of its rows: "more" crashed).
 */
@RunWith(RobolectricTestRunner.class)
public class TableOperatePopupTest {

    private static Fragment pane(TableListDialog dialog) {
        return dialog.getChildFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    private static long open(TableListDialog dialog, RecyclerView grid, int position, String name, long tableId) throws Exception {
        StartProgram.tapRow(grid, position);
        StartProgram.waitFor(() -> pane(dialog) instanceof TableInfoFragment && pane(dialog).getView() != null
                && ("Hall" + name).equals(((TextView) pane(dialog).requireView().findViewById(R.id.tvTableName)).getText().toString())
                && "1".equals(((EditText) pane(dialog).requireView().findViewById(R.id.etTablePerson)).getText().toString()));
        pane(dialog).requireView().findViewById(R.id.btnSure).performClick();
        StartProgram.waitFor(() -> StandInServer.STORE.containsKey("table.order.65." + tableId));
        return new JSONObject(StandInServer.STORE.get("table.order.65." + tableId).toString()).getJSONObject("order").getLong("id");
    }

    @Test
    public void theOrderPanesMorePopupOpensTheMergePane() throws Exception {
        StartProgram.useStandInServer();
        StartProgram.signInTables("65", "A1");
        PosActivity pos = Robolectric.buildActivity(PosActivity.class).setup().get();
        TableListDialog dialog = new TableListDialog();
        dialog.showSafely("", pos.getSupportFragmentManager(), "tableListDialog");
        StartProgram.waitFor(() -> dialog.getView() != null);
        RecyclerView grid = dialog.requireView().findViewById(R.id.rvTable);

        // A1 opened; its order pane: more, merge tables
        long a1 = open(dialog, grid, 0, "A1", 5);
        StartProgram.tapRow(grid, 0);
        StartProgram.waitFor(() -> pane(dialog) instanceof TableOrderInfoFragment && pane(dialog).getView() != null
                && dialog.getViewModel2().getPendingOrder().getValue() != null
                && dialog.getViewModel2().getPendingOrder().getValue().getId() == a1);
        pane(dialog).requireView().findViewById(R.id.llMore).performClick();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rlMergeTable).performClick();
        StartProgram.waitFor(() -> pane(dialog) instanceof TableMergeFragment && pane(dialog).getView() != null);
    }
}
