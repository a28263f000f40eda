package com.ixsalia.newopentable.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.main.PosActivity;
import com.ixsalia.newopentable.fragment.TableMessageFragment;
import com.ixsalia.newopentable.fragment.TableOrderInfoFragment;
import com.ixsalia.opentable.R;
import com.ixsalia.start.StartProgram;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

/**
 * H1, the table list's move pane: an opened table's order, moved from its order pane ("change positions") to a free
 * table picked in the grid and confirmed, is kept on that table on the server and the first table is free again.
 */
@RunWith(RobolectricTestRunner.class)
public class TableMoveTest {

    private static void tap(RecyclerView list, int position) throws InterruptedException {
        StartProgram.waitForRows(list);
        View row = list.getChildAt(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static Fragment pane(TableListDialog dialog) {
        return dialog.getChildFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    @Test
    public void anOrderMovedToAFreeTableIsKeptOnThatTable() throws Exception {
        StartProgram.useStandInServer();
        PreferenceManager2 prefs = new PreferenceManager2(RuntimeEnvironment.getApplication());
        prefs.setShopId("62");
        prefs.setUserId("7");
        StandInServer.STORE.put("table.areas.62", "[{\"id\":\"1\",\"name\":\"Hall\"}]");
        StandInServer.STORE.put("table.tables.62", "[{\"id\":\"5\",\"areaId\":\"1\",\"tableName\":\"A1\",\"maxPerson\":\"4\","
                + "\"eachFee\":\"0\",\"feeType\":1,\"status\":0},{\"id\":\"6\",\"areaId\":\"1\",\"tableName\":\"A2\","
                + "\"maxPerson\":\"4\",\"eachFee\":\"0\",\"feeType\":1,\"status\":0}]");
        PosActivity pos = Robolectric.buildActivity(PosActivity.class).setup().get();
        TableListDialog dialog = new TableListDialog();
        dialog.showSafely("", pos.getSupportFragmentManager(), "tableListDialog");
        StartProgram.waitFor(() -> dialog.getView() != null);
        RecyclerView grid = dialog.requireView().findViewById(R.id.rvTable);

        // A1 opened for one person, then picked again: its order pane
        tap(grid, 0);
        StartProgram.waitFor(() -> dialog.getViewModel2().getMode().getValue() == 1 && pane(dialog) != null
                && "1".equals(((EditText) pane(dialog).requireView().findViewById(R.id.etTablePerson)).getText().toString()));
        pane(dialog).requireView().findViewById(R.id.btnSure).performClick();
        StartProgram.waitFor(() -> StandInServer.STORE.containsKey("table.order.62.5"));
        long orderId = new JSONObject(StandInServer.STORE.get("table.order.62.5").toString()).getJSONObject("order").getLong("id");
        tap(grid, 0);
        StartProgram.waitFor(() -> pane(dialog) instanceof TableOrderInfoFragment && pane(dialog).getView() != null);

        // change positions: the free table A2 picked in the grid and the move confirmed
        pane(dialog).requireView().findViewById(R.id.llChangePositions).performClick();
        StartProgram.waitFor(() -> pane(dialog) instanceof TableMessageFragment && pane(dialog).getView() != null);
        tap(grid, 1);
        StartProgram.waitFor(() -> dialog.getViewModel2().getMoveSourceTable().getValue() != null);
        pane(dialog).requireView().findViewById(R.id.tv_confirm_move).performClick();

        StartProgram.waitFor(() -> StandInServer.STORE.containsKey("table.order.62.6"));
        JSONObject moved = new JSONObject(StandInServer.STORE.get("table.order.62.6").toString());
        assertEquals(orderId, moved.getJSONObject("order").getLong("id"));
        assertEquals("A2", moved.getJSONObject("order").getString("sTableName"));
        assertFalse(StandInServer.STORE.containsKey("table.order.62.5"));
    }
}
