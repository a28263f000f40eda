/*
 * Checks when a product type may be sold against weekday lists and start/end time ranges,
 * including a range whose start lies after its end. Fixed ranges are built from Calendar values,
 * and the weekday that must not match is derived from today. It also checks that a type with no
 * limit entry is always available.
 */
package com.ixsalia.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixsalia.db.util.CalendarUtil;
import com.ixsalia.product.SaleDateLimitEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** When a product type may be sold: weekdays, time ranges (also across midnight), types without a limit. */
@RunWith(RobolectricTestRunner.class)
public class SaleTimeCheckerTest {

    /**
     * Calendar.set leaves the millisecond field at its current value, so each built time carries
     * the current millisecond.
     */
    private static long at(int day, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        c.set(2020, Calendar.JANUARY, day, hour, minute, second);
        return c.getTimeInMillis();
    }

    private static final List<Long> WHOLE_DAY = Arrays.asList(at(6, 0, 0, 0), at(6, 23, 59, 59));
    // Begins after it ends: read as running through midnight.
    private static final List<Long> ACROSS_MIDNIGHT = Arrays.asList(at(7, 0, 0, 0), at(6, 23, 59, 59));
    /**
     * Also starts after it ends, but it runs only from 23:59:59 to 00:00, so the test expects the
     * current time to fall outside it.
     */
    private static final List<Long> EMPTY_ACROSS = Arrays.asList(at(6, 23, 59, 59), at(6, 0, 0, 0));

    @Test
    public void weekdaysAndTimeRangesDecide() {
        int today = CalendarUtil.getCurrentDay();
        // today % 7 + 1 wraps 7 to 1, and for any day number from 0 to 7 it never equals today.
        int otherDay = today % 7 + 1;
        SaleTimeChecker checker = SaleTimeChecker.instance;
        // Empty weekday and range lists are read as no limit.
        assertTrue(checker.isWithinSaleTime(Collections.emptyList(), Collections.emptyList()));
        assertTrue(checker.isWithinSaleTime(Collections.singletonList(today), Collections.singletonList(WHOLE_DAY)));
        // A weekday list without today fails, even with no ranges.
        assertFalse(checker.isWithinSaleTime(Collections.singletonList(otherDay), Collections.emptyList()));
        assertTrue(checker.isWithinSaleTime(Collections.emptyList(), Collections.singletonList(ACROSS_MIDNIGHT)));
        assertFalse(checker.isWithinSaleTime(Collections.emptyList(), Collections.singletonList(EMPTY_ACROSS)));
        // One matching range among several is enough.
        assertTrue(checker.isWithinSaleTime(Collections.emptyList(), Arrays.asList(EMPTY_ACROSS, WHOLE_DAY)));

        List<SaleDateLimitEntity> limits = Collections.singletonList(
                new SaleDateLimitEntity(5L, Collections.singletonList(otherDay), Collections.emptyList()));
        // Type 5's only weekday is not today, so it is unavailable.
        assertFalse(checker.isTypeAvailable(5L, limits));
        assertTrue(checker.isTypeAvailable(6L, limits)); // no limit for this type
    }
}
