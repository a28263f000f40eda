/*
 * Checks that a table's real head count is the sum of the people on each of its table numbers, and
 * that the copy constructor keeps that sum while owning its own first number, so changing the copy
 * leaves the original's count alone. A table whose order info was emptied, or one built without
 * any number, counts zero.
 */
package com.ixsalia.opentable.common.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Open table: a table's head count is the sum over its numbers, as merged checkout counts it. */
public class TableHeadCountTest {

    /**
     * Builds a number whose people count is the second argument, so tables built from these
     * helpers sum exactly the counts passed in.
     */
    private static TableNumberEntity number(int tableNumber, int people) {
        return new TableNumberEntity(tableNumber, "A" + tableNumber, 1000L, people, 1, 7L);
    }

    @Test
    public void mergedNumbersAddUpAndACopyKeepsTheSum() {
        TableEntity table = new TableEntity(7L, 1L, "T7", 8, 1, 1000L, number(1, 3));
        assertEquals(3, table.getRealPerson());
        table.getNumberEntities().add(number(2, 2));
        table.getNumberEntities().add(number(3, 4));
        assertEquals(9, table.getRealPerson());

        TableEntity copy = new TableEntity(table);
        assertEquals(9, copy.getRealPerson());
        assertSame(copy.getNumberEntities().get(0), copy.getNumberEntity());
        // The copy's first number starts at 3; setting it to 5 gives 5 + 2 + 4 = 11 on the copy
        // while the original still sums 3 + 2 + 4 = 9.
        copy.getNumberEntity().setRealPeople(5);
        assertEquals(11, copy.getRealPerson());
        assertEquals(9, table.getRealPerson());
    }

    @Test
    public void clearedOrNumberlessTableSeatsNobody() {
        TableEntity table = new TableEntity(7L, 1L, "T7", 8, 1, 1000L, number(1, 3));
        // emptyOrderInfo is checked on its result only.
        assertEquals(0, table.emptyOrderInfo().getRealPerson());
        @SuppressWarnings("deprecation")
        TableEntity bare = new TableEntity(8L, 1L, "T8", 4, 0, 0L);
        assertEquals(0, bare.getRealPerson());
    }
}
