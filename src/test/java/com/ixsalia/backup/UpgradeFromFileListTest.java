/*
 * Checks that UpgradeFromFileList lists the packages of the folder stored under the backupPath
 * preference and that tapping a row starts a VIEW intent on that file. The folder, its two files
 * and the preference are all written before the activity is built, so the list is filled from them
 * at setup.
 */
package com.ixsalia.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.ixsalia.db.preference.IxsaliaPreferenceManager;
import com.ixsalia.diamond.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Install from the backup folder: the folder's packages are listed and a tap opens the installer on one. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeFromFileListTest {

    @Test
    public void theBackupFoldersPackagesAreListedAndOneIsInstalled() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File folder = new File(app.getFilesDir(), "upgrade");
        assertTrue(folder.mkdirs());
        assertTrue(new File(folder, "pos-2.apk").createNewFile());
        assertTrue(new File(folder, "notes.txt").createNewFile());
        // commit writes synchronously, so the path is stored before the activity is built.
        app.getSharedPreferences(IxsaliaPreferenceManager.FILE, Context.MODE_PRIVATE).edit()
                .putString("backupPath", folder.getAbsolutePath()).commit();

        UpgradeFromFileList screen = Robolectric.buildActivity(UpgradeFromFileList.class).setup().get();
        ListView list = screen.findViewById(R.id.backup_menu_list);
        // Only pos-2.apk is counted; notes.txt is in the folder but stays out of the list.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        // getNextStartedActivity returns the intent that the tap started, and its data path must
        // be the package's absolute path.
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(new File(folder, "pos-2.apk").getAbsolutePath(), install.getData().getPath());
    }
}
