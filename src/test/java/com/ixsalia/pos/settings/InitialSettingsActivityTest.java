/*
 * Walks the first-run shop set-up from a seeded shop row to the main till screen. The shop id is
 * signed in and its T_SHOP row is inserted with an empty name before the activity is built, so the
 * screen edits that row. The test types a name and picks a province from the dialog the province
 * field opens. Two btn_next taps then move the ViewFlipper from child 0 to child 1 and finish the
 * set-up. Afterwards it checks the stored row, the setup flag, the activity started next and that
 * the screen is finishing.
 */
package com.ixsalia.pos.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewFlipper;

import org.robolectric.RuntimeEnvironment;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.bpartnercharge.ShopDao;
import com.ixsalia.diamond.R;
import com.ixsalia.main.PosActivity;
import com.ixsalia.start.StartProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** Initial shop set-up: the shop's name and the region picked on the first step are the ones stored when the set-up is done. */
@RunWith(RobolectricTestRunner.class)
public class InitialSettingsActivityTest {

    @Test
    public void theShopNameAndRegionPickedAreStoredWhenTheSetupIsDone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Shop 76 is signed in before any row with _id 76 exists. The insert and the later select
        // both use that same id.
        StartProgram.signInShop("76");
        ShopDao dao = new ShopDao(app);
        dao.getDatabase().execSQL("insert into T_SHOP (_id, sShopName, sShopAddress, nShopStatus, sProvince, sCity,"
                + " sDistrict) values (76, '', 'Lake road 2', 1, '浙江省', '杭州市', '西湖区')");

        InitialSettingsActivity screen = Robolectric.buildActivity(InitialSettingsActivity.class).setup().get();
        ViewFlipper flipper = screen.findViewById(R.id.flipper);
        EditText name = screen.findViewById(R.id.row_shop_name).findViewById(R.id.et_row_input);
        name.setText("Tea corner");
        // The province picker lists the shipped region list (assets/area.json); a province picked gives its capital
        // and that city's first district.
        screen.findViewById(R.id.tv_province).performClick();
        ListView provinces = ShadowDialog.getLatestDialog().findViewById(com.ixsalia.infrastructure.R.id.ss_listview);
        // Row 3 of the province dialog's list is tapped through its spinner_lay child. The
        // assertions below expect that row to be 广东省, which replaces the seeded province, city and
        // district.
        provinces.getAdapter().getView(3, null, provinces).findViewById(com.ixsalia.infrastructure.R.id.spinner_lay).performClick();
        screen.findViewById(R.id.btn_next).performClick();
        // The first next only moves the flipper on to its second child; nothing is checked in the
        // table yet.
        assertEquals(1, flipper.getDisplayedChild());

        // The second next completes the set-up and writes the row read here. The cursor is closed
        // by try-with-resources.
        screen.findViewById(R.id.btn_next).performClick();
        try (Cursor c = dao.getDatabase().rawQuery("select sShopName, sProvince, sCity, sDistrict from T_SHOP where _id = 76", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Tea corner", c.getString(0));
            assertEquals("广东省", c.getString(1));
            assertEquals("广州市", c.getString(2));
            assertEquals("越秀区", c.getString(3));
        }
        // The shop settings mark the set-up as done with 1.
        assertEquals(1, AppConfiguration.getShopSettings().getSetupDone());
        // On completion the screen starts PosActivity and finishes itself, so the user does not
        // come back to the set-up.
        assertEquals(PosActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
