package com.ixsalia.backup;

import android.os.Bundle;

import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.ixsalia.diamond.R;
import com.ixsalia.util.file.UsbFileHelper;

import java.io.File;

import kotlin.Pair;

/**
 * The USB-drive backup screen that the settings' data page opens: writes a backup of the shop database and
 * copies it into the backup folder of the first USB drive plugged in.
 */
public class BackUpUsb extends BackUpSDCard {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (UsbMassStorageDevice.getMassStorageDevices(this).length == 0) {
            stateView.setText(R.string.backup_usb_none);
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.backup_usb_title;
    }

    @Override
    protected String writeBackup() {
        UsbMassStorageDevice[] drives = UsbMassStorageDevice.getMassStorageDevices(this);
        if (drives.length == 0) {
            return null;
        }
        Pair<Boolean, Object> written = BackupFileManager.createBackup(this, false);
        if (!written.getFirst()) {
            return null;
        }
        File backup = new File((String) written.getSecond());
        boolean copied = UsbFileHelper.INSTANCE.saveFileToDevice(drives[0], backup,
                getString(com.ixsalia.db.R.string.backup_menu_file_directory), "");
        return copied ? backup.getAbsolutePath() : null;
    }
}
