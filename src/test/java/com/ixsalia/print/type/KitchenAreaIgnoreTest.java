/*
 * Sets shop 82 and puts two table areas in StandInServer.STORE for it. It then opens
 * KitchenAreaIgnoreActivity with area 6 in the ignore list and checks that this area's toggle is
 * off. Clicking the row and then the title bar's help button saves the screen, and the result
 * intent's ignore list comes back empty.
 */
package com.ixsalia.print.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.diamond.R;
import com.ixsalia.start.StartProgram;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import stubs.server.StandInServer;

/** The classic area range (KitchenAreaIgnoreActivity): an ignored area shows switched off; switched on and saved, it is ignored no more. */
@RunWith(RobolectricTestRunner.class)
public class KitchenAreaIgnoreTest {

    @After
    public void stopServer() {
        // Stops the server so the next test does not inherit its store.
        StandInServer.stop();
    }

    @Test
    public void ignoredAreaSwitchedOnLeavesTheList() throws Exception {
        // The server is set up before the shop id and store data the screen reads.
        StartProgram.useStandInServer();
        // Shop 82 matches the table.areas.82 store key.
        RootApplication.getIxsaliaPreferenceManager().setShopId("82");
        StandInServer.STORE.put("table.areas.82", new JSONArray()
                .put(new JSONObject().put("id", "5").put("name", "Hall"))
                .put(new JSONObject().put("id", "6").put("name", "Terrace")).toString());

        KitchenAreaIgnoreActivity screen = Robolectric.buildActivity(KitchenAreaIgnoreActivity.class,
                KitchenAreaIgnoreActivity.newIntent(RuntimeEnvironment.getApplication(), Collections.singletonList(6L))).setup().get();
        ListView list = screen.findViewById(R.id.lvKitchenPrint);
        // The list has a header, so the wrapped adapter is used to index the areas from 0.
        android.widget.BaseAdapter areas = (android.widget.BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(2, areas.getCount());
        View terrace = areas.getView(1, null, list);
        assertEquals("Terrace", ((TextView) terrace.findViewById(R.id.tvProductType)).getText().toString());
        // An ignored area shows switched off.
        assertFalse(((IconFontToggleButton) terrace.findViewById(R.id.openProductType)).isChecked());

        // Clicking the row's container switches Terrace on.
        terrace.findViewById(R.id.item_container).performClick();
        // On this screen the help button in the title bar saves and finishes.
        screen.findViewById(com.ixsalia.db.R.id.ui_titlebar_help_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Hall was never ignored, and Terrace is now on, so the returned ignore list is empty.
        assertEquals(Collections.emptyList(), KitchenAreaIgnoreActivity.getIgnoreList(shadowOf(screen).getResultIntent()));
    }
}
