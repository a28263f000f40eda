/*
 * Checks PaySettings equality and cloning. A clone that changes only its app id and callback URL
 * still equals the original, while a changed fee rate makes the two differ. Comparing with null
 * gives false, and a clone keeps the Alipay flag after later edits.
 */
package com.ixsalia.pos.industry.weiorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Takeaway payment settings: the screens save only when the edited copy differs from the saved one. */
public class PaySettingsTest {

    @Test
    public void onlySwitchesRateAndFlagsCountAsChanges() {
        PaySettings saved = new PaySettings("local");
        // Fee rate 0.6 on the saved copy; the clone starts from the same value.
        saved.setFeeRate(0.6);
        PaySettings edited = saved.clone();
        edited.setAppId("wx-app");
        edited.setCallbackUrl("http://127.0.0.1/cb");
        // App id and callback URL differ here, yet equals still holds, so those fields do not
        // count as changes.
        assertEquals(saved, edited);
        edited.setFeeRate(0.61);
        // Moving the rate from 0.6 to 0.61 is enough to make the copies unequal.
        assertNotEquals(saved, edited);
        // Comparing with null must return false and not throw.
        assertNotEquals(saved, null);
    }

    @Test
    public void theEditedCopyKeepsAlipayOnForTheSave() {
        PaySettings saved = new PaySettings("local");
        saved.setAlipayEnabled(true);
        PaySettings edited = saved.clone();
        edited.setFeeRate(0.6);
        // The flag set before cloning must survive on the clone, even after another field on it is
        // edited.
        assertTrue(edited.isAlipayEnabled());
    }
}
