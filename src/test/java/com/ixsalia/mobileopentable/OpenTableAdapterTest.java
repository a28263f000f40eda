/*
 * Stores a failed order in PosConnection and builds one table marked as having a message. The
 * table is bound through OpenTableAdapter into a GridView owned by the phone open-table activity.
 * The test checks that the row shows the table name and the resend mark. A click must then open a
 * ResendDialog with the failed-update message, not pass the table to the tap callback.
 * PosConnection keeps static state, so it is reset after the test.
 */
package com.ixsalia.mobileopentable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.dcb.api.client.PosConnection;
import com.ixsalia.entity.PosOrderEntity;
import com.ixsalia.opentable.R;
import com.ixsalia.opentable.common.ResendDialog;
import com.ixsalia.opentable.common.entity.TableEntity;
import com.ixsalia.opentable.common.entity.TableNumberEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's table list: a table whose order failed on the LAN link shows its resend mark, and tapping it (the
 * till keeping the tables) opens the resend dialog with that order.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenTableAdapterTest {

    @After
    public void linkDown() {
        // Clears the static failed-order and link state so later tests start without this order.
        PosConnection.reset();
    }

    @Test
    public void aTableWithAFailedOrderOpensTheResendDialog() {
        AppConfiguration.getInstance().setOpenTableEnabled(true);
        PosOrderEntity failed = new PosOrderEntity();
        // The dialog is expected to show failed_update_number for an order carrying this error
        // code.
        failed.errorCode = "3004";
        // Keyed by 5 and 1, the same first two values given to TableEntity below, which is how the
        // adapter is expected to match this order to the table.
        PosConnection.keepFailedOrder(5, 1, failed);
        TableEntity table = new TableEntity(5, 1, "A1", 4);
        // Without this flag the resend mark is not expected to show.
        table.setExistMessage(true);
        table.setNumberEntity(new TableNumberEntity(1, "T1", 0L, 2, 2, 5));
        List<TableEntity> tables = new ArrayList<>();
        tables.add(table);
        List<TableEntity> tapped = new ArrayList<>();

        PhoneOpenTableActivity screen = Robolectric.buildActivity(PhoneOpenTableActivity.class).setup().get();
        GridView grid = new GridView(screen);
        // The adapter is not kept in a variable. The test reads it back through grid.getAdapter(),
        // so the constructor must attach itself to the grid. tapped::add is the normal tap
        // callback.
        new OpenTableAdapter(screen, tables, grid, tapped::add, success -> { }, null, null);
        // Calls getView directly with no layout pass, which is enough to read the bound texts and
        // visibility.
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals("A1", ((TextView) row.findViewById(R.id.table_name)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_opentable_resend).getVisibility());

        grid.performItemClick(row, 0, 0);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof ResendDialog && shown.isShowing());
        assertEquals(screen.getString(R.string.failed_update_number),
                ((TextView) shown.findViewById(R.id.tv_error_message)).getText().toString());
        // The tap callback stays empty: a table with a failed order goes to the resend dialog
        // instead.
        assertTrue(tapped.isEmpty());
    }
}
