/*
 * Checks when PayConfig.isSameConfig treats two settlement configs as one discount decision and
 * when isEmpty treats a config as empty. Configs match when their code string, their limit's type
 * and their boolean flag all agree, even if the limit amounts differ. A null config and
 * PayConfig.DEFAULT both count as empty.
 */
package com.ixsalia.main.module.settlement.pay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixsalia.auth.EmployeeDiscountLimit;

import org.junit.Test;

/** When the settlement screen takes a new discount decision for the cashier, and when it keeps the old one. */
public class PayConfigTest {

    /**
     * Both leading flags are fixed at true, so each test varies only the limit type and the
     * amount.
     */
    private static EmployeeDiscountLimit limit(short type, double amount) {
        return new EmployeeDiscountLimit(true, true, type, amount);
    }

    @Test
    public void sameCodeLimitTypeAndStateIsTheSameDecision() {
        // The amounts 15 and 30 differ, yet the configs still match, so the amount is not part of
        // the comparison.
        PayConfig a = new PayConfig("20.00", limit((short) 0, 15), false);
        PayConfig b = new PayConfig("20.00", limit((short) 0, 30), false);
        assertTrue(PayConfig.isSameConfig(a, b));
    }

    @Test
    public void otherCodeOrStateIsANewDecision() {
        PayConfig a = new PayConfig("20.00", limit((short) 0, 15), false);
        // Each assertion changes one field of a: first the code 20.00 to 25.00, then the flag
        // false to true, then the limit type 0 to 1.
        assertFalse(PayConfig.isSameConfig(a, new PayConfig("25.00", limit((short) 0, 15), false)));
        assertFalse(PayConfig.isSameConfig(a, new PayConfig("20.00", limit((short) 0, 15), true)));
        assertFalse(PayConfig.isSameConfig(a, new PayConfig("20.00", limit((short) 1, 15), false)));
    }

    @Test
    public void noLimitCountsAsEmpty() {
        assertTrue(PayConfig.isEmpty(null));
        assertTrue(PayConfig.isEmpty(PayConfig.DEFAULT));
        // DEFAULT matches code 0 with the default limit and flag true, but swapping in a real
        // limit of type 0 breaks the match.
        assertTrue(PayConfig.isSameConfig(PayConfig.DEFAULT, new PayConfig("0", EmployeeDiscountLimit.DEFAULT, true)));
        assertFalse(PayConfig.isSameConfig(PayConfig.DEFAULT, new PayConfig("0", limit((short) 0, 15), true)));
    }
}
