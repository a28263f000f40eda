/*
 * Writes two product types for shop 21 straight into the T_STRING table. It then opens
 * KitchenPrintRangeActivity with type 301 already ignored, switches off another type and confirms.
 * The result intent must carry both ids: the one passed in and the one just switched off.
 */
package com.ixsalia.print.type;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.ixsalia.db.bpartnercharge.ProductTypeDao;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** The kitchen print range lists the shop's product types; a type switched off is returned as not printed in the kitchen. */
@RunWith(RobolectricTestRunner.class)
public class KitchenPrintRangeTest {

    @Test
    public void switchedOffTypeJoinsTheIgnoreList() {
        // The shop id is set before the insert and the launch, so the rows' nShopID of 21 matches
        // the current shop.
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("21");
        ProductTypeDao dao = new ProductTypeDao(RuntimeEnvironment.getApplication());
        dao.getDatabase().execSQL("insert into T_STRING (_id, nFieldType, sFieldName, nSpareField2, nSpareField3, sIsActive, nShopID)"
                + " values (301, 1, 'Drinks', 0, 1, 'Y', 21), (302, 1, 'Noodles', 0, 2, 'Y', 21)");
        dao.close();

        Intent intent = KitchenPrintRangeActivity.createIntent(RuntimeEnvironment.getApplication(), Collections.singletonList(301L));
        KitchenPrintRangeActivity screen = Robolectric.buildActivity(KitchenPrintRangeActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.lvKitchenPrint);
        assertEquals(2 + 2, list.getAdapter().getCount()); // header and footer spacers around the two types

        // Position 0 is the header spacer. The assertion below shows the row at position 2 is
        // Noodles (id 302), since 301 was already in the list passed in.
        list.getAdapter().getView(2, null, list).findViewById(R.id.item_container).performClick();
        screen.findViewById(R.id.ui_titlebar_help_btn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The incoming id comes first, then the new one: 301 from createIntent, 302 from the
        // click.
        assertEquals(Arrays.asList(301L, 302L),
                KitchenPrintRangeActivity.getIgnoreListFromIntent(shadowOf(screen).getResultIntent()));
    }
}
