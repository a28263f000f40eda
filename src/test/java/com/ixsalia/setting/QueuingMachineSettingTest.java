/*
 * Opens the queuing machine settings screen twice in one test. On the first opening, a help dialog
 * shows and is dismissed with its known button, the switch row is clicked and saved from the
 * toolbar, and the shop settings are read back. The second opening checks that the help stays
 * hidden once read and that the switch starts from the stored state.
 */
package com.ixsalia.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Queuing machine: its help shows until read; the switch is stored on save. */
@RunWith(RobolectricTestRunner.class)
public class QueuingMachineSettingTest {

    @Test
    public void theHelpShowsOnceAndSavingSwitchesTheMachineOn() {
        QueuingMachineSettingActivity screen = Robolectric.buildActivity(QueuingMachineSettingActivity.class).setup().get();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        // The dialog's known button uses an id from the db module's resources, unlike the screen's
        // switch row.
        help.findViewById(com.ixsalia.db.R.id.known).performClick();
        assertFalse(help.isShowing());

        screen.findViewById(com.ixsalia.diamond.R.id.ll_queuing_machine_switch).performClick();
        screen.findViewById(com.ixsalia.db.R.id.toolbar_save).performClick();
        assertTrue(AppConfiguration.getShopSettings().isQueuingMachineEnabled());
        assertTrue(screen.isFinishing());

        // reset clears the latest-dialog record, so a null below means the second screen opened no
        // dialog, rather than reporting the first one.
        ShadowDialog.reset();
        QueuingMachineSettingActivity again = Robolectric.buildActivity(QueuingMachineSettingActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(((IconFontToggleButton) again.findViewById(com.ixsalia.diamond.R.id.switch_queuing_machine)).isChecked());
    }
}
