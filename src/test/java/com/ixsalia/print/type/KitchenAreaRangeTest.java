/*
 * Checks the area range screen of a kitchen printer from start to finish. It seeds StandInServer's
 * STORE with two areas under a key built from the current shop id, then opens
 * KitchenNewAreaIgnoreActivity with an empty ignore list. It waits for the list to fill, switches
 * off the second area and confirms. The after hook stops StandInServer, so no test starts with the
 * previous test's server still running.
 */
package com.ixsalia.print.type;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.diamond.R;
import com.ixsalia.start.StartProgram;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import stubs.server.StandInServer;

/** Areas: a kitchen printer's table area range lists the shop's areas from the server; an area switched off comes back as ignored. */
@RunWith(RobolectricTestRunner.class)
public class KitchenAreaRangeTest {

    @After
    public void stopServer() {
        // Runs after every test, whether it passed or failed, so a server started by
        // useStandInServer does not outlive the test.
        StandInServer.stop();
    }

    @Test
    public void areaSwitchedOffIsReturnedAsIgnored() throws Exception {
        StartProgram.useStandInServer();
        // The key must carry the same shop id the screen reads, or the screen finds no areas. The
        // value is the JSON array as text, and the second entry is the one the test expects at
        // list index 1.
        StandInServer.STORE.put("table.areas." + RootApplication.getIxsaliaPreferenceManager().getShopId(), new JSONArray()
                .put(new JSONObject().put("id", "5").put("name", "Hall"))
                .put(new JSONObject().put("id", "6").put("name", "Terrace")).toString());

        KitchenNewAreaIgnoreActivity screen = Robolectric.buildActivity(KitchenNewAreaIgnoreActivity.class,
                KitchenNewAreaIgnoreActivity.newIntent(RuntimeEnvironment.getApplication(), new ArrayList<Long>())).setup().get();
        ListView list = screen.findViewById(R.id.lvKitchenPrint);
        // The adapter stays null until the areas have loaded, so the test holds here until the
        // list is filled.
        StartProgram.waitFor(() -> list.getAdapter() != null);
        // The ListView has header or footer views, so getAdapter returns a HeaderViewListAdapter.
        // Unwrapping it makes index 0 the first area rather than a header.
        BaseAdapter areas = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(2, areas.getCount());
        android.view.View terrace = areas.getView(1, null, list);
        assertEquals("Terrace", ((TextView) terrace.findViewById(R.id.tvProductType)).getText().toString());

        terrace.findViewById(R.id.item_container).performClick();
        screen.findViewById(R.id.ui_titlebar_help_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Terrace has id "6", so switching it off yields only 6L. Hall, left on, stays out of the
        // list.
        assertEquals(Collections.singletonList(6L), KitchenNewAreaIgnoreActivity.getIgnoreList(shadowOf(screen).getResultIntent()));
    }
}
