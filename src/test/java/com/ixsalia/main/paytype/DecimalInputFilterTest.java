package com.ixsalia.main.paytype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.SpannedString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The amount field of the settlement: with the filter on, a full fraction must end in 0 or 5. */
@RunWith(RobolectricTestRunner.class)
public class DecimalInputFilterTest {

    /** Types {@code typed} at the end of {@code text}; null means the edit is kept. */
    private static CharSequence type(DecimalInputFilter filter, String text, String typed) {
        SpannedString dest = new SpannedString(text);
        return filter.filter(typed, 0, typed.length(), dest, text.length(), text.length());
    }

    @Test
    public void fullFractionEndsInZeroOrFive() {
        DecimalInputFilter filter = new DecimalInputFilter(false, 2, true, false);
        assertNull(type(filter, "12.3", "5"));
        assertNull(type(filter, "12.3", "0"));
        assertEquals("", type(filter, "12.3", "4"));
        assertEquals("", type(filter, "0.0", "1"));
    }

    @Test
    public void shorterFractionsAndWholeAmountsPass() {
        DecimalInputFilter filter = new DecimalInputFilter(false, 2, true, false);
        assertNull(type(filter, "12", "3"));
        assertNull(type(filter, "12.", "3"));
        // one decimal place: the first fraction digit is already the last
        assertEquals("", new DecimalInputFilter(false, 1, true, false).filter("3", 0, 1, new SpannedString("12."), 3, 3));
    }

    @Test
    public void filterOffOrEmptyAllowedKeepsEveryEdit() {
        assertNull(type(new DecimalInputFilter(false, 2, false, false), "12.3", "4"));
        assertNull(type(new DecimalInputFilter(true, 2, true, true), "12.3", "4"));
        assertEquals("", type(new DecimalInputFilter(true, 2, true, false), "12.3", "4"));
    }
}
