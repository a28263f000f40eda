/*
 * Runs the warehouse screens against the local database: the Warehouse list with its search field,
 * WarehouseCreate, and WarehouseChange for editing and deleting. The first test carries one row
 * through every step. It relies on the list querying again when its search text changes. The other
 * tests check that a new search closes the cursor it replaces, and that an unused warehouse can be
 * deleted while another is used by a stock document. Cursors from WarehouseDao.getWarehouse are
 * closed after use.
 */
package com.ixsalia.warehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.diamond.R;
import com.ixsalia.models.SessionInfo;
import com.ixsalia.warehouse.db.WarehouseDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Warehouses: one is created, listed, edited and deleted by the session's user. */
@RunWith(RobolectricTestRunner.class)
public class WarehouseTest {

    @Test
    public void aWarehouseIsCreatedListedEditedAndDeleted() {
        Warehouse list = Robolectric.buildActivity(Warehouse.class).setup().get();
        // The session's user id is set to "0" before rows are created, so the rows belong to that
        // user.
        new SessionInfo(list).setUserId("0");
        ListView rows = list.findViewById(R.id.wh_lv);
        // The list starts empty, so the later count of 1 can only be the created row.
        assertEquals(0, rows.getAdapter().getCount());

        WarehouseCreate create = Robolectric.buildActivity(WarehouseCreate.class).setup().get();
        ((EditText) create.findViewById(R.id.wh_numberEdt)).setText("W01");
        ((EditText) create.findViewById(R.id.wh_nameEdt)).setText("Back store");
        ((EditText) create.findViewById(R.id.wh_addressEdt)).setText("Yard 2");
        // The title bar's help button submits the new warehouse and closes the screen.
        create.findViewById(com.ixsalia.eleme.R.id.ui_titlebar_help_btn).performClick();
        assertTrue(create.isFinishing());

        ((EditText) list.findViewById(R.id.wh_SearchValue)).setText("Back");
        // Typing in the search field runs the query again, so only now does the row saved by the
        // other activity appear; "Back" matches "Back store".
        assertEquals(1, rows.getAdapter().getCount());
        // A ListView creates no child views until it is measured and laid out.
        rows.measure(0, 0);
        // This gives the list a 480 by 800 area, so getChildAt(0) exists.
        rows.layout(0, 0, 480, 800);
        assertEquals("Back store", ((TextView) rows.getChildAt(0).findViewById(R.id.wh_NameValue)).getText().toString());
        // Passing the adapter's item id, which is the row id, makes the click start
        // WarehouseChange with a warehouseID extra.
        rows.performItemClick(rows.getChildAt(0), 0, rows.getAdapter().getItemId(0));
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(WarehouseChange.class.getName(), next.getComponent().getClassName());

        // Building from the started intent gives the change screen the same warehouseID.
        WarehouseChange change = Robolectric.buildActivity(WarehouseChange.class, next).setup().get();
        EditText name = change.findViewById(R.id.wh_nameEdt);
        assertEquals("Back store", name.getText().toString());
        name.setText("Front store");
        change.findViewById(com.ixsalia.eleme.R.id.ui_titlebar_help_btn).performClick();
        assertTrue(change.isFinishing());
        // The same id the change screen edited; the default of 0 is used only if the extra is
        // absent.
        Cursor stored = new WarehouseDao(list).getWarehouse(next.getLongExtra("warehouseID", 0));
        assertTrue(stored.moveToFirst());
        assertEquals("Front store", stored.getString(stored.getColumnIndex("sName")));
        stored.close();

        // A fresh WarehouseChange from the same intent loads the edited row so it can be deleted.
        WarehouseChange delete = Robolectric.buildActivity(WarehouseChange.class, next).setup().get();
        delete.findViewById(R.id.wh_deleteBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the dialog's button posted, so the deletion and
        // finish happen before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(delete.isFinishing());
        Cursor gone = new WarehouseDao(list).getWarehouse(next.getLongExtra("warehouseID", 0));
        // moveToFirst returning false shows the row is gone.
        assertFalse(gone.moveToFirst());
        gone.close();
    }

    /** A new search replaces the list's cursor and closes the one it replaced. */
    @Test
    public void aNewSearchClosesTheListsEarlierCursor() {
        Warehouse list = Robolectric.buildActivity(Warehouse.class).setup().get();
        ListView rows = list.findViewById(R.id.wh_lv);
        // The cursor is captured before the search so it can be checked after being replaced.
        Cursor earlier = ((SimpleCursorAdapter) rows.getAdapter()).getCursor();
        ((EditText) list.findViewById(R.id.wh_SearchValue)).setText("Back");
        assertTrue(earlier.isClosed());
    }

    /** A stock document on one warehouse keeps only that one from being deleted, not another. */
    @Test
    public void anUnusedWarehouseIsDeletedWhileAnotherHasAStockDocument() {
        WarehouseDao dao = new WarehouseDao(RuntimeEnvironment.getApplication());
        // saveInfo returns the new row's id, which the stock document then references.
        long used = dao.saveInfo("W01", "Back store", "", "", 0, 0, 'Y', "");
        long unused = dao.saveInfo("W02", "Front store", "", "", 0, 0, 'Y', "");
        // A document header is inserted directly, tied to the first warehouse only; the second is
        // left without any document.
        ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().execSQL(
                "INSERT INTO T_PRODUCTDOC_HEADER (sOrderNo, nWarehouseID) VALUES (?, ?)", new Object[]{"PO1", used});

        Intent edit = new Intent(RuntimeEnvironment.getApplication(), WarehouseChange.class).putExtra("warehouseID", unused);
        WarehouseChange delete = Robolectric.buildActivity(WarehouseChange.class, edit).setup().get();
        delete.findViewById(R.id.wh_deleteBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Finishing shows the delete went ahead for the warehouse that no document references.
        assertTrue(delete.isFinishing());
    }
}
