package com.ixsalia.newopentable.dialog;

import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsalia.main.PosActivity;
import com.ixsalia.newopentable.fragment.TableInfoFragment;
import com.ixsalia.opentable.R;
import com.ixsalia.start.StartProgram;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import stubs.server.StandInServer;

/** The table list as the merge and move tests drive it: shown on the main screen, its pane, a free table opened. */
final class TableLists {

    /** The table list shown on the main screen, shop [shopId] signed in with the free tables [tables] on the stand-in server. */
    static TableListDialog show(String shopId, String... tables) throws Exception {
        StartProgram.useStandInServer();
        StartProgram.signInTables(shopId, tables);
        PosActivity pos = Robolectric.buildActivity(PosActivity.class).setup().get();
        TableListDialog dialog = new TableListDialog();
        dialog.showSafely("", pos.getSupportFragmentManager(), "tableListDialog");
        StartProgram.waitFor(() -> dialog.getView() != null);
        return dialog;
    }

    static Fragment pane(TableListDialog dialog) {
        return dialog.getChildFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    /** Opens the free table [name] (id [tableId]) at [position] of the grid for one person; its order id on the server. */
    static long open(TableListDialog dialog, int position, String name, String shopId, long tableId) throws Exception {
        StartProgram.tapRow(dialog.requireView().findViewById(R.id.rvTable), position);
        StartProgram.waitFor(() -> pane(dialog) instanceof TableInfoFragment && pane(dialog).getView() != null
                && ("Hall" + name).equals(((TextView) pane(dialog).requireView().findViewById(R.id.tvTableName)).getText().toString())
                && "1".equals(((EditText) pane(dialog).requireView().findViewById(R.id.etTablePerson)).getText().toString()));
        pane(dialog).requireView().findViewById(R.id.btnSure).performClick();
        String key = "table.order." + shopId + "." + tableId;
        StartProgram.waitFor(() -> StandInServer.STORE.containsKey(key));
        return new JSONObject(StandInServer.STORE.get(key).toString()).getJSONObject("order").getLong("id");
    }
}
