package com.ixsalia.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixsalia.backup.BackUpSDCard;
import com.ixsalia.backup.BackupFileManager;
import com.ixsalia.diamond.R;
import com.ixsalia.pos.industry.setting.MainSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** Backup and data page (N1): its SD-card row opens the backup screen, which writes and lists a backup. */
@RunWith(RobolectricTestRunner.class)
public class SettingDataPageTest {

    @Test
    public void theSdCardBackupWritesTheShopDatabaseAndListsIt() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainSetting hub = Robolectric.buildActivity(MainSetting.class).setup().get();
        ((ViewGroup) hub.findViewById(R.id.main_setting_menu)).getChildAt(11).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        hub.findViewById(R.id.menu_sd_l).performClick();
        Intent started = shadowOf(hub).getNextStartedActivity();
        assertEquals(BackUpSDCard.class.getName(), started.getComponent().getClassName());

        BackUpSDCard screen = Robolectric.buildActivity(BackUpSDCard.class, started).setup().get();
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
