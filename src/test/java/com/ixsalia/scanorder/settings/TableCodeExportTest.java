/*
 * Exports table QR code images to a removable disk. The UsbDisk shadow adds a second directory to
 * the external files directories, under a temporary folder, and ExternalStorageHelper reports that
 * directory as the one disk. The test opens the export screen from the modes tab, sets the end
 * table number to 2 and picks the first export way in the dialog. It waits for the progress view
 * to go away and then checks that the disk holds images for tables 1 and 2 and none for table 3.
 */
package com.ixsalia.scanorder.settings;

import static com.ixsalia.start.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.ixsalia.diamond.R;
import com.ixsalia.util.file.ExternalStorageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/** Table QR code export: from the scan-order modes page, the codes of a table range are written to the USB disk as images. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TableCodeExportTest.UsbDisk.class)
public class TableCodeExportTest {

    /** Robolectric has no removable volume: this one is a USB disk mounted beside the device's own storage. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class UsbDisk extends ShadowContextImpl {
        /**
         * The field is static because Robolectric creates the shadow instances itself, and the
         * test has to set it before anything asks for the directories.
         */
        static File root;

        @Implementation
        @Override
        protected File[] getExternalFilesDirs(String type) {
            // The first entry is the device's own files directory and the second is the disk's,
            // built the same way under root.
            return new File[]{getExternalFilesDir(type), new File(root, "Android/data/app/files/" + type)};
        }
    }

    @Test
    public void theModesPageExportsOneImagePerTableToTheDisk() throws Exception {
        // The disk folder must exist before the helper below lists the paths.
        UsbDisk.root = java.nio.file.Files.createTempDirectory("usb-disk").toFile();
        List<String> disks = ExternalStorageHelper.INSTANCE.getAllExternalPaths(RuntimeEnvironment.getApplication(), true);
        // Exactly one path comes back from the helper, and its value is the disk that the images
        // are checked on.
        assertEquals(1, disks.size());
        ScanOrderSettingActivity settings = Robolectric.buildActivity(ScanOrderSettingActivity.class).setup().get();
        ((ViewGroup) settings.findViewById(R.id.order_tool_tabs)).getChildAt(1).performClick();
        // Idling after the tab click lets the modes page finish, so the export button exists.
        shadowOf(Looper.getMainLooper()).idle();

        settings.findViewById(R.id.btnExportSeatNumber).performClick();
        Intent opened = shadowOf(settings).getNextStartedActivity();
        TableCodeExportActivity export = Robolectric.buildActivity(TableCodeExportActivity.class, opened).setup().get();
        ((EditText) export.findViewById(R.id.etEndTableNumber)).setText("2");
        export.findViewById(R.id.rlExport).performClick();
        ListView ways = ShadowDialog.getLatestDialog().findViewById(R.id.ss_listview);
        // The dialog's list items are never laid out, so item 0's view is fetched straight from
        // the adapter and its spinner_lay is clicked.
        ways.getAdapter().getView(0, null, ways).findViewById(R.id.spinner_lay).performClick();
        // The progress view disappears when the export ends, and that is when the files can be
        // checked.
        waitFor(() -> export.findViewById(R.id.ivExportProgress).getVisibility() == View.GONE);

        String name = export.getString(R.string.pos_dc_tableno);
        File disk = new File(disks.get(0));
        // Each file name is the pos_dc_tableno string followed by the table number, and each file
        // must have content, not just exist.
        assertEquals(true, new File(disk, name + "1.jpg").length() > 0 && new File(disk, name + "2.jpg").length() > 0);
        // The range ends at 2, so there must be no image for table 3.
        assertFalse(new File(disk, name + "3.jpg").exists());
    }
}
