/*
 * Seeds two active product types for shop 5 and checks how the kitchen print screen lists them.
 * The shop id is set through PreferenceManager2, and the rows go straight into T_STRING before the
 * activity is built, so the list adapter sees exactly these two. The first row's name and checkbox
 * are read. Its checkbox is then clicked and the row is built again from the adapter.
 */
package com.ixsalia.pos.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Kitchen print product types: the shop's product types are listed, each switched on, and a switch can be turned off. */
@RunWith(RobolectricTestRunner.class)
public class KitchenPrintSettingTest {

    @Test
    public void listsTheShopsProductTypesSwitchedOn() {
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("5");
        // Each array binds _id, sFieldName and nSpareField3, in that order. The SQL fixes the shop
        // id at 5, field type 1 and the active flag Y.
        for (Object[] type : new Object[][]{{7001, "Drinks", 1}, {7002, "Cakes", 2}}) {
            ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().execSQL(
                    "insert into T_STRING (_id,nShopID,nFieldType,sFieldName,sIsActive,nSpareField3) values (?,5,1,?,'Y',?)", type);
        }

        KitchenPrintSetting screen = Robolectric.buildActivity(KitchenPrintSetting.class).setup().get();
        ListView list = screen.findViewById(R.id.lvKitchenPrint);
        // The count is exactly 2, so no other active types may exist for shop 5 when the screen
        // opens.
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Drinks", ((TextView) first.findViewById(R.id.tvProductType)).getText().toString());
        CheckBox printed = first.findViewById(R.id.openProductType);
        assertTrue(printed.isChecked());

        printed.performClick();
        // getView with a null convertView builds a fresh row, so the unchecked state must come
        // from the adapter's data, not from the view that was clicked.
        assertFalse(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.openProductType)).isChecked());
    }
}
