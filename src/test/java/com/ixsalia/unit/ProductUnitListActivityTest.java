/*
 * Sets shop preferences, opens the unit list screen and works its add editor and list rows, using
 * StartProgram helpers to wait for the adapter to fill. The first test reads the saved name back
 * from the shop database by the new unit's id. The second stores two units through ProductUnitDao
 * first, then checks that the tapped row's bg view is the activated one.
 */
package com.ixsalia.unit;

import static com.ixsalia.start.StartProgram.tapRow;
import static com.ixsalia.start.StartProgram.waitFor;
import static com.ixsalia.start.StartProgram.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsalia.db.bpartnercharge.ProductUnitDao;
import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.entity.ProductUnitEntity;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Product units: a unit added on the unit screen's editor is kept in the shop db and shown among the units. */
@RunWith(RobolectricTestRunner.class)
public class ProductUnitListActivityTest {

    /**
     * Reads sFieldName of the T_STRING row with the given _id, or returns an empty string if there
     * is no such row; try-with-resources closes the cursor.
     */
    private static String storedName(long id) {
        try (Cursor c = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection()
                .rawQuery("select sFieldName from T_STRING where _id = ?", new String[]{String.valueOf(id)})) {
            return c.moveToFirst() ? c.getString(0) : "";
        }
    }

    @Test
    public void anAddedUnitIsStoredAndShown() throws Exception {
        PreferenceManager2 prefs = new PreferenceManager2(RuntimeEnvironment.getApplication());
        prefs.setShopId("5");
        prefs.setUserRole("150001");
        ProductUnitListActivity screen = Robolectric.buildActivity(ProductUnitListActivity.class).setup().get();
        screen.findViewById(R.id.btn_create_product_unit).performClick();
        // Runs queued main-looper work so the editor DialogFragment is added and can be found by
        // its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment editor = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("showUnitDialog");
        ((EditText) editor.requireView().findViewById(R.id.et_unit_name)).setText("Tray");
        editor.requireView().findViewById(R.id.sure).performClick();

        RecyclerView units = screen.findViewById(R.id.rv_product_unit);
        ProductUnitAdapter adapter = (ProductUnitAdapter) units.getAdapter();
        // Waits until the last adapter row is named Tray, so the id read below belongs to the new
        // unit.
        waitFor(() -> !adapter.getData().isEmpty() && "Tray".equals(adapter.getData().get(adapter.getData().size() - 1).getName()));
        ProductUnitEntity added = adapter.getData().get(adapter.getData().size() - 1);
        assertEquals("Tray", storedName(added.getId()));
    }

    @Test
    public void aTappedUnitIsShownAsChosen() throws Exception {
        PreferenceManager2 prefs = new PreferenceManager2(RuntimeEnvironment.getApplication());
        prefs.setShopId("5");
        ProductUnitDao dao = new ProductUnitDao(RuntimeEnvironment.getApplication());
        dao.addUnit(new ProductUnitEntity(9001, "Jin", 254));
        dao.addUnit(new ProductUnitEntity(9002, "Liang", 254));
        // The dao is closed before the screen opens and reads the units.
        dao.close();
        ProductUnitListActivity screen = Robolectric.buildActivity(ProductUnitListActivity.class).setup().get();
        RecyclerView units = screen.findViewById(R.id.rv_product_unit);
        ProductUnitAdapter adapter = (ProductUnitAdapter) units.getAdapter();
        waitFor(() -> adapter.getData().size() >= 2);

        tapRow(units, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Rebinds every row and waits for the rows to be laid out, so the activated state from the
        // tap is applied to the views checked below.
        adapter.notifyDataSetChanged();
        waitForRows(units);
        // Children 0 and 1 are taken as adapter positions 0 and 1, so the list is expected to be
        // unscrolled.
        assertTrue(units.getChildAt(1).findViewById(R.id.bg).isActivated());
        assertFalse(units.getChildAt(0).findViewById(R.id.bg).isActivated());
    }
}
