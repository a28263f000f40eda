/*
 * Starts the debug screen under Robolectric, creates a small database, presses the backup button,
 * and checks that a copy of the same size lands in the debugBackup folder under the app's external
 * files directory and that the button's label then begins with "Backup (".
 */
package com.ixsalia.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.ixsalia.diamond.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Debug screen: its backup page copies the app's databases into the debug backup folder. */
@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    @Test
    public void theBackupPageCopiesTheDatabases() {
        DebugActivity screen = Robolectric.buildActivity(DebugActivity.class).setup().get();
        // Opening and closing probe.db creates the database file, so the backup has a known
        // database to copy.
        screen.openOrCreateDatabase("probe.db", 0, null).close();
        Button backup = screen.findViewById(R.id.btn_start);
        backup.performClick();

        File copy = new File(new File(screen.getExternalFilesDir(null), "debugBackup"), "probe.db");
        assertTrue(copy.isFile());
        // Equal byte lengths show that the copy is whole, not only that it exists.
        assertEquals(screen.getDatabasePath("probe.db").length(), copy.length());
        assertTrue(backup.getText().toString().startsWith("Backup ("));
    }
}
