/*
 * Switches all three flags off, opens the screen, and taps the hold row and then the reprint row,
 * which shows only once hold is on. The clicks are kept on screen only. The title's submit stores
 * hold, hold-order and reprint as on and finishes the screen.
 */
package com.ixsalia.pos.hold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.diamond.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Hold settings: switching hold on shows its print rows, and submitting stores hold and the hold-order flag. */
@RunWith(RobolectricTestRunner.class)
public class HoldSettingsActivityTest {

    @Test
    public void holdSwitchedOnIsStoredOnSubmit() {
        // All three start off, so each true below comes from this screen.
        AppConfiguration.getInstance().setHoldEnabled(false);
        AppConfiguration.getInstance().setHoldOrderEnabled(false);
        AppConfiguration.getInstance().setReprintEnabled(false);
        HoldSettingsActivity screen = Robolectric.buildActivity(HoldSettingsActivity.class).setup().get();
        // The reprint row is hidden while hold is off.
        assertEquals(View.GONE, screen.findViewById(R.id.rl_hold_reprint).getVisibility());

        screen.findViewById(R.id.rl_hold).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_hold_reprint).getVisibility());
        screen.findViewById(R.id.rl_hold_reprint).performClick();
        // Still false, because clicks change only the screen until submit.
        assertFalse(AppConfiguration.getInstance().isHoldEnabled());

        screen.findViewById(R.id.title_right_text).performClick();
        assertTrue(AppConfiguration.getInstance().isHoldEnabled());
        // Stored as on at submit, although the test clicks no hold-order row.
        assertTrue(AppConfiguration.getInstance().isHoldOrderEnabled());
        assertTrue(AppConfiguration.getInstance().isReprintEnabled());
        assertTrue(screen.isFinishing());
    }
}
