package com.ixsalia.newopentable.setting;

import static com.ixsalia.start.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.LQKConfiguration;
import com.ixsalia.db.preference.IxsaliaPreferenceManager;
import com.ixsalia.newopentable.table.TableListActivity;
import com.ixsalia.opentable.R;
import com.ixsalia.start.StartProgram;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

/**
 * Box-seat settings (H): the function row switches box seats on and off, the number row opens table management, the
 * ticket printing row opens the print switch that is kept on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class BoxSeatManagerFragmentTest {

    @Test
    public void switchesBoxSeatsAndOpensTableManagement() {
        // The configuration is a singleton, so the flag is reset here so the assertions below
        // start from off.
        LQKConfiguration.getInstance().setBoxSeatEnabled(false);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BoxSeatManagerFragment fragment = new BoxSeatManagerFragment();
        // commitNow attaches the fragment at once, so requireView below already has a view.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.requireView();
        View check = root.findViewById(R.id.box_seat_function_check);
        assertFalse(check.isSelected());

        root.findViewById(R.id.ll_box_seat_function).performClick();
        assertTrue(check.isSelected());
        assertTrue(LQKConfiguration.getInstance().isBoxSeatEnabled());

        // A second click turns the flag back off.
        root.findViewById(R.id.ll_box_seat_function).performClick();
        assertFalse(LQKConfiguration.getInstance().isBoxSeatEnabled());

        root.findViewById(R.id.ll_box_seat_number).performClick();
        // The click only records the intent, and the shadow hands it back so its target class can
        // be compared.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TableListActivity.class.getName(), started.getComponent().getClassName());
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void theTicketPrintingRowSavesPrintingOnTheServer() throws Exception {
        StartProgram.useStandInServer();
        IxsaliaPreferenceManager prefs = RootApplication.getIxsaliaPreferenceManager();
        // Printing starts off, so a later true value can only come from the save below.
        prefs.setOpenTablePrint(false);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BoxSeatManagerFragment fragment = new BoxSeatManagerFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        fragment.requireView().findViewById(R.id.ll_small_ticket_printing).performClick();
        // The screen is built from the intent the row started, so it gets whatever that intent
        // carries.
        BoxSeatPrintSettingActivity screen = Robolectric.buildActivity(BoxSeatPrintSettingActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        View row = screen.findViewById(R.id.ll_box_seat_print);
        // The row has no click listener until the screen has set it up, so clicking earlier would
        // do nothing.
        waitFor(row::hasOnClickListeners);
        row.performClick();
        // The title's right text saves. The test then waits until the saved value turns the
        // preference on.
        screen.findViewById(R.id.title_right_text).performClick();
        waitFor(prefs::isOpenTablePrint);

        assertTrue(screen.findViewById(R.id.box_seat_print_check).isSelected());
        // The server keeps the setting as JSON, with printing stored as 1.
        assertEquals(1, new JSONObject(StandInServer.STORE.get("table.setting." + prefs.getShopId()).toString()).getInt("isOpenPrint"));
    }
}
