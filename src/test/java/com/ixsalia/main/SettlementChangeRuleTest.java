package com.ixsalia.main;

import static com.ixsalia.main.PosActivitySettlementDialog.changeOf;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Change due at the cash settlement: what the customer gets back of the cash handed over. */
public class SettlementChangeRuleTest {

    @Test
    public void cashOverTheReceivableIsGivenBackToTheCent() {
        assertEquals(0.1, changeOf(10.1, 10), 0);
        assertEquals(7.66, changeOf(50, 42.34), 0);
        assertEquals(0.0, changeOf(10.004, 10), 0);
    }

    @Test
    public void exactOrShortCashGivesNoChange() {
        assertEquals(0.0, changeOf(42.34, 42.34), 0);
        assertEquals(0.0, changeOf(40, 42.34), 0);
    }
}
