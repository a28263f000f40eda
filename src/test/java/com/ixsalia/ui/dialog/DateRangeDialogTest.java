/*
 * Opens the date dialog on a TextView, sets a day on its picker, presses confirm and checks what
 * reaches the field and the callback. The dialog helper gives a callback that either refuses every
 * day or records each day it is told of. A refused day must leave the field's text and tag
 * untouched and report nothing.
 */
package com.ixsalia.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.text.format.Time;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Reports and exports: picking the start or end day of a range, which the screen may refuse. */
@RunWith(RobolectricTestRunner.class)
public class DateRangeDialogTest {

    /**
     * Returns milliseconds for the given day at 10:30:00 local time. The month is zero-based, as
     * Time.set takes it, and normalize(false) fills in the rest and returns the value.
     */
    private long millis(int year, int month, int day) {
        Time t = new Time();
        t.set(0, 30, 10, day, month, year);
        return t.normalize(false);
    }

    @Test
    public void pickedDayIsShownInTheFieldAndReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView field = new TextView(activity);
        // The tag carries the field's current time. The expected text keeps its 10:30 time of day
        // and takes the year, month and day picked, where month 0 is January.
        field.setTag(millis(2026, 11, 16));
        List<String> reported = new ArrayList<>();
        DateRangeDialog dialog = dialog(activity, "%Y-%m-%d %H:%M", false, reported);
        dialog.showAt(field);
        dialog.getDatePicker().updateDate(2026, 0, 5);
        clickConfirm(dialog);

        assertEquals("2026-01-05 10:30", field.getText().toString());
        assertEquals(millis(2026, 0, 5), ((Long) field.getTag()).longValue());
        assertEquals("2026-01-05 10:30", reported.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void refusedDayLeavesTheFieldAsItWas() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView field = new TextView(activity);
        List<String> reported = new ArrayList<>();
        // No tag is set here and the callback refuses, so the text stays empty and the tag stays
        // null.
        DateRangeDialog dialog = dialog(activity, "%Y-%m-%d", true, reported);
        dialog.showAt(field);
        clickConfirm(dialog);

        assertEquals("", field.getText().toString());
        assertNull(field.getTag());
        assertEquals(0, reported.size());
    }

    /** The dialog in [format]: it refuses every day when [reject] and reports each day it sets to [reported]. */
    private static DateRangeDialog dialog(Activity activity, String format, boolean reject, List<String> reported) {
        DateRangeDialog dialog = new DateRangeDialog(activity, format);
        dialog.setCallback(new DateRangeDialog.DateRangeCallback() {
            @Override
            public boolean rejectRange(TextView textView, String date, long time) {
                return reject;
            }

            @Override
            public void onRangeSet(TextView textView, String date, long time) {
                reported.add(date);
            }
        });
        return dialog;
    }

    /**
     * Reaches confirm through the view tree: the content frame's first child, that child's second
     * child as the button row, and that row's second button. Any change to the dialog's layout
     * breaks this path.
     */
    private static void clickConfirm(DateRangeDialog dialog) {
        android.view.ViewGroup root = (android.view.ViewGroup) dialog.findViewById(android.R.id.content);
        android.view.ViewGroup content = (android.view.ViewGroup) root.getChildAt(0);
        android.view.ViewGroup buttons = (android.view.ViewGroup) content.getChildAt(1);
        buttons.getChildAt(1).performClick();
    }
}
