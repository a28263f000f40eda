/*
 * Tests the unit weight screen that the scale settings open. Both tests add a unit through the
 * dialog that a grid cell opens, then poll with settle until the dialog closes, because the save
 * finishes on the main looper after background work. The first test starts with an empty shop 8
 * and expects the saved unit in the DAO and at the top of the grid. The second test seeds shop 9
 * with two units and checks that the new unit is placed between them by weight.
 */
package com.ixsalia.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.db.bpartnercharge.MemberRankDao;
import com.ixsalia.db.entity.UnitWeightEntity;
import com.ixsalia.diamond.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** Unit weights (scale settings): the scale screen opens the unit weights, where a new unit is saved for the shop. */
@RunWith(RobolectricTestRunner.class)
public class UnitWeightActivityTest {

    @Test
    public void aNewUnitWeightIsSavedAndShown() throws Exception {
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("8");
        // Built without an Intent; the click below only records which screen it starts.
        ScaleSettingActivity scale = Robolectric.buildActivity(ScaleSettingActivity.class).setup().get();
        scale.findViewById(R.id.unit_weight).performClick();
        Intent started = shadowOf(scale).getNextStartedActivity();
        assertEquals(UnitWeightActivity.class.getName(), started.getComponent().getClassName());

        UnitWeightActivity screen = Robolectric.buildActivity(UnitWeightActivity.class, started).setup().get();
        GridView grid = screen.findViewById(R.id.unit_weight_gridview);
        // Gives the grid's load time to finish before its cells are counted.
        settle();
        // The grid has one more cell than there are stored units, and its last cell opens the add
        // dialog: here cell 0, in the second test cell 2.
        assertEquals(1, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.unit_weight_value)).setText("0.5");
        ((EditText) dialog.findViewById(R.id.unit_weight_name)).setText("bag");
        dialog.findViewById(R.id.unit_weight_save).performClick();
        // Polls at most 160 times. Each settle sleeps 2 × 25 ms, which allows about 8 seconds for
        // the save to close the dialog.
        for (int i = 0; i < 160 && dialog.isShowing(); i++) {
            settle();
        }
        // ShadowToast records the latest toast, whose text must be the add-success string.
        assertEquals(screen.getString(R.string.weshop_coupon_add_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // Read back through a new DAO for shop 8: exactly one unit, named bag, with weight 0.5
        // compared at zero tolerance.
        List<UnitWeightEntity> saved = new MemberRankDao(screen).getUnitWeights("8");
        assertEquals(1, saved.size());
        assertEquals("bag", saved.get(0).getUnitName());
        assertEquals(0.5, saved.get(0).getUnitWeight(), 0.0);
        // There are now two cells: the new unit and the add cell after it.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("bag", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_unit_weight_name)).getText().toString());
    }

    @Test
    public void aNewUnitWeightIsListedInWeightOrder() throws Exception {
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("9");
        MemberRankDao dao = new MemberRankDao(RuntimeEnvironment.getApplication());
        // Weights 1.0 and 3.0 leave room for the new 2.0 to land between them.
        dao.insertUnitWeight("cup", 1.0, 1L, "9");
        dao.insertUnitWeight("box", 3.0, 2L, "9");

        UnitWeightActivity screen = Robolectric.buildActivity(UnitWeightActivity.class).setup().get();
        GridView grid = screen.findViewById(R.id.unit_weight_gridview);
        // Waits until the two stored units plus the add cell have loaded.
        for (int i = 0; i < 160 && grid.getAdapter().getCount() < 3; i++) {
            settle();
        }
        assertEquals(3, grid.getAdapter().getCount());
        // Cell 2 is the last one, the add cell that follows cup and box.
        grid.getAdapter().getView(2, null, grid).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.unit_weight_value)).setText("2");
        ((EditText) dialog.findViewById(R.id.unit_weight_name)).setText("bag");
        dialog.findViewById(R.id.unit_weight_save).performClick();
        for (int i = 0; i < 160 && dialog.isShowing(); i++) {
            settle();
        }

        // Three units plus the add cell.
        assertEquals(4, grid.getAdapter().getCount());
        String[] names = new String[3];
        for (int i = 0; i < 3; i++) {
            names[i] = ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_unit_weight_name)).getText().toString();
        }
        // Sorted by weight (1.0, 2.0, 3.0), the names read cup, bag, box. Insertion order would
        // have put bag last.
        assertEquals("[cup, bag, box]", java.util.Arrays.toString(names));
    }

    /**
     * Sleeps so background work can advance, then drains the main looper. Doing this twice lets a
     * callback posted by work that ends during the first pass still run.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 2; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
