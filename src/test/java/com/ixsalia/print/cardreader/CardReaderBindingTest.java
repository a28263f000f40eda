/*
 * Builds a USB device by hand, registers it with the shadow UsbManager, and takes the card reader
 * search screen from a search to a binding. The first child of the upper table's first row starts
 * the search, and the reader found is added beside it. Tapping the reader opens a usage dialog
 * whose first item binds it. The test then checks the bound row in the lower table, that the
 * reader has left the upper row, and that CardReaderBindingStore holds one IC binding.
 */
package com.ixsalia.print.cardreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ixsalia.diamond.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** The card reader screen's search finds a plugged-in HID reader; choosing IC binds it and keeps the binding. */
@RunWith(RobolectricTestRunner.class)
public class CardReaderBindingTest {

    /**
     * One configuration with a single interface named hid. The serial reader answers SN7 for any
     * package, the same serial given to the builder.
     */
    private static UsbDevice hidReader() {
        UsbConfiguration configuration = new UsbConfiguration(1, "reader", 0x80, 50);
        configuration.setInterfaces(new Parcelable[]{new UsbInterface(0, 0, "hid", 3, 0, 0)});
        return new UsbDevice.Builder("/dev/bus/usb/001/007", 0x0c2e, 0x0b61, 0, 0, 0, "Reader Co", "Card Reader", "1.0",
                new UsbConfiguration[]{configuration}, "SN7", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "SN7";
                    }
                });
    }

    @Test
    public void searchedReaderIsBoundForIcCards() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The second argument grants permission for the device, so the screen can use it without a
        // permission request.
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(hidReader(), true);

        CardReaderSearchActivity screen = Robolectric.buildActivity(CardReaderSearchActivity.class).setup().get();
        TableLayout upper = screen.findViewById(R.id.table_uppper);
        ((ViewGroup) upper.getChildAt(0)).getChildAt(0).performClick();
        // Idling the main looper lets the search finish its UI updates before the row is read.
        ShadowLooper.idleMainLooper();
        ViewGroup upperRow = (ViewGroup) upper.getChildAt(0);
        // The search child stays at index 0, and the reader found is child 1.
        assertEquals(2, upperRow.getChildCount());
        // The reader is listed as USB HID, not by its product name.
        assertEquals("USB HID", ((TextView) upperRow.getChildAt(1).findViewById(R.id.item_tv_1)).getText().toString());

        upperRow.getChildAt(1).performClick();
        ListView usages = ShadowDialog.getLatestDialog().findViewById(R.id.ss_listview);
        // Item 0 of the usage dialog is the IC choice, as the bound row's label shows below.
        usages.getAdapter().getView(0, null, usages).findViewById(R.id.spinner_lay).performClick();
        ShadowLooper.idleMainLooper();

        TableLayout lower = screen.findViewById(R.id.table_lower);
        // The bound reader is the first child of the lower table's first row.
        ViewGroup bound = (ViewGroup) ((ViewGroup) lower.getChildAt(0)).getChildAt(0);
        assertNotNull(bound);
        assertEquals(screen.getString(com.ixsalia.vip.R.string.card_reader_usage_ic),
                ((TextView) bound.findViewById(R.id.item_tv_1)).getText().toString());
        // The bound row shows printer_connected from the vip module's strings.
        assertEquals(screen.getString(com.ixsalia.vip.R.string.printer_connected),
                ((TextView) bound.findViewById(R.id.item_ctv)).getText().toString());
        // After binding, the reader is gone from the upper row and only the search child is left.
        assertEquals(1, ((ViewGroup) upper.getChildAt(0)).getChildCount());
        assertEquals(1, CardReaderBindingStore.getInstance(context).getBindings().size());
        // The single stored binding's usage code must be CardUsage.CODE_IC.
        assertTrue(CardReaderBindingStore.getInstance(context).getBindings().get(0).getUsage().getCode() == CardUsage.CODE_IC);
    }
}
