/*
 * Checks CouponInfoEntity's discount amount and eligibility for full-reduction, discount, gift and
 * unknown coupon types, and its validity codes for different start and end dates. Coupons are
 * built through the two coupon helpers, which wrap a CouponInfoTypeEntity holding the type,
 * threshold, remission, discount and cap.
 */
package com.ixsalia.main.hycoupon.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

/** What a member coupon takes off a settlement: gift, full-reduction and discount coupons, and when one applies. */
public class CouponInfoEntityTest {

    /**
     * The default validity window runs from 2020-01-01 to 2099-12-31, which covers today for the
     * amount tests.
     */
    private static CouponInfoEntity coupon(int type, double fullPrice, Double remission, Double discount, Double cap) {
        return coupon(type, fullPrice, remission, discount, cap, "2020-01-01", "2099-12-31");
    }

    /**
     * The type is an Integer here so that the last validity check can pass null.
     */
    private static CouponInfoEntity coupon(Integer type, double fullPrice, Double remission, Double discount, Double cap, String start, String end) {
        CouponInfoTypeEntity t = new CouponInfoTypeEntity(type, fullPrice, remission, discount, cap, "");
        return new CouponInfoEntity("C1", 0, 1, t, "", "", start, end);
    }

    @Test
    public void fullReductionTakesTheRemissionOnceTheThresholdIsReached() {
        // Type 2 with threshold 100 and remission 20: 99.99 is below the threshold and gets 0,
        // while 100 and above get 20.
        CouponInfoEntity c = coupon(2, 100, 20.0, null, null);
        assertEquals(0.0, c.getCouponAmount(99.99), 0);
        assertEquals(20.0, c.getCouponAmount(100), 0);
        assertEquals(20.0, c.getCouponAmount(350), 0);
        assertTrue(c.isCouponMeetTheConditions(100));
        assertFalse(c.isCouponMeetTheConditions(99.99));
    }

    @Test
    public void reductionNeverExceedsTheAmount() {
        // A 20 remission on an amount of 15 is cut down to 15.
        assertEquals(15.0, coupon(2, 0, 20.0, null, null).getCouponAmount(15), 0);
    }

    @Test
    public void discountCouponTakesItsShareUpToTheCap() {
        // 8.0 on the ten-point scale leaves 20% off
        CouponInfoEntity c = coupon(1, 50, null, 8.0, 30.0);
        // 49 is below the threshold of 50. 50 × 20% = 10, and 200 × 20% = 40 is capped at 30. A
        // 9.5 discount leaves 5% off, so 90 gives 4.5.
        assertEquals(0.0, c.getCouponAmount(49), 0);
        assertEquals(10.0, c.getCouponAmount(50), 0);
        assertEquals(30.0, c.getCouponAmount(200), 0);
        assertEquals(4.5, coupon(1, 0, null, 9.5, 100.0).getCouponAmount(90), 0);
    }

    @Test
    public void giftAndUnknownCouponsTakeNothingOff() {
        // Type 0 takes nothing off and counts as eligible even at an amount of 0.
        CouponInfoEntity gift = coupon(0, 100, 20.0, null, null);
        assertEquals(0.0, gift.getCouponAmount(500), 0);
        assertTrue(gift.isCouponMeetTheConditions(0));
        // An unrecognized type 7 takes nothing off, and its eligibility is null rather than false.
        CouponInfoEntity unknown = coupon(7, 0, 20.0, 5.0, 50.0);
        assertEquals(0.0, unknown.getCouponAmount(500), 0);
        assertNull(unknown.isCouponMeetTheConditions(500));
    }

    @Test
    public void validityCoversWholeStartAndEndDays() throws Exception {
        // Today is formatted with the same yyyy-MM-dd pattern as the start and end strings, in the
        // default time zone.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Expected codes: 2 for a window that starts and ends today, 3 for one not yet started, 4
        // for one already over, 1 for an empty start, and 0 for a null type.
        assertEquals(2, coupon(2, 0, 1.0, null, null, today, today).getWithinTheValidityPeriod());
        assertEquals(3, coupon(2, 0, 1.0, null, null, "2099-01-01", "2099-12-31").getWithinTheValidityPeriod());
        assertEquals(4, coupon(2, 0, 1.0, null, null, "2020-01-01", "2020-12-31").getWithinTheValidityPeriod());
        assertEquals(1, coupon(2, 0, 1.0, null, null, "", "2099-12-31").getWithinTheValidityPeriod());
        assertEquals(0, coupon(null, 0, 1.0, null, null, "2020-01-01", "2099-12-31").getWithinTheValidityPeriod());
    }
}
