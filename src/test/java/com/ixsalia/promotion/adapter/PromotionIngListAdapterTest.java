/*
 * Binds one promotion row at a time through the adapter's own create and bind calls, without a
 * RecyclerView, and reads the row's text views. rowTime wraps a given time rule in a promotion
 * named Lunch for Members. It checks the name and audience cells and returns the time cell, so
 * each assertion in the test states only the expected time text for one date type.
 */
package com.ixsalia.promotion.adapter;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixsalia.db.promotion.entity.DateSelectEntity;
import com.ixsalia.db.promotion.entity.PeopleTypeEntity;
import com.ixsalia.db.promotion.entity.PromotionEntity;
import com.ixsalia.promotion.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;

/** The running promotions list shows each promotion's name, when it runs and who may use it. */
@RunWith(RobolectricTestRunner.class)
public class PromotionIngListAdapterTest {

    private static String rowTime(DateSelectEntity time) {
        PromotionEntity promotion = new PromotionEntity.Builder().setName("Lunch").setDateSelect(time)
                .setCustomerLimit(new PeopleTypeEntity(1, "Members")).build();
        PromotionIngListAdapter adapter = new PromotionIngListAdapter(Arrays.asList(promotion));
        // A bare FrameLayout is enough as the parent, because the row is never attached to a list.
        BaseViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals("Lunch", ((TextView) row.getView(R.id.tv_promotion_name)).getText().toString());
        assertEquals("Members", ((TextView) row.getView(R.id.tv_promotion_object)).getText().toString());
        return ((TextView) row.getView(R.id.tv_promotion_time)).getText().toString();
    }

    @Test
    public void rowsTellWhenThePromotionRuns() throws Exception {
        // Both times are parsed in the default time zone. The expected text assumes the row
        // formats them back in the same zone, which gives 10:00-12:30.
        SimpleDateFormat cycle = new SimpleDateFormat("HH:mm:ss");
        long from = cycle.parse("10:00:00").getTime();
        long to = cycle.parse("12:30:00").getTime();
        // Weekly rule (type 3) with one flag per weekday. Here "1010000" sets the first and third
        // flags, which the row shows as Mon and Wed.
        assertEquals("Every Mon, Wed 10:00-12:30", rowTime(new DateSelectEntity.Builder().dateType(3)
                .startTime(from).endTime(to).weekDayStr(new StringBuilder("1010000")).build()));
        // Monthly rule (type 4) with one flag per day of the month. "100000000000001" sets the 1st
        // and 15th flags, which shows as days 1 and 15.
        assertEquals("Days 1, 15 of each month 10:00-12:30", rowTime(new DateSelectEntity.Builder().dateType(4)
                .startTime(from).endTime(to).monthDayStr(new StringBuilder("100000000000001")).build()));
        assertEquals("Every day 10:00-12:30", rowTime(new DateSelectEntity.Builder().dateType(2)
                .startTime(from).endTime(to).build()));
        // Type 0 needs no times or flags and shows as Always.
        assertEquals("Always", rowTime(new DateSelectEntity.Builder().dateType(0).build()));
    }
}
