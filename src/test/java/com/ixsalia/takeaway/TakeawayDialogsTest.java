/*
 * Runs two takeaway dialogs on a bare Robolectric activity. The help dialog's check button is
 * clicked once with no platform enabled and again after one platform is switched on in
 * preferences. Each time the test checks the toast, the started activity and whether the dialog
 * stays up. The daily dialog is driven through its date picker and its confirm button, and a
 * Kotlin lambda catches the time it hands on.
 */
package com.ixsalia.takeaway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.diamond.R;
import com.ixsalia.eleme.ElemeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import kotlin.Unit;

/** The takeaway help and daily order dialogs. */
@RunWith(RobolectricTestRunner.class)
public class TakeawayDialogsTest {

    /** "Check" opens the bound platform's order screen; with no platform bound it says so and stays open. */
    @Test
    public void helpsCheckOpensTheBoundPlatform() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TakeOutHelpDialog dialog = new TakeOutHelpDialog(activity);
        dialog.show();
        dialog.findViewById(R.id.tvToCheck).performClick();
        // Idling the main looper runs the work posted by the click, so the toast assertion can see
        // its result.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.you_have_not_bound_any_takeaway_shop), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Enabling this one platform is enough for the same button to start that platform's
        // activity and close the dialog.
        RootApplication.getIxsaliaPreferenceManager().setElemeEnabled(true);
        dialog.findViewById(R.id.tvToCheck).performClick();
        assertEquals(ElemeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());
    }

    /** The daily order dialog shows today, its date picker changes the day, and confirming hands on that day's start. */
    @Test
    public void aPickedDayIsHandedOnAsItsStart() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        long[] picked = {0};
        SelectDailyDialog dialog = new SelectDailyDialog(activity, time -> {
            picked[0] = time;
            // The callback has a Kotlin function type, so the Java lambda must return
            // Unit.INSTANCE.
            return Unit.INSTANCE;
        });
        dialog.showDate(0);
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        assertEquals(format.format(new Date()), ((TextView) dialog.findViewById(R.id.date_picker)).getText().toString());

        dialog.findViewById(R.id.date_picker).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // Months here are zero-based, so index 2 is the third month, matching the 03 in the string
        // parsed below, which gives midnight of that day in the default time zone.
        picker.updateDate(2026, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        dialog.findViewById(R.id.sure).performClick();
        assertEquals(format.parse("2026/03/05").getTime(), picked[0]);
    }
}
