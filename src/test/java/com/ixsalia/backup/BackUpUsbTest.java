package com.ixsalia.backup;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.start.StartProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** USB backup: the data page's USB row opens the USB backup; with no USB drive plugged in it says so and writes no backup. */
@RunWith(RobolectricTestRunner.class)
public class BackUpUsbTest {

    @Test
    public void withNoUsbDriveNothingIsBackedUp() {
        BackUpUsb screen = StartProgram.openFromSettingsPage(R.string.pos_setting_page_data, R.id.menu_usb_l, BackUpUsb.class);
        TextView state = screen.findViewById(R.id.backup_menu_state);
        assertEquals(screen.getString(R.string.backup_usb_none), state.getText().toString());

        screen.findViewById(R.id.backup_menu_now).performClick();

        assertEquals(screen.getString(R.string.backup_menu_failed), state.getText().toString());
        String[] written = BackupFileManager.backupDirectory(screen).list((dir, name) -> name.endsWith(".lq"));
        assertEquals(0, written == null ? 0 : written.length);
    }
}
