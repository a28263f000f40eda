/*
 * Checks that BackupUploader.getBackupFilesByTime picks backup files by their last-modified time,
 * with both ends of the range included, and names the result after the account. The test sets the
 * account name and creates three .lq files in the backup folder under the storage path. It then
 * asks for two ranges: one that matches two files and one that matches none.
 */
package com.ixsalia.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.infrastructure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** The backups sent for a time range are the backup files timed within it, both ends included. */
@RunWith(RobolectricTestRunner.class)
public class BackupUploaderTest {

    @Test
    public void backupsOfTheRangeAreCollectedUnderTheShopsName() throws Exception {
        RootApplication.getIxsaliaPreferenceManager().setAccountName("acme");
        File folder = new File(RootApplication.getIxsaliaPreferenceManager().getStoragePath(),
                RootApplication.getAppResources().getString(R.string.backup_menu_file_directory));
        // mkdirs returns true only when it creates the folder, so this also asserts that the
        // folder was absent before.
        assertTrue(folder.mkdirs());
        // For the range 100000 to 200000, the times 100000 and 200000 sit on the two ends and
        // 201000 lies just past the upper end, so two paths are expected.
        for (long time : new long[]{100_000L, 200_000L, 201_000L}) {
            File backup = new File(folder, "shop_" + time + ".lq");
            assertTrue(backup.createNewFile());
            assertTrue(backup.setLastModified(time));
        }
        kotlin.Pair<String, java.util.ArrayList<String>> found = BackupUploader.INSTANCE.getBackupFilesByTime(100_000L, 200_000L);
        List<String> paths = found.getSecond();
        assertEquals(2, paths.size());
        assertTrue(paths.contains(new File(folder, "shop_100000.lq").getAbsolutePath()));
        assertTrue(paths.contains(new File(folder, "shop_200000.lq").getAbsolutePath()));
        assertTrue(found.getFirst().startsWith("acme_"));
        // A range that holds no file yields an empty name instead of one prefixed with the
        // account.
        assertEquals("", BackupUploader.INSTANCE.getBackupFilesByTime(300_000L, 400_000L).getFirst());
    }
}
