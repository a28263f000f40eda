package com.ixsalia.promotion.pricing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixsalia.db.promotion.entity.DateSelectEntity;
import com.ixsalia.db.util.CalendarUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Promotion dates: a promotion applies only inside its period, and a weekly one only on its weekdays. */
@RunWith(RobolectricTestRunner.class)
public class PromotionDateRuleTest {
    private static final long HOUR = 60 * 60 * 1000L;

    @Test
    public void aPromotionAppliesOnlyInsideItsPeriodAndOnItsWeekdays() {
        long now = System.currentTimeMillis();
        assertTrue(PromotionCalculator.INSTANCE.isPromotionDateValid(dates(0, 0, 0, "0000000")));
        assertTrue(PromotionCalculator.INSTANCE.isPromotionDateValid(dates(1, now - HOUR, now + HOUR, "0000000")));
        assertFalse(PromotionCalculator.INSTANCE.isPromotionDateValid(dates(1, now - 2 * HOUR, now - HOUR, "0000000")));
        // weekly, around this time of day: no weekday ticked never applies, every weekday ticked always does
        long timeOfDay = CalendarUtil.getCurrentTimeOfDay();
        assertFalse(PromotionCalculator.INSTANCE.isPromotionDateValid(dates(3, timeOfDay - HOUR, timeOfDay + HOUR, "0000000")));
        assertTrue(PromotionCalculator.INSTANCE.isPromotionDateValid(dates(3, timeOfDay - HOUR, timeOfDay + HOUR, "1111111")));
    }

    private static DateSelectEntity dates(int type, long start, long end, String weekDays) {
        return new DateSelectEntity.Builder().dateType(type).startTime(start).endTime(end)
                .weekDayStr(new StringBuilder(weekDays)).build();
    }
}
