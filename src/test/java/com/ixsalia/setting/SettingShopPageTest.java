/*
 * Drives two rows of the settings hub's shop page against the shop database. The first test seeds
 * shop 41 in T_SHOP and opens the shop information screen. It checks that the stored name is
 * loaded into the form, edits the name and address, and presses the title bar's right text. It
 * then reads the row back to see both edits written. The second test stores users of shops 42 and
 * 43, opens user management from the hub and expects only shop 42's user to be listed.
 */
package com.ixsalia.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.ixsalia.auth.UserManagement;
import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.pos.industry.setting.MainSetting;
import com.ixsalia.pos.settings.ShopInfoSettingsActivity;
import com.ixsalia.start.StartProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Shop page: its shop information row opens the shop's name and address, and submit saves the edit; its user row lists the shop's users. */
@RunWith(RobolectricTestRunner.class)
public class SettingShopPageTest {

    @Test
    public void theShopNameAndAddressAreEditedFromTheShopPage() {
        Context context = RuntimeEnvironment.getApplication();
        new PreferenceManager2(context).setShopId("41");
        ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().execSQL(
                "insert into T_SHOP (_id, sShopName, sShopAddress, nShopStatus) values (41, 'Tea corner', 'Old street 1', 1)");
        ShopInfoSettingsActivity screen = StartProgram.openFromSettingsPage(R.string.pos_setting_page_shop, R.id.shop_info, ShopInfoSettingsActivity.class);
        // Runs pending main-looper work so the form is filled before its name field is read.
        shadowOf(Looper.getMainLooper()).idle();
        EditText name = screen.findViewById(R.id.shop_basic_name);
        assertEquals("Tea corner", name.getText().toString());
        name.setText("Tea house");
        screen.<EditText>findViewById(R.id.shop_basic_address).setText("New street 9");
        // The title bar's right text acts as submit. The query below reads the saved values from
        // the database straight after this click, with no waiting.
        screen.findViewById(R.id.title_right_text).performClick();

        // try-with-resources closes the cursor even when an assertion inside the block fails.
        try (Cursor c = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().rawQuery(
                "select sShopName, sShopAddress from T_SHOP where _id = 41", null)) {
            c.moveToFirst();
            assertEquals("Tea house", c.getString(0));
            assertEquals("New street 9", c.getString(1));
        }
    }

    @Test
    public void theUserManagementListsTheShopsUsers() {
        Context context = RuntimeEnvironment.getApplication();
        new PreferenceManager2(context).setShopId("42");
        // Each shop gets one user, and Bob belongs to shop 43, so the list must leave him out.
        ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().execSQL("insert into T_USER (nShopID, sUserName, sUserPhone)"
                + " values (42, 'Ann', '13800000001'), (43, 'Bob', '13800000002')");
        MainSetting hub = StartProgram.openSettingsPage(R.string.pos_setting_page_shop);
        hub.findViewById(R.id.user_management).performClick();
        // The click only records the started Intent. The screen is built from that Intent below so
        // that it receives the same extras the hub sent.
        Intent started = shadowOf(hub).getNextStartedActivity();

        UserManagement screen = Robolectric.buildActivity(UserManagement.class, started).setup().get();
        ListView users = screen.findViewById(R.id.user_management_list);
        assertEquals(1, users.getAdapter().getCount());
        // A row joins the name and phone with two spaces, so Ann and 13800000001 give "Ann
        // 13800000001".
        assertEquals("Ann  13800000001", users.getAdapter().getItem(0));
    }
}
