/*
 * Stores one USB device through the DAO, opens the device list screen and waits for that device's
 * row. It then taps the row's clear icon. It checks that the row goes away and that a fresh DAO
 * finds no stored devices, so the delete reaches storage and not only the list.
 */
package com.ixsalia.usbdevice;

import static com.ixsalia.start.StartProgram.waitFor;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalia.db.bpartnercharge.UsbDeviceDao;
import com.ixsalia.db.entity.UsbDeviceEntity;
import com.ixsalia.infrastructure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A stored USB input device is listed, and clearing its row deletes it from the shop's devices. */
@RunWith(RobolectricTestRunner.class)
public class UsbDeviceListActivityTest {

    /**
     * Only the child views the RecyclerView holds at the moment are scanned, and rows are matched
     * by their name text.
     */
    private static View row(RecyclerView list, String productName) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_usb_device_name);
            // contentEquals compares the String with the CharSequence that getText returns, so a
            // styled text with the same characters still matches.
            if (name != null && productName.contentEquals(name.getText())) {
                return list.getChildAt(i);
            }
        }
        // Returns null when no row matches; both waits in the test depend on this.
        return null;
    }

    @Test
    public void aListedDeviceIsClearedFromTheShop() throws Exception {
        // The device is saved and the DAO closed before the screen is built, so the list has a
        // stored row to load when it starts.
        UsbDeviceDao dao = new UsbDeviceDao(RuntimeEnvironment.getApplication());
        dao.saveDevice(new UsbDeviceEntity(-1L, 5, "hid", 0x1eab, 0x8203, 0, 1, "Scan Co", "Barcode Scanner", "SN1", 8, 1, 0), 8);
        dao.close();

        UsbDeviceListActivity screen = Robolectric.buildActivity(UsbDeviceListActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvUsbDeviceList);
        waitFor(() -> row(list, "Barcode Scanner") != null);

        row(list, "Barcode Scanner").findViewById(R.id.iv_usb_device_clear).performClick();
        waitFor(() -> row(list, "Barcode Scanner") == null);
        UsbDeviceDao check = new UsbDeviceDao(RuntimeEnvironment.getApplication());
        // A second DAO reads the store again after the row is gone, and the test expects
        // listPage(0, 20, false) to come back empty.
        assertTrue(check.listPage(0, 20, false).isEmpty());
        check.close();
    }
}
