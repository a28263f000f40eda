/*
 * Fills in the name and address fields and touches the reason field, which opens a list. It then
 * picks the third reason and presses confirm. The test expects all three values to reach the
 * callback as one ReturnInfo and the dialog to close.
 */
package com.ixsalia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.ixsalia.entity.ReturnInfo;
import com.ixsalia.infrastructure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The return's details (a chain shop's return): name, address and a reason picked from the list are handed on confirm. */
@RunWith(RobolectricTestRunner.class)
public class ReturnedInfoDialogTest {

    /**
     * The dialog's callback sets this on confirm; until then it keeps its default of null.
     */
    private ReturnInfo submitted;

    @Test
    public void theDetailsAreHandedOnConfirm() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ReturnedInfoDialog dialog = new ReturnedInfoDialog(host, info -> submitted = info);
        dialog.show();
        ((EditText) dialog.findViewById(R.id.layout_returned_user_name).findViewById(R.id.item_layout_et_right)).setText("Ann");
        ((EditText) dialog.findViewById(R.id.layout_returned_address).findViewById(R.id.item_layout_et_right)).setText("1 Main St");
        EditText reason = dialog.findViewById(R.id.layout_returned_reason).findViewById(R.id.item_layout_et_right);
        long now = SystemClock.uptimeMillis();
        // Only a down event is sent to the reason field; the reason list is expected to open as a
        // separate dialog, which is fetched as the latest one.
        reason.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ListView reasons = ShadowDialog.getLatestDialog().findViewById(R.id.ss_listview);
        // The row view for position 2 is built straight from the adapter and never attached to the
        // list, so its own spinner_lay click must make the pick; the expected text is
        // R.string.too_many.
        reasons.getAdapter().getView(2, null, reasons).findViewById(R.id.spinner_lay).performClick();

        dialog.findViewById(R.id.tv_confirm_returned).performClick();
        assertEquals("Ann", submitted.returnedName);
        assertEquals("1 Main St", submitted.returnedAddress);
        assertEquals(host.getString(R.string.too_many), submitted.returnedReason);
        assertFalse(dialog.isShowing());
    }
}
