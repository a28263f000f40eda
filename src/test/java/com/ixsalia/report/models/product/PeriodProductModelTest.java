/*
 * Checks PeriodProductModel against T_PRODUCTDOC rows inserted for shop 31. Tea and cake sales
 * (direction 300002) and one tea return (300001) fall at 10:15 and 14:15 today. One row from
 * yesterday and one from shop 32 must be left out. The hour range 8 to 16 decides the columns, and
 * getDataList() gives one row per product, keyed by column label. A second range that wraps past
 * midnight is then checked for its columns only.
 */
package com.ixsalia.report.models.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.report.models.ReportCondition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * The period product report (its screen's data): the day's sales per product and hour from the
 * shop's local orders, returns taken off, best sellers first, only the chosen hours.
 */
@RunWith(RobolectricTestRunner.class)
public class PeriodProductModelTest {

    @Test
    public void salesPerProductAndHourWithReturnsTakenOff() {
        Context context = RuntimeEnvironment.getApplication();
        new PreferenceManager2(context).setShopId("31");
        SQLiteDatabase db = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
        // dayStart is today's midnight, and at10 and at14 are 10:15 and 14:15, because todayAt
        // puts non-zero hours a quarter past.
        long dayStart = todayAt(0), at10 = todayAt(10), at14 = todayAt(14);
        // sales go out of stock (300002); the returned tea comes back in
        insert(db, 31, 1, "Tea", 3, at10, 300002);
        // Tea at 14:15: 2 go out and, on the next row, 1 comes back in.
        insert(db, 31, 1, "Tea", 2, at14, 300002);
        insert(db, 31, 1, "Tea", 1, at14, 300001);
        insert(db, 31, 2, "Cake", 1, at10, 300002);
        // One hour before today's midnight, so outside the condition.
        insert(db, 31, 3, "Old", 9, dayStart - 3600000L, 300002);
        // Same day and hour, but in shop 32, not the current shop.
        insert(db, 32, 4, "Other shop", 9, at10, 300002);

        PeriodProductModel model = new PeriodProductModel(context);
        model.setHourRange(8, 16);
        // Eight columns, one per hour from 08:00 to 15:00; the end hour 16 gets no column.
        assertEquals(8, model.getTimeColumns().size());
        assertEquals("08:00", model.getTimeColumns().get(0).first);
        // 86399999 ms is one day less a millisecond, so the condition covers today up to
        // 23:59:59.999.
        model.setCondition(new ReportCondition(dayStart, dayStart + 86399999L));
        ArrayList<HashMap<String, String>> rows = model.getDataList();

        // Only Tea and Cake remain. Tea comes first with 3 + 2 - 1 = 4, against Cake's 1.
        assertEquals(2, rows.size());
        HashMap<String, String> tea = rows.get(0);
        assertEquals("Tea", tea.get(PeriodProductModel.PRODUCT_TITLE));
        assertEquals("3", tea.get("10:00"));
        // At 14:00 Tea sold 2 and had 1 returned, leaving 1.
        assertEquals("1", tea.get("14:00"));
        // An hour with no sales shows "0" rather than being absent.
        assertEquals("0", tea.get("11:00"));
        assertEquals("Cake", rows.get(1).get(PeriodProductModel.PRODUCT_TITLE));
        assertFalse(model.isPartial());

        // an end hour before the start runs over midnight
        model.setHourRange(22, 2);
        // 22 to 2 gives 22:00, 23:00, 00:00 and 01:00: four columns, the second 23:00 and the
        // fourth 01:00.
        assertEquals("23:00", model.getTimeColumns().get(1).first);
        assertEquals("01:00", model.getTimeColumns().get(3).first);
        assertEquals(4, model.getTimeColumns().size());
    }

    /**
     * Hour 0 keeps minute 0 to mark the start of the day. Other hours get minute 15, so a row sits
     * inside its hour column and not on its edge.
     */
    private static long todayAt(int hour) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, hour == 0 ? 0 : 15);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Every row is transaction type 100001; only the shop, direction, product, name, quantity and
     * time vary.
     */
    private static void insert(SQLiteDatabase db, long shop, long productId, String name, int qty, long time, int direction) {
        db.execSQL("insert into T_PRODUCTDOC (nShopID, nProductTransacType, nStcokDirection, nProductID, sProductName,"
                        + " nProductQty, nDateTime) values (?, 100001, ?, ?, ?, ?, ?)",
                new Object[]{shop, direction, productId, name, qty, time});
    }
}
