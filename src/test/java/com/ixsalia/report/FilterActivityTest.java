/*
 * Drives FilterActivity as a user would and checks the extras it returns. A click on the from-date
 * layout opens a DatePickerDialog, and its positive button writes the date into the screen. A
 * click on the staff layout starts userDisplay, and the picked row is fed back through
 * receiveResult so the cashier's name appears. The title bar button then finishes the screen with
 * the chosen user id, the name and a date range.
 */
package com.ixsalia.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.milestone.userDisplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Report query conditions: the filter screen picks a start date and a cashier from the shop's users, and OK
 * returns them to the report that opened it.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {

    @Test
    public void pickedDateAndCashierAreReturned() {
        // The shop id 82 set here matches the nShopID of the inserted T_USER row, so the user list
        // has this row to offer.
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("82");
        ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection()
                .execSQL("insert into T_USER (_id, nShopID, sUserName) values (7, 82, 'Lena')");
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, new Intent()).setup().get();

        filter.findViewById(R.id.i_FromDateLayout).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so (2026, 0, 5) is 5 January 2026 and the field must read
        // 2026-01-05.
        picker.updateDate(2026, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, so the date text is updated
        // before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("2026-01-05", ((TextView) filter.findViewById(R.id.i_fromDateTxw)).getText().toString());

        filter.findViewById(R.id.i_staffLayout).performClick();
        // Under Robolectric the click only records the started intent; the test builds userDisplay
        // itself from that same intent.
        Intent pick = shadowOf(filter).getNextStartedActivity();
        assertEquals(userDisplay.class.getName(), pick.getComponent().getClassName());
        userDisplay users = Robolectric.buildActivity(userDisplay.class, pick).setup().get();
        ListView list = users.findViewById(R.id.user_list);
        // The first row is clicked, and the assertion below expects it to carry Lena.
        shadowOf(list).performItemClick(0);
        // The user list's result intent is delivered to the filter against the original request
        // intent, as if the picker had returned normally.
        shadowOf(filter).receiveResult(pick, Activity.RESULT_OK, shadowOf(users).getResultIntent());
        assertEquals("Lena", ((TextView) filter.findViewById(R.id.get_staffTxw)).getText().toString());

        // The help button's id comes from another module's R class, and here it is the control
        // that finishes the screen with its result.
        filter.findViewById(com.ixsalia.eleme.R.id.ui_titlebar_help_btn).performClick();
        assertTrue(filter.isFinishing());
        // The expected result code is 0, and the picks travel in the result intent's extras.
        assertEquals(0, shadowOf(filter).getResultCode());
        Intent result = shadowOf(filter).getResultIntent();
        assertEquals(7, result.getLongExtra("nUserID", 0));
        assertEquals("Lena", result.getStringExtra("sUserName"));
        // Only the order of the range is checked: the from date must come before the to date,
        // whatever the default end is.
        assertTrue(result.getLongExtra("nFromDate", 0) < result.getLongExtra("nToDate", 0));
    }
}
