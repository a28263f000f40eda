/*
 * Checks that two scale line parsers turn serial text into a weight in kilograms and reject lines
 * they cannot read.
 */
package com.ixsalia.scales.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job P: a scale's serial line becomes the weight on the till. */
@RunWith(RobolectricTestRunner.class)
public class ScaleResultTest {

    @Test
    public void qianFengLineInGramsGivesKilograms() {
        // The test fails first if the Robolectric SDK level is anything other than 35.
        assertEquals(35, Build.VERSION.SDK_INT);
        // The QianFeng line "1837" is a gram count, and 1837 / 1000 gives 1.837 kg.
        assertEquals(1.837, QianFengResult.parse("1837").getWeight(), 1e-9);
        // The three-digit line "999" is rejected with IllegalArgumentException instead of being
        // turned into a weight.
        assertThrows(IllegalArgumentException.class, () -> QianFengResult.parse("999"));
    }

    @Test
    public void dingJianTakesTheLastWordWithDigits() {
        assertEquals(2.5, DingJianResult.parse("ST GS 2.500kg").getWeight(), 1e-9);
        // "ST GS" has no word that contains a digit, so there is nothing to read as a weight.
        assertThrows(IllegalArgumentException.class, () -> DingJianResult.parse("ST GS"));
    }
}
