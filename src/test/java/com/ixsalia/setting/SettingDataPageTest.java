package com.ixsalia.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.ListView;

import com.ixsalia.backup.BackUpSDCard;
import com.ixsalia.backup.BackupFileManager;
import com.ixsalia.diamond.R;
import com.ixsalia.start.StartProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** Backup and data page (N1): its SD-card row opens the backup screen, which writes and lists a backup. */
@RunWith(RobolectricTestRunner.class)
public class SettingDataPageTest {

    @Test
    public void theSdCardBackupWritesTheShopDatabaseAndListsIt() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BackUpSDCard screen = StartProgram.openFromSettingsPage(R.string.pos_setting_page_data, R.id.menu_sd_l, BackUpSDCard.class);
        ListView list = screen.findViewById(R.id.backup_menu_list);
        assertEquals(0, list.getAdapter().getCount());
        screen.findViewById(R.id.backup_menu_now).performClick();

        File[] backups = BackupFileManager.backupDirectory(screen).listFiles((dir, name) -> name.endsWith(".lq"));
        assertEquals(1, backups.length);
        assertEquals(new File(screen.getApplicationInfo().dataDir, "ixsalia.db").length(), backups[0].length());
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(screen.<android.widget.TextView>findViewById(R.id.backup_menu_state).getText().toString()
                .contains(backups[0].getAbsolutePath()));
    }
}
