/*
 * Checks that ProductListMerger.INSTANCE.mergeProducts folds equal product lines into one line and
 * merges equal meal-set groups member by member. Each test builds its input with line(), which
 * sets price, volume and amount directly. It then passes the list to the merger and reads the
 * result by position, so the expected order is part of each check.
 */
package com.ixsalia.main;

import static org.junit.Assert.assertEquals;

import com.ixsalia.db.entity.PosActivityProductEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The product lines of a merged settlement (order source 17): equal lines are summed, groups member by member. */
@RunWith(RobolectricTestRunner.class)
public class ProductListMergerTest {

    /** A line whose amount the test sets itself (the price calculation needs the running app). */
    public static class Line extends PosActivityProductEntity {
        /**
         * Only the name differs between test lines; the other parent constructor arguments are the
         * same for every line.
         */
        public Line(String name) {
            super(1L, name, 0);
        }

        /**
         * The empty body means that any call to this method during merging leaves the amount that
         * line() set.
         */
        @Override
        public void calculationValueAmount() {
        }
    }

    /**
     * Category is stored as given; in these tests 2 marks a set and 3 marks the lines that follow
     * it.
     */
    private static PosActivityProductEntity line(String name, int category, double price, double volume) {
        PosActivityProductEntity p = new Line(name);
        p.category = category;
        p.setSalesPrice(price);
        p.setSalesVolumes(volume);
        // The amount is price times volume, so tea at 5 for 2 gives 10.
        p.setAmount(price * volume);
        return p;
    }

    @Test
    public void equalLinesAreSummedAndOthersKeepTheirOrder() {
        // Trace: tea 5×2 and tea 5×1 merge, while tea at price 6 and tea at volume -1 stay
        // separate. The expected order is merged tea, tea at 6, bun, fee, then the negative tea
        // line.
        ArrayList<PosActivityProductEntity> in = new ArrayList<>(Arrays.asList(
                line("tea", 0, 5, 2), line("fee", 1, 3, 1), line("tea", 0, 6, 1), line("tea", 0, 5, 1),
                line("tea", 0, 5, -1), line("bun", 0, 2, 3)));

        ArrayList<PosActivityProductEntity> out = ProductListMerger.INSTANCE.mergeProducts(in);

        // Six lines go in and five come out, because only the two equal tea lines merge.
        assertEquals(5, out.size());
        assertEquals("tea", out.get(0).name);
        assertEquals(3.0, out.get(0).getSalesVolumes(), 0);
        // 10 + 5 = 15, the amounts of the two merged tea lines.
        assertEquals(15.0, out.get(0).getAmount(), 1e-9);
        assertEquals(6.0, out.get(1).getSalesPrice(), 0);
        assertEquals("bun", out.get(2).name);
        assertEquals("fee", out.get(3).name);
        assertEquals(-1.0, out.get(4).getSalesVolumes(), 0);
    }

    @Test
    public void equalMealSetsAreSummedMemberByMemberAndLoneMembersDropped() {
        // The leading spice line belongs to no set and is dropped. The two sets merge to volume 1
        // + 2 = 3 and amount 20 + 40 = 60, and their rice lines to volume 3.
        ArrayList<PosActivityProductEntity> in = new ArrayList<>(Arrays.asList(
                line("spice", 3, 0, 1),
                line("set", 2, 20, 1), line("rice", 3, 0, 1),
                line("set", 2, 20, 2), line("rice", 3, 0, 2)));

        ArrayList<PosActivityProductEntity> out = ProductListMerger.INSTANCE.mergeProducts(in);

        assertEquals(2, out.size());
        assertEquals(3.0, out.get(0).getSalesVolumes(), 0);
        assertEquals(60.0, out.get(0).getAmount(), 1e-9);
        assertEquals("rice", out.get(1).name);
        assertEquals(3.0, out.get(1).getSalesVolumes(), 0);
    }

    @Test
    public void equalMealSetsSumTheirPreTaxAmounts() {
        PosActivityProductEntity first = line("set", 2, 20, 1);
        PosActivityProductEntity second = line("set", 2, 20, 2);
        // The pre-tax amounts are expected to add up to 18 + 36 = 54 on the merged set.
        first.setAmountOfNoTax(18);
        second.setAmountOfNoTax(36);

        ArrayList<PosActivityProductEntity> out = ProductListMerger.INSTANCE.mergeProducts(new ArrayList<>(Arrays.asList(first, second)));

        assertEquals(54.0, out.get(0).getAmountOfNoTax(), 1e-9);
    }
}
