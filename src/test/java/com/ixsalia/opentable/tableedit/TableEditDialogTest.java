/*
 * Drives the table edit dialog from a classic table list screen against the StandInServer for shop
 * 63. The server's area list is seeded first so the screen knows the Hall area, then a new table
 * is named, seated and saved. The test waits for the dialog to close and reads the saved table
 * back from the server's stored table list.
 */
package com.ixsalia.opentable.tableedit;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.opentable.ConcreteTableList;
import com.ixsalia.opentable.R;
import com.ixsalia.opentable.common.TableUtils;
import com.ixsalia.opentable.common.entity.AreaEntity;
import com.ixsalia.ordertool.printer.OtherPayLayout;
import com.ixsalia.start.StartProgram;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import stubs.server.StandInServer;

/**
 * The table edit dialog, made by a classic table list screen with its printer and class: a new table named and
 * seated in an area and saved is added to the shop's tables on the server, and the dialog closes.
 */
@RunWith(RobolectricTestRunner.class)
public class TableEditDialogTest {

    @Test
    public void aNewTableSavedFromTheDialogIsAddedToTheShopsTables() throws Exception {
        StartProgram.useStandInServer();
        // The shop id picks the server keys: with "63" the areas are read from "table.areas.63"
        // and saved tables land under "table.tables.63".
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("63");
        // Seeds one area whose id "1" matches the AreaEntity passed to the dialog below.
        StandInServer.STORE.put("table.areas.63", "[{\"id\":\"1\",\"name\":\"Hall\"}]");
        ConcreteTableList screen = Robolectric.buildActivity(ConcreteTableList.class).setup().get();
        TableEditDialog dialog = new TableEditDialog(screen, new OtherPayLayout(TableUtils.getPrintData()), ConcreteTableList.class);
        AreaEntity hall = new AreaEntity(1, "Hall");
        dialog.showNewTable(hall, true, new ArrayList<>(Collections.singletonList(hall)), false);

        ((EditText) dialog.findViewById(R.id.name)).setText("B2");
        ((EditText) dialog.findViewById(R.id.max_person)).setText("6");
        dialog.findViewById(R.id.table_create_save).performClick();

        // The save finishes after the click returns, so the stored list is read only once the
        // dialog has closed.
        StartProgram.waitFor(() -> !dialog.isShowing());
        // The new table is expected as the first element of the stored JSON array, with every
        // field stored as a string, e.g. maxPerson "6" rather than 6.
        JSONObject saved = new JSONArray(StandInServer.STORE.get("table.tables.63").toString()).getJSONObject(0);
        assertEquals("B2", saved.getString("tableName"));
        assertEquals("6", saved.getString("maxPerson"));
        // The area id comes from the Hall entity the dialog was opened with.
        assertEquals("1", saved.getString("areaId"));
    }
}
