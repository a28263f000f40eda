package com.ixsalia.util;

import static org.junit.Assert.assertEquals;

import com.ixsalia.util.helpers.NumberFormatter;

import org.junit.After;
import org.junit.Test;

/** The settlement's rounding amount: what brings a payable amount half up to the shop's amount digits. */
public class RoundingUtilTest {

    @After
    public void restoreDigits() {
        NumberFormatter.amountDigits = 2;
    }

    @Test
    public void roundsHalfUpToTheAmountDigits() {
        assertEquals(0.004, RoundingUtil.getRoundingAmount(88.456), 1e-9);
        assertEquals(-0.004, RoundingUtil.getRoundingAmount(88.454), 1e-9);
        assertEquals(0.005, RoundingUtil.getRoundingAmount(10.005), 1e-9);
        assertEquals(0.0, RoundingUtil.getRoundingAmount(12.3), 0);
        // A shop without cents rounds to whole units.
        NumberFormatter.amountDigits = 0;
        assertEquals(0.5, RoundingUtil.getRoundingAmount(12.5), 1e-9);
        assertEquals(-0.4, RoundingUtil.getRoundingAmount(12.4), 1e-9);
    }
}
