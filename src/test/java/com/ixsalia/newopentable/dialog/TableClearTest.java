package com.ixsalia.newopentable.dialog;

import static com.ixsalia.newopentable.dialog.TableLists.open;
import static com.ixsalia.newopentable.dialog.TableLists.pane;
import static com.ixsalia.newopentable.dialog.TableLists.show;
import static org.junit.Assert.assertEquals;

import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.newopentable.fragment.TableOrderInfoFragment;
import com.ixsalia.opentable.R;
import com.ixsalia.start.StartProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubs.server.StandInServer;

/** The table list's clear: from an open table's order pane, the owner's clear asks to confirm, and confirmed the order is closed on the server. */
@RunWith(RobolectricTestRunner.class)
public class TableClearTest {

    @Test
    public void aConfirmedClearClosesTheTablesOrder() throws Exception {
        TableListDialog dialog = show("68", "C1");
        // Set before the table is opened, so the clear below is tapped under this role.
        RootApplication.getIxsaliaPreferenceManager().setUserRole("150001");
        // The returned value is the order id that the pane's pending order must match before clear
        // is tapped.
        long c1 = open(dialog, 0, "C1", "68", 5);

        StartProgram.tapRow(dialog.requireView().findViewById(R.id.rvTable), 0);
        // Four conditions: the pane type, its view, a non-null pending order, and that order's id
        // equal to c1. Without the id check, an older or not-yet-loaded order could pass.
        StartProgram.waitFor(() -> pane(dialog) instanceof TableOrderInfoFragment && pane(dialog).getView() != null
                && dialog.getViewModel2().getPendingOrder().getValue() != null
                && dialog.getViewModel2().getPendingOrder().getValue().getId() == c1);
        pane(dialog).requireView().findViewById(R.id.llClearTable).performClick();
        // The confirmation is a PopupWindow, not a dialog, so it is found through the application
        // shadow's latest popup.
        PopupWindow confirm = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.confirm_to_close_the_current_order),
                ((TextView) confirm.getContentView().findViewById(R.id.tvMsg)).getText().toString());
        confirm.getContentView().findViewById(R.id.tv_confirm).performClick();

        // The only proof of the clear is the key leaving the store; the wait fails if it never
        // goes.
        StartProgram.waitFor(() -> !StandInServer.STORE.containsKey("table.order.68.5"));
    }
}
