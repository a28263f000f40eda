package com.ixsalia.newopentable.table;

import static com.ixsalia.start.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.preference.IxsaliaPreferenceManager;
import com.ixsalia.opentable.R;
import com.ixsalia.opentable.databinding.ActivityTableListBinding;
import com.ixsalia.opentable.databinding.AreaDialogBinding;
import com.ixsalia.opentable.databinding.TableDialogBinding;
import com.ixsalia.pos.domain.config.DomainManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

/**
 * Table management (H): the shop's areas are listed; a table added in the selected area, and an area added from the area
 * bar, reach the server and the lists.
 */
@RunWith(RobolectricTestRunner.class)
public class TableListActivityTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void aTableAddedInTheSelectedAreaIsSavedAndListed() throws Exception {
        String base = StandInServer.start();
        IxsaliaPreferenceManager prefs = RootApplication.getIxsaliaPreferenceManager();
        // The last character of the server's address is cut off before it is saved as the order
        // domain. The domain is then applied so the screen's requests reach the server.
        prefs.setDomainJson(new JSONObject().put("order", base.substring(0, base.length() - 1)).toString());
        DomainManager.INSTANCE.applyRemoteDomains();
        // The tables key is not seeded, so the table list starts empty and the key appears only
        // once the save reaches the server.
        String tablesKey = "table.tables." + prefs.getShopId();
        StandInServer.STORE.put("table.areas." + prefs.getShopId(), new JSONArray().put(new JSONObject().put("id", "5").put("name", "Hall")).toString());

        TableListActivity activity = Robolectric.buildActivity(TableListActivity.class).setup().get();
        // findBinding on a view inside the activity's layout returns the binding for the whole
        // screen.
        ActivityTableListBinding screen = DataBindingUtil.findBinding(activity.findViewById(R.id.rvTable));
        // The areas load asynchronously, so the test waits for the one seeded area.
        waitFor(() -> screen.areaList.getAdapter().getItemCount() == 1);
        assertEquals(1, screen.areaList.getAdapter().getItemCount());
        assertEquals(0, screen.tableList.getAdapter().getItemCount());

        screen.addButton.performClick();
        // Idling the main looper runs the pending dialog transaction, so the dialog can be found
        // by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("table");
        TableDialogBinding form = DataBindingUtil.getBinding(dialog.getView());
        // The table is named T1, for 4 persons, with an hourly fee of 0.
        form.tableNameInput.setText("T1");
        form.personInput.setText("4");
        form.hourlyFeeInput.setText("0");
        form.helpButton.performClick(); // the form's save (the binding's click 7: onSaveClick)
        // The test waits for both the server write and the list refresh, since either may finish
        // first.
        waitFor(() -> StandInServer.STORE.containsKey(tablesKey) && screen.tableList.getAdapter().getItemCount() == 1);

        JSONObject saved = new JSONArray(StandInServer.STORE.get(tablesKey).toString()).getJSONObject(0);
        assertEquals("T1", saved.getString("tableName"));
        // Fields are saved as strings. The area id is "5", the only area, which is Hall.
        assertEquals("4", saved.getString("maxPerson"));
        assertEquals("5", saved.getString("areaId"));
        assertEquals(1, screen.tableList.getAdapter().getItemCount());
    }

    @Test
    public void anAreaSavedFromTheAreaBarIsAddedAndListed() throws Exception {
        String base = StandInServer.start();
        IxsaliaPreferenceManager prefs = RootApplication.getIxsaliaPreferenceManager();
        prefs.setDomainJson(new JSONObject().put("order", base.substring(0, base.length() - 1)).toString());
        DomainManager.INSTANCE.applyRemoteDomains();
        String areasKey = "table.areas." + prefs.getShopId();
        StandInServer.STORE.put(areasKey, new JSONArray().put(new JSONObject().put("id", "5").put("name", "Hall")).toString());

        TableListActivity activity = Robolectric.buildActivity(TableListActivity.class).setup().get();
        ActivityTableListBinding screen = DataBindingUtil.findBinding(activity.findViewById(R.id.rvTable));
        waitFor(() -> screen.areaList.getAdapter().getItemCount() == 1);

        // Clicking the area bar opens the add-area dialog, tagged "area".
        screen.areaLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("area");
        AreaDialogBinding form = DataBindingUtil.getBinding(dialog.getView());
        form.nameEdit.setText("Terrace");
        form.cancelText.performClick(); // the form's save (the binding's click 3: onSave for a new area)
        // The list grows from 1 to 2 once the new area is saved and reloaded.
        waitFor(() -> screen.areaList.getAdapter().getItemCount() == 2);

        JSONArray saved = new JSONArray(StandInServer.STORE.get(areasKey).toString());
        // The new area is stored after Hall, at index 1.
        assertEquals(2, saved.length());
        assertEquals("Terrace", saved.getJSONObject(1).getString("name"));
    }
}
