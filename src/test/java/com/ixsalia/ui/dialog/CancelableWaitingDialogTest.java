package com.ixsalia.ui.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** The waiting dialog with a cancel: the back key cancels the awaited work as the cancel button does. */
@RunWith(RobolectricTestRunner.class)
public class CancelableWaitingDialogTest {

    @Test
    public void theBackKeyRunsTheCancelCallback() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        int[] cancels = {0};
        CancelableWaitingDialog dialog = new CancelableWaitingDialog(screen, () -> {
            cancels[0]++;
            return kotlin.Unit.INSTANCE;
        });
        dialog.show();

        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, cancels[0]);
    }
}
