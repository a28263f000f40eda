package com.ixsalia.models;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixsalia.db.entity.SqlQuery;
import com.ixsalia.db.schema.TimeRangeTableModel;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.entity.OrderFlagConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The orders whose pay result is asked for: of the shop, of the kind, in a waiting state, in the time range. */
@RunWith(RobolectricTestRunner.class)
public class PayStatusRequestTest {

    @Test
    public void onlyWaitingOrdersOfTheKindInTheRangeAreAskedAbout() {
        Context context = RuntimeEnvironment.getApplication();
        new PreferenceManager2(context).setShopId("52");
        TimeRangeTableModel model = new TimeRangeTableModel(context);
        SQLiteDatabase db = model.getDatabase();
        String insert = "insert into T_TEMP_PRODUCTDOC (_id,sOrderNo,nShopID,nSpareField1,nStatus,nDateTime,fPayAmount,nPayType) values (?,?,?,?,?,?,?,?)";
        db.execSQL(insert, new Object[]{1, "A-waiting", 52, 0, 0, 5000, 12.5, 1});
        db.execSQL(insert, new Object[]{2, "B-paid", 52, 0, 1, 5000, 3, 1});
        db.execSQL(insert, new Object[]{3, "C-charge", 52, 1, 0, 5000, 50, 2});
        db.execSQL(insert, new Object[]{4, "D-old", 52, 0, 0, 100, 7, 1});
        db.execSQL(insert, new Object[]{5, "E-other-shop", 53, 0, 0, 5000, 9, 1});

        OrderFlagConfig config = new OrderFlagConfig();
        config.setReverseFlags(new Integer[]{0, -4, -2});
        config.setNames(new String[]{"1000", "9000"});
        SqlQuery query = new PayStatusRequest().buildQuery(config, "0");

        List<String> orders = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(query.sql, query.args.split(","))) {
            while (cursor.moveToNext()) {
                orders.add(cursor.getString(cursor.getColumnIndex("sOrderNo")) + "=" + cursor.getString(cursor.getColumnIndex("fAmount")));
            }
        }
        assertEquals(List.of("A-waiting=12.5"), orders);
        model.close();
    }
}
