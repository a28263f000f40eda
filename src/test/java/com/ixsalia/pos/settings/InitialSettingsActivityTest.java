package com.ixsalia.pos.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ViewFlipper;

import org.robolectric.RuntimeEnvironment;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.bpartnercharge.ShopDao;
import com.ixsalia.diamond.R;
import com.ixsalia.main.PosActivity;
import com.ixsalia.models.AddressProvider;
import com.ixsalia.start.StartProgram;
import com.ixsalia.util.helpers.JsonUtils2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/** Initial shop set-up: the shop's name entered on the first step is the one stored when the set-up is done. */
@RunWith(RobolectricTestRunner.class)
public class InitialSettingsActivityTest {

    @Test
    public void theShopNameEnteredIsStoredWhenTheSetupIsDone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The region list (area.json) is not in the first commit: the provider gets a one-province list.
        Field country = AddressProvider.class.getDeclaredField("country");
        country.setAccessible(true);
        country.set(AddressProvider.getInstance(app), JsonUtils2.fromJson(
                "{\"n\":\"CN\",\"l\":[{\"n\":\"Zhejiang\",\"l\":[{\"n\":\"Hangzhou\",\"l\":[{\"n\":\"Xihu\"}]}]}]}",
                AddressProvider.Country.class));
        StartProgram.signInShop("76");
        ShopDao dao = new ShopDao(app);
        dao.getDatabase().execSQL("insert into T_SHOP (_id, sShopName, sShopAddress, nShopStatus, sProvince, sCity,"
                + " sDistrict) values (76, '', 'Lake road 2', 1, 'Zhejiang', 'Hangzhou', 'Xihu')");

        InitialSettingsActivity screen = Robolectric.buildActivity(InitialSettingsActivity.class).setup().get();
        ViewFlipper flipper = screen.findViewById(R.id.flipper);
        EditText name = screen.findViewById(R.id.row_shop_name).findViewById(R.id.et_row_input);
        name.setText("Tea corner");
        screen.findViewById(R.id.btn_next).performClick();
        assertEquals(1, flipper.getDisplayedChild());

        screen.findViewById(R.id.btn_next).performClick();
        try (Cursor c = dao.getDatabase().rawQuery("select sShopName, sProvince from T_SHOP where _id = 76", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Tea corner", c.getString(0));
            assertEquals("Zhejiang", c.getString(1));
        }
        assertEquals(1, AppConfiguration.getShopSettings().getSetupDone());
        assertEquals(PosActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
