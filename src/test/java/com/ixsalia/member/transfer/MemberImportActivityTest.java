/*
 * Seeds the shop id and one member-level row in the database, writes an .xls member list whose
 * header row uses the export's column titles, and registers its folder as a removable mounted
 * storage volume before starting the import screen. The screen is expected to show that file's
 * path on its own, import on a click, report two imported members, and leave the first member's
 * fields in T_BPARTNER. The level name it expects there is the seeded row's "Silver". Order
 * matters: the volume and file must exist before the activity is built, because the path is
 * checked straight after setup.
 */
package com.ixsalia.member.transfer;

import static com.ixsalia.start.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.widget.TextView;

import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.vip.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/** Member import: the member list on a USB disk, in the export's columns, is imported into the shop's members. */
@RunWith(RobolectricTestRunner.class)
public class MemberImportActivityTest {

    @Test
    public void theMembersOfTheListOnTheUsbDiskAreImported() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Shop id 67 is set first so that imported rows land under nShopID 67, which the final
        // query filters on.
        new PreferenceManager2(app).setShopId("67");
        // One active level row for shop 67. Its name is what the last assertion expects in
        // sBPartnerTypeName, so it must exist before the import runs.
        ContentValues level = new ContentValues();
        level.put("_id", 6701);
        level.put("nFieldType", 26);
        level.put("nShopID", "67");
        level.put("sFieldValue", "0");
        level.put("sFieldName", "Silver");
        level.put("sIsActive", "Y");
        // insertOrThrow fails the test here if the row cannot be written, instead of leaving a
        // later assertion to fail for an unclear reason.
        ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().insertOrThrow("T_STRING", null, level);

        // A plain folder under the app's files directory. It only acts as a USB disk once the
        // shadowed StorageManager below lists it as a volume.
        File disk = new File(app.getFilesDir(), "usb1");
        disk.mkdirs();
        // The name is the localized member-list string plus a suffix and ".xls". The path
        // assertion expects the screen to pick exactly this file.
        File list = new File(disk, app.getString(R.string.pos_member_list) + "_20260101.xls");
        WritableWorkbook book = Workbook.createWorkbook(list);
        WritableSheet sheet = book.createSheet("members", 0);
        // Row 0 holds the six export titles in order: name, number, mobile, birthday, amount,
        // points. Rows 1 and 2 are members. The second has an empty birthday and zero amount and
        // points, so the expected count of 2 includes a sparse row.
        String[][] cells = {
                {app.getString(R.string.export_vip_name), app.getString(R.string.export_vip_number), app.getString(R.string.export_vip_mobile),
                        app.getString(R.string.export_vip_birthday), app.getString(R.string.export_vip_amount), app.getString(R.string.export_vip_point)},
                {"Ann", "0001", "13900000001", "1990-05-01", "50.00", "20"},
                {"Bob", "0002", "13900000002", "", "0", "0"}};
        for (int row = 0; row < cells.length; row++) {
            for (int column = 0; column < cells[row].length; column++) {
                // Every cell is a text Label, amounts and points too, so the import has to read
                // numbers from text: "50.00" comes back as 50.0.
                sheet.addCell(new Label(column, row, cells[row][column]));
            }
        }
        // write() and then close() put the workbook on disk; the activity scans the volume only
        // after this.
        book.write();
        book.close();
        // Marks the folder as a removable, mounted volume named usb1, so code asking
        // StorageManager for volumes finds it.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("usb1", disk, "USB", UserHandle.getUserHandleForUid(0), "mounted").setIsRemovable(true).build());

        // setup() takes the activity through create, start and resume, so any file search made
        // there has already run when the path is read.
        MemberImportActivity screen = Robolectric.buildActivity(MemberImportActivity.class).setup().get();
        assertEquals(list.getAbsolutePath(), ((TextView) screen.findViewById(R.id.tv_import_path)).getText().toString());
        screen.findViewById(R.id.frameLayout_import_lqk).performClick();
        TextView result = screen.findViewById(R.id.tv_import_result);
        // The result text is set later than the click, so the test polls until it equals the
        // formatted result string for 2 members.
        waitFor(() -> screen.getString(R.string.member_import_result, 2).contentEquals(result.getText()));

        // The member is picked by shop 67 and number "0001". The column indexes 0 to 5 below
        // follow the order of this select list.
        try (Cursor ann = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().rawQuery("select sName, sContactMobilePhone,"
                + " fAmount, fPoints, sSpareField1, sBPartnerTypeName from T_BPARTNER where nShopID=67 and sNumber='0001'", null)) {
            ann.moveToFirst();
            assertEquals("Ann", ann.getString(0));
            assertEquals("13900000001", ann.getString(1));
            // Amount and points were text in the sheet; they are compared as doubles within 0.001.
            assertEquals(50.0, ann.getDouble(2), 0.001);
            assertEquals(20.0, ann.getDouble(3), 0.001);
            // sSpareField1 is expected to hold the birthday exactly as written in the sheet.
            assertEquals("1990-05-01", ann.getString(4));
            assertEquals("Silver", ann.getString(5));
        }
    }
}
