/*
 * Drives SerialNumberModel's static terminal prefix and document counter through three cases.
 * First, numbers follow each other. Next, a stored billDocumentDay with daily mode off leaves the
 * count running. Last, the same day with daily mode on makes numbering start again at 1.
 */
package com.ixsalia.models;

import static org.junit.Assert.assertEquals;

import com.ixsalia.db.AppConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bill numbers that settlement gives each order: terminal number plus a document number that moves on. */
@RunWith(RobolectricTestRunner.class)
public class SerialNumberModelTest {

    @Test
    public void billNumbersFollowEachOtherAndRestartOnANewDayInDailyMode() {
        // The prefix is joined to the number as it stands, so 41 gives "T2-41".
        SerialNumberModel.setTerminalNo("T2-");
        SerialNumberModel.setDocumentNo(41);
        assertEquals("T2-41", SerialNumberModel.generateBillNumber());
        // After producing 41 the counter reads 42, so generateBillNumber returns the current
        // number and then moves it on by one.
        assertEquals(42, SerialNumberModel.getDocumentNo(false));
        assertEquals("T2-42", SerialNumberModel.nextBillNumber());

        AppConfiguration.getInstance().put("billDocumentDay", "20000101");
        // With daily mode still off, the stored day does not reset the count: 43 follows 42.
        assertEquals("T2-43", SerialNumberModel.generateBillNumber());
        // Set once more just before daily mode is turned on, so the next call sees that day with
        // the mode enabled. Numbering restarts at 1, then 2 follows.
        AppConfiguration.getInstance().put("billDocumentDay", "20000101");
        AppConfiguration.ShopSettingsHolder().setBillNumberModeEnabled(true);
        assertEquals("T2-1", SerialNumberModel.generateBillNumber());
        assertEquals("T2-2", SerialNumberModel.generateBillNumber());
    }
}
