/*
 * Uses the local warehouse table through WarehouseDao, with no server involved. One warehouse
 * numbered "001" is saved first. The details screen is then opened for a new warehouse, and the
 * test checks the proposed number, the stored row and the id the screen returns.
 */
package com.ixsalia.warehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixsalia.diamond.R;
import com.ixsalia.warehouse.db.WarehouseDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Warehouses, the details screen: opened for a new warehouse it offers the next number; submit stores it. */
@RunWith(RobolectricTestRunner.class)
public class WarehouseDetailsTest {

    @Test
    public void aNewWarehouseGetsTheNextNumberAndIsStoredOnSubmit() {
        // With "001" stored, the screen proposes "002": the stored number plus one, kept at three
        // digits.
        new WarehouseDao(RuntimeEnvironment.getApplication()).saveInfo("001", "Main", "", "", 0, 0, 'Y', "");
        // A warehouseID of 0 opens the screen for a new warehouse rather than an existing row.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), Warehouse_details.class).putExtra("warehouseID", 0L);
        Warehouse_details screen = Robolectric.buildActivity(Warehouse_details.class, open).setup().get();
        assertEquals("002", ((EditText) screen.findViewById(R.id.wh_numberEdt)).getText().toString());

        ((EditText) screen.findViewById(R.id.wh_nameEdt)).setText("Cold room");
        ((CheckBox) screen.findViewById(R.id.wmd_defaultWarehouse_MoveInBox)).setChecked(true);
        // On this screen the title bar's help button acts as submit.
        screen.findViewById(com.ixsalia.eleme.R.id.ui_titlebar_help_btn).performClick();

        assertTrue(screen.isFinishing());
        // The screen hands back the new row's id as its result code, which getWarehouse then
        // reads.
        long id = shadowOf(screen).getResultCode();
        Cursor stored = new WarehouseDao(screen).getWarehouse(id);
        assertTrue(stored.moveToFirst());
        assertEquals("002", stored.getString(stored.getColumnIndex("sNumber")));
        assertEquals("Cold room", stored.getString(stored.getColumnIndex("sName")));
        // The checked move-in box is stored as "Y".
        assertEquals("Y", stored.getString(stored.getColumnIndex("sIsDefaultMoveIn")));
        stored.close();
    }
}
