/*
 * Robolectric tests of the settings hub's data page, each reaching its screen through
 * StartProgram. One test opens the SD-card backup screen and presses backup-now. It then checks
 * three things: exactly one .lq file appears with the byte length of the shop database, the backup
 * list grows from zero rows to one, and the state text names the file's path. The other test
 * presses the clear-cache row and waits for the cache dialog to fill in its size before checking
 * that its state text and progress icon are hidden.
 */
package com.ixsalia.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsalia.backup.BackUpSDCard;
import com.ixsalia.backup.BackupFileManager;
import com.ixsalia.diamond.R;
import com.ixsalia.pos.industry.setting.ClearCacheDialog;
import com.ixsalia.start.StartProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** Backup and data page: its SD-card row opens the backup screen, which writes and lists a backup; its clear-cache row shows the cache size. */
@RunWith(RobolectricTestRunner.class)
public class SettingDataPageTest {

    @Test
    public void theSdCardBackupWritesTheShopDatabaseAndListsIt() {
        // External storage is marked mounted before the screen opens, so the backup screen sees a
        // usable card from its start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BackUpSDCard screen = StartProgram.openFromSettingsPage(R.string.pos_setting_page_data, R.id.menu_sd_l, BackUpSDCard.class);
        ListView list = screen.findViewById(R.id.backup_menu_list);
        // The list starts empty, so the later count of one proves the click added the new backup
        // rather than finding an old one.
        assertEquals(0, list.getAdapter().getCount());
        screen.findViewById(R.id.backup_menu_now).performClick();

        // Only names ending in .lq are counted, so other files in the backup directory cannot
        // change the expected count of one.
        File[] backups = BackupFileManager.backupDirectory(screen).listFiles((dir, name) -> name.endsWith(".lq"));
        assertEquals(1, backups.length);
        // Equal lengths check that the whole ixsalia.db in the app's data directory was copied; a
        // 40960-byte database must give a 40960-byte .lq file.
        assertEquals(new File(screen.getApplicationInfo().dataDir, "ixsalia.db").length(), backups[0].length());
        assertEquals(1, list.getAdapter().getCount());
        // The state text must include the new backup's full absolute path, not just its name.
        assertTrue(screen.<android.widget.TextView>findViewById(R.id.backup_menu_state).getText().toString()
                .contains(backups[0].getAbsolutePath()));
    }

    @Test
    public void theClearCacheRowShowsTheCacheSize() throws Exception {
        // The dialog is not returned by the click, so it is fetched afterwards as Robolectric's
        // latest dialog.
        StartProgram.openSettingsPage(R.string.pos_setting_page_data).findViewById(R.id.pos_product_clear_cache_l).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ClearCacheDialog);
        TextView size = dialog.findViewById(R.id.tv_clear_cash);
        // The size text is filled in later than the dialog appears, so the test polls until it is
        // non-empty before checking the other views.
        StartProgram.waitFor(() -> size.getText().length() > 0);
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_show_state).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(com.ixsalia.db.R.id.ivProgress).getVisibility());
    }
}
