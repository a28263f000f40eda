/*
 * Checks the two SMS marketing day dialogs on a bare Activity. The counter dialog starts at a
 * given day, plus raises it by one, and sure hands the number back. The input dialog hands back
 * whatever day is typed. Both callbacks write into the shared picked field, and cancel must close
 * each dialog.
 */
package com.ixsalia.member.setting.marketing.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsalia.vip.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The SMS marketing day pickers: the counter's plus and the typed day are handed back; cancel closes each. */
@RunWith(RobolectricTestRunner.class)
public class DayNumDialogsTest {

    /**
     * This field is set by the dialogs' callbacks; JUnit makes a new instance for each test, so a
     * value never carries over from one test to another.
     */
    private int picked;

    @Test
    public void theCounterHandsBackItsDay() {
        DayNumDialog dialog = new DayNumDialog(Robolectric.buildActivity(Activity.class).setup().get());
        dialog.setCallback(day -> picked = day);
        // Day 3 is passed in as text, and one plus click makes it 4, which both the label and the
        // callback must show.
        dialog.showWithDay("3");
        dialog.findViewById(R.id.btn_plus).performClick();
        assertEquals("4", ((TextView) dialog.findViewById(R.id.tv_sms_day)).getText().toString());
        dialog.findViewById(R.id.ll_sure).performClick();
        assertEquals(4, picked);

        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theTypedDayIsHandedBack() {
        DayNumInputDialog dialog = new DayNumInputDialog(Robolectric.buildActivity(Activity.class).setup().get());
        dialog.setCallback(day -> picked = day);
        // The preset 07 is replaced by 15 before sure, so the callback must report the typed
        // value, not the preset.
        dialog.showWithDayText("07");
        ((EditText) dialog.findViewById(R.id.day)).setText("15");
        dialog.findViewById(R.id.ll_sure).performClick();
        assertEquals(15, picked);

        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
    }
}
