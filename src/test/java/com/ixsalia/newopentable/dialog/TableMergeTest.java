package com.ixsalia.newopentable.dialog;

import static com.ixsalia.newopentable.dialog.TableLists.open;
import static com.ixsalia.newopentable.dialog.TableLists.pane;
import static com.ixsalia.newopentable.dialog.TableLists.show;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalia.newopentable.fragment.TableMergeFragment;
import com.ixsalia.newopentable.fragment.TableOrderInfoFragment;
import com.ixsalia.opentable.R;
import com.ixsalia.start.StartProgram;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubs.server.StandInServer;

/**
 * The table list's merge pane: from an open table's order pane ("more", merge tables), another open table picked
 * in the grid and confirmed is merged into that order on the server, and its table is free again.
 */
@RunWith(RobolectricTestRunner.class)
public class TableMergeTest {

    @Test
    public void anOpenTablesOrderMergedIntoAnotherLeavesItsTableFree() throws Exception {
        TableListDialog dialog = show("66", "A1", "A2");
        RecyclerView grid = dialog.requireView().findViewById(R.id.rvTable);

        // A1 and A2 opened; the area picked again lists both as open
        long a1 = open(dialog, 0, "A1", "66", 5);
        long a2 = open(dialog, 1, "A2", "66", 6);
        StartProgram.tapRow(dialog.requireView().findViewById(R.id.rvArea), 0);
        StartProgram.waitFor(() -> dialog.getTableAdapter() != null && dialog.getTableAdapter().getData().size() == 2
                && dialog.getTableAdapter().getData().get(1).getState() == 1);

        // A1's order pane: more, merge tables; A2 picked in the grid (its order number arrives) and the merge confirmed
        StartProgram.tapRow(grid, 0);
        StartProgram.waitFor(() -> pane(dialog) instanceof TableOrderInfoFragment && pane(dialog).getView() != null
                && dialog.getViewModel2().getPendingOrder().getValue() != null
                && dialog.getViewModel2().getPendingOrder().getValue().getId() == a1);
        pane(dialog).requireView().findViewById(R.id.llMore).performClick();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rlMergeTable).performClick();
        StartProgram.waitFor(() -> pane(dialog) instanceof TableMergeFragment && pane(dialog).getView() != null);
        StartProgram.tapRow(grid, 1);
        StartProgram.waitFor(() -> dialog.getViewModel2().getSelectedTableNumber().getValue() != null
                && dialog.getViewModel2().getSelectedTableNumber().getValue().getId() == a2);
        pane(dialog).requireView().findViewById(R.id.tv_confirm).performClick();

        StartProgram.waitFor(() -> !StandInServer.STORE.containsKey("table.order.66.6"));
        assertEquals(a1, new JSONObject(StandInServer.STORE.get("table.order.66.5").toString()).getJSONObject("order").getLong("id"));
        // the merge pane closes once the server's answer is back on the main thread (after the server has merged)
        StartProgram.waitFor(() -> !dialog.getViewModel2().isMergeTable().getValue());
    }
}
