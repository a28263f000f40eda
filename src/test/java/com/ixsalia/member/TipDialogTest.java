/*
 * Shows a TipDialog on a bare Activity at the window origin, checks its tip text, and checks that
 * a tap on its content closes it through the listener passed in.
 */
package com.ixsalia.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import com.ixsalia.infrastructure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The SMS tip popup: it shows its tip, and a tap on it runs its dismiss listener. */
@RunWith(RobolectricTestRunner.class)
public class TipDialogTest {

    @Test
    public void theTipShowsAndATapDismissesIt() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the click lambda reach the dialog, which does not exist yet
        // when the lambda is written; a lambda can only capture effectively final locals.
        TipDialog[] tip = new TipDialog[1];
        tip[0] = new TipDialog(host, "Messages go out at 9:00", 200, 100, v -> tip[0].dismiss());
        tip[0].showAtLocation(host.getWindow().getDecorView(), 0, 0, 0);

        assertEquals("Messages go out at 9:00", ((TextView) tip[0].getContentView().findViewById(R.id.tv)).getText().toString());
        tip[0].getContentView().performClick();
        assertFalse(tip[0].isShowing());
    }
}
