/*
 * Shows a WebDialog whose listener does nothing, then checks that the window's layout params give
 * a width of 800 once the dialog is shown.
 */
package com.ixsalia.ui.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The web page dialog: it opens 800 px wide. */
@RunWith(RobolectricTestRunner.class)
public class WebDialogTest {

    @Test
    public void theDialogOpens800Wide() {
        WebDialog dialog = new WebDialog(Robolectric.buildActivity(Activity.class).setup().get(), new WebDialog.WebDialogListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
            }
        });
        dialog.show();

        // The width is read from the window attributes after show, so it must have been set by
        // then.
        assertEquals(800, dialog.getWindow().getAttributes().width);
    }
}
