/*
 * Signs in shop 79 against StandInServer and starts with table mode off. The screen is opened, and
 * the test waits until the table-mode row has a click listener. Table mode is tapped first, then
 * hold mode. After each tap the test checks the stored config, the checked icon and whether the
 * title's setting button shows. While that button shows, the test also checks that it starts
 * OpenTableSettingActivity.
 */
package com.ixsalia.pos.hold;

import static com.ixsalia.start.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.ixsalia.db.LQKConfiguration;
import com.ixsalia.diamond.R;
import com.ixsalia.start.StartProgram;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

/**
 * The business model page's other version (H: HolderOpenTableSettingFragment in HoldSettingActivity): table mode shows
 * the title's setting button, which opens the open-table settings; hold mode turns table mode off and hides it.
 */
@RunWith(RobolectricTestRunner.class)
public class HoldSettingActivityTest {

    @After
    public void stopServer() {
        // Runs after the test, pass or fail, so the server does not outlive it.
        StandInServer.stop();
    }

    @Test
    public void tableModeShowsItsSettingAndHoldModeTurnsItOff() throws Exception {
        StartProgram.useStandInServer();
        StartProgram.signInShop("79").setUserRole("150001");
        LQKConfiguration settings = LQKConfiguration.getInstance();
        // Starts from off, so the tap below is what turns table mode on.
        settings.setTableMode(false);
        settings.setNewOpenTable(false, true);
        HoldSettingActivity screen = Robolectric.buildActivity(HoldSettingActivity.class).setup().get();
        View tableMode = screen.findViewById(R.id.opentable_table);
        // Waits until the row has a click listener, so the performClick below is not lost on a row
        // that is still loading.
        waitFor(tableMode::hasOnClickListeners);
        View titleSetting = screen.findViewById(R.id.title_right_text);
        // The setting button is hidden while table mode is off.
        assertEquals(View.GONE, titleSetting.getVisibility());

        tableMode.performClick();
        assertTrue(settings.isTableMode());
        assertTrue(((IconFontToggleButton) screen.findViewById(R.id.table_icon)).isChecked());
        assertEquals(View.VISIBLE, titleSetting.getVisibility());
        titleSetting.performClick();
        // Robolectric records the started intent instead of opening the screen; its component
        // names the class that would open.
        assertEquals(OpenTableSettingActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen.findViewById(R.id.opentable_hold).performClick();
        assertFalse(settings.isTableMode());
        // Hold mode turns table mode off but leaves open-table enabled.
        assertTrue(settings.isOpenTableEnabled());
        assertTrue(((IconFontToggleButton) screen.findViewById(R.id.hole_icon)).isChecked());
        // Hidden again once table mode is off.
        assertEquals(View.GONE, titleSetting.getVisibility());
    }
}
