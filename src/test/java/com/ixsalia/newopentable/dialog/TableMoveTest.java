package com.ixsalia.newopentable.dialog;

import static com.ixsalia.newopentable.dialog.TableLists.open;
import static com.ixsalia.newopentable.dialog.TableLists.pane;
import static com.ixsalia.newopentable.dialog.TableLists.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalia.newopentable.fragment.TableMessageFragment;
import com.ixsalia.newopentable.fragment.TableOrderInfoFragment;
import com.ixsalia.opentable.R;
import com.ixsalia.start.StartProgram;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

/**
 * The table list's move pane: an opened table's order, moved from its order pane ("change positions") to a free
 * table picked in the grid and confirmed, is kept on that table on the server and the first table is free again.
 */
@RunWith(RobolectricTestRunner.class)
public class TableMoveTest {

    @Test
    public void anOrderMovedToAFreeTableIsKeptOnThatTable() throws Exception {
        TableListDialog dialog = show("62", "A1", "A2");
        RecyclerView grid = dialog.requireView().findViewById(R.id.rvTable);

        // A1 opened for one person, then picked again: its order pane
        long orderId = open(dialog, 0, "A1", "62", 5);
        StartProgram.tapRow(grid, 0);
        StartProgram.waitFor(() -> pane(dialog) instanceof TableOrderInfoFragment && pane(dialog).getView() != null);

        // change positions: the free table A2 picked in the grid and the move confirmed
        pane(dialog).requireView().findViewById(R.id.llChangePositions).performClick();
        StartProgram.waitFor(() -> pane(dialog) instanceof TableMessageFragment && pane(dialog).getView() != null);
        StartProgram.tapRow(grid, 1);
        StartProgram.waitFor(() -> dialog.getViewModel2().getMoveSourceTable().getValue() != null);
        pane(dialog).requireView().findViewById(R.id.tv_confirm_move).performClick();

        StartProgram.waitFor(() -> StandInServer.STORE.containsKey("table.order.62.6"));
        JSONObject moved = new JSONObject(StandInServer.STORE.get("table.order.62.6").toString());
        assertEquals(orderId, moved.getJSONObject("order").getLong("id"));
        assertEquals("A2", moved.getJSONObject("order").getString("sTableName"));
        assertFalse(StandInServer.STORE.containsKey("table.order.62.5"));
    }
}
