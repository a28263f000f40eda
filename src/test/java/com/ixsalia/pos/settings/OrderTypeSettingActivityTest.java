/*
 * Follows the order type row from the MainSetting hub to OrderTypeSettingActivity. The intent
 * started by the click is captured and used to build the second screen. That screen's list
 * container must hold five rows, with the table order label in the third.
 */
package com.ixsalia.pos.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.pos.industry.setting.MainSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Order types: the cashier page's order type row opens the list of the order types the till tells apart. */
@RunWith(RobolectricTestRunner.class)
public class OrderTypeSettingActivityTest {

    @Test
    public void theCashierPageOpensTheFiveOrderTypes() {
        MainSetting hub = Robolectric.buildActivity(MainSetting.class).setup().get();
        hub.findViewById(R.id.order_type).performClick();
        // Robolectric records the started intent instead of launching it, so the test builds the
        // next activity itself from that intent.
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(OrderTypeSettingActivity.class.getName(), next.getComponent().getClassName());

        OrderTypeSettingActivity screen = Robolectric.buildActivity(OrderTypeSettingActivity.class, next).setup().get();
        LinearLayout list = screen.findViewById(R.id.order_type_list);
        assertEquals(5, list.getChildCount());
        // Child 2, the third row, is a TextView that shows the pos_table_order string from the db
        // module's resources.
        assertEquals(screen.getString(com.ixsalia.db.R.string.pos_table_order), ((TextView) list.getChildAt(2)).getText().toString());
    }
}
