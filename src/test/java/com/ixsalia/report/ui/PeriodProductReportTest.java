/*
 * Sets reporting hours 8 to 16 for shop 31 and inserts two sales at 10:15 today: Tea, quantity 3,
 * and Cake, quantity 1. It opens PeriodProductReport and polls until its adapter has two rows. It
 * then expects Tea first, with 3 under the "10:00" column.
 */
package com.ixsalia.report.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.text.format.Time;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.report.models.product.PeriodProductModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** Period product report: the screen shows today's sales a product and hour, best seller first. */
@RunWith(RobolectricTestRunner.class)
public class PeriodProductReportTest {

    @Test
    public void todaysProductsAreListedByTheirHours() throws Exception {
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("31");
        // 10:15 falls inside the 8 to 16 window set here.
        RootApplication.getIxsaliaPreferenceManager().setPeriodStartHour(8);
        RootApplication.getIxsaliaPreferenceManager().setPeriodEndHour(16);
        SQLiteDatabase db = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
        Time at10 = new Time();
        // Only hour and minute are replaced, so the seconds stay the current ones.
        // normalize(false) recomputes the fields and returns the time in milliseconds.
        at10.setToNow(); // the screen's "today" (the device clock)
        at10.hour = 10;
        at10.minute = 15;
        for (Object[] sale : new Object[][]{{1, "Tea", 3}, {2, "Cake", 1}}) {
            // Type 100001 with direction 300002 is the same pair TransactionDetailsRefundTest uses
            // for a sale line.
            db.execSQL("insert into T_PRODUCTDOC (nShopID, nProductTransacType, nStcokDirection, nProductID, sProductName,"
                    + " nProductQty, nDateTime) values (31, 100001, 300002, ?, ?, ?, ?)",
                    new Object[]{sale[0], sale[1], sale[2], at10.normalize(false)});
        }

        PeriodProductReport screen = Robolectric.buildActivity(PeriodProductReport.class).setup().get();
        ListView list = screen.findViewById(com.ixsalia.db.R.id.body);
        // The adapter may still be null at first. Each 10 ms pause is followed by idling the main
        // looper so posted UI updates run, for at most 200 rounds.
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getCount() < 2); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        ListAdapter rows = list.getAdapter();
        assertEquals(2, rows.getCount());
        // Each item is a map keyed by column. Tea (3) outsells Cake (1), so it is expected at
        // position 0, and its 10:15 sale counts under the "10:00" hour as the string "3".
        HashMap<?, ?> tea = (HashMap<?, ?>) rows.getItem(0);
        assertEquals("Tea", tea.get(PeriodProductModel.PRODUCT_TITLE));
        assertEquals("3", tea.get("10:00"));
    }
}
