/*
 * Checks TableChargeCalculator.getBillingUnits across fee types: type 1 bills started hours, type
 * 2 bills started half hours, and type 3 bills minutes to two decimals.
 */
package com.ixsalia.main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Date;

/** Table timer charges: the open time of a table turned into billed hours by its fee type. */
public class TableChargeRulesTest {

    private final TableChargeCalculator calculator = new TableChargeCalculator();

    /**
     * Builds an end time the given number of minutes after a fixed start.
     */
    private double units(long minutes, long feeType) {
        Date start = new Date(1_000_000L);
        return calculator.getBillingUnits(start, new Date(start.getTime() + minutes * 60_000L), feeType);
    }

    @Test
    public void startedHoursAreBilledWhole() {
        assertEquals(1.0, units(0, 1), 0);
        assertEquals(1.0, units(60, 1), 0);
        // 61 minutes starts a second hour, so type 1 bills 2.
        assertEquals(2.0, units(61, 1), 0);
    }

    @Test
    public void startedHalfHoursAreBilledAsHalves() {
        assertEquals(0.5, units(1, 2), 0);
        assertEquals(0.5, units(30, 2), 0);
        // 31 minutes starts a second half hour, so type 2 bills 1.0.
        assertEquals(1.0, units(31, 2), 0);
    }

    @Test
    public void otherFeeTypesBillTheMinutesToTwoDecimals() {
        assertEquals(1.5, units(90, 3), 0);
        // 50 / 60 = 0.8333…, kept to two decimals as 0.83.
        assertEquals(0.83, units(50, 3), 1e-9);
    }

    @Test
    public void secondsAreDroppedAndAClockGoingBackBillsTheMinimum() {
        Date start = new Date(10_000_000L);
        // 60 minutes 59 seconds counts as 60 minutes, so type 1 still bills 1.
        assertEquals(1.0, calculator.getBillingUnits(start, new Date(start.getTime() + 60 * 60_000L + 59_000L), 1), 0);
        // An end five minutes before the start bills the minimum: 1 for type 1 and 0 for type 3.
        assertEquals(1.0, calculator.getBillingUnits(start, new Date(start.getTime() - 5 * 60_000L), 1), 0);
        assertEquals(0.0, calculator.getBillingUnits(start, new Date(start.getTime() - 5 * 60_000L), 3), 0);
    }
}
