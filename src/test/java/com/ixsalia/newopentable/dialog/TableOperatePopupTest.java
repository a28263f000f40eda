package com.ixsalia.newopentable.dialog;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsalia.db.shop.PreferenceManager2;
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

    private static long open(TableListDialog dialog, RecyclerView grid, int position, String name, long tableId) throws Exception {
        tap(grid, position);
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
        PreferenceManager2 prefs = new PreferenceManager2(RuntimeEnvironment.getApplication());
        prefs.setShopId("65");
        prefs.setUserId("7");
        StandInServer.STORE.put("table.areas.65", "[{\"id\":\"1\",\"name\":\"Hall\"}]");
        StandInServer.STORE.put("table.tables.65", "[{\"id\":\"5\",\"areaId\":\"1\",\"tableName\":\"A1\",\"maxPerson\":\"4\","
                + "\"eachFee\":\"0\",\"feeType\":1,\"status\":0},{\"id\":\"6\",\"areaId\":\"1\",\"tableName\":\"A2\","
                + "\"maxPerson\":\"4\",\"eachFee\":\"0\",\"feeType\":1,\"status\":0}]");
        PosActivity pos = Robolectric.buildActivity(PosActivity.class).setup().get();
        TableListDialog dialog = new TableListDialog();
        dialog.showSafely("", pos.getSupportFragmentManager(), "tableListDialog");
        StartProgram.waitFor(() -> dialog.getView() != null);
        RecyclerView grid = dialog.requireView().findViewById(R.id.rvTable);

        // A1 opened; its order pane: more, merge tables
        long a1 = open(dialog, grid, 0, "A1", 5);
        tap(grid, 0);
        StartProgram.waitFor(() -> pane(dialog) instanceof TableOrderInfoFragment && pane(dialog).getView() != null
                && dialog.getViewModel2().getPendingOrder().getValue() != null
                && dialog.getViewModel2().getPendingOrder().getValue().getId() == a1);
        pane(dialog).requireView().findViewById(R.id.llMore).performClick();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rlMergeTable).performClick();
        StartProgram.waitFor(() -> pane(dialog) instanceof TableMergeFragment && pane(dialog).getView() != null);
    }
}
