/*
 * Feeds byte frames to the two scale parsers and checks the WeightReading each one returns.
 * AsciiSpaceProtocolParser reads space-separated fields: an integer weight scaled by the decimal
 * count given to its constructor, then a unit price and a total price. MixedBinaryProtocolParser
 * drops non-text framing bytes and reads an S or U stability letter, a decimal weight and a kg or
 * lb unit. Both parsers throw IllegalArgumentException for frames they cannot read.
 */
package com.ixsalia.main.weight.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** Scale data frames as the two scale protocols send them, read into weights. */
public class WeightProtocolParserTest {

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    public void priceScaleFrameGivesWeightAndPrices() {
        // With 3 decimals the integer 1560 becomes 1.560. The 14.60 and 2.28 fields become the
        // unit and total price, and the unit is KG.
        WeightReading r = new AsciiSpaceProtocolParser(3).parse(ascii("1560 14.60 2.28 \r\n"));
        assertEquals(1.560, r.getWeight(), 1e-9);
        assertEquals(14.60, r.getUnitPrice(), 1e-9);
        assertEquals(2.28, r.getTotalPrice(), 1e-9);
        assertEquals(WeightUnit.KG, r.getUnit());
    }

    @Test
    public void priceScaleWeightOnlyLeavesPricesEmpty() {
        // With 2 decimals, 250 becomes 2.50, and the non-numeric second field leaves the unit
        // price null.
        WeightReading r = new AsciiSpaceProtocolParser(2).parse(ascii("250 x"));
        assertEquals(2.50, r.getWeight(), 1e-9);
        assertNull(r.getUnitPrice());
    }

    @Test(expected = IllegalArgumentException.class)
    public void priceScaleRejectsWeightWithPoint() {
        // The weight field must be whole raw units, so 1.560 with a point is rejected.
        new AsciiSpaceProtocolParser(3).parse(ascii("1.560 14.60"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void priceScaleRejectsBlankFrame() {
        // A frame of only spaces and line ending has no weight field.
        new AsciiSpaceProtocolParser(3).parse(ascii("  \r\n"));
    }

    @Test
    public void industrialFrameDropsBinaryHeaderAndReadsStatusAndUnit() {
        // The control bytes 0x02 in front and 0x0d, 0x03 at the end are dropped, and spaces
        // between the dash and the digits are allowed.
        byte[] frame = {0x02, 'S', '-', ' ', ' ', '1', '2', '.', '3', '4', '5', 'k', 'g', 0x0d, 0x03};
        WeightReading r = new MixedBinaryProtocolParser().parse(frame);
        assertEquals(12.345, r.getWeight(), 1e-9);
        assertEquals(WeightStability.STABLE, r.getStatus());
        assertEquals(WeightUnit.KG, r.getUnit());
    }

    @Test
    public void industrialUnstablePoundFrame() {
        WeightReading r = new MixedBinaryProtocolParser().parse(ascii("U- 1.50lb"));
        assertEquals(1.50, r.getWeight(), 1e-9);
        assertEquals(WeightStability.UNSTABLE, r.getStatus());
        assertEquals(WeightUnit.LB, r.getUnit());
    }

    @Test
    public void industrialFrameWithTheWeightRightAfterTheStatusDashIsPositive() {
        // The dash after S is a separator, not a minus sign, so 12.345 stays positive.
        WeightReading r = new MixedBinaryProtocolParser().parse(ascii("S-12.345kg"));
        assertEquals(12.345, r.getWeight(), 1e-9);
        assertEquals(WeightStability.STABLE, r.getStatus());
    }

    @Test(expected = IllegalArgumentException.class)
    public void industrialFrameWithoutDecimalWeightIsRejected() {
        // For this parser the weight must have a decimal point, so a whole 12 is rejected.
        new MixedBinaryProtocolParser().parse(ascii("S- 12kg"));
    }
}
