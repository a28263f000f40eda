package com.ixsalia.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.print.model.network.NetworkPrinter;
import com.ixsalia.print.usage.PrintFormatFactory;
import com.ixsalia.print.usage.PrinterUsageStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;

/** Job J2: the printer screen lists a configured network printer as connected, and its menu deletes it. */
@RunWith(RobolectricTestRunner.class)
public class PrinterSettingsScreenTest {

    @Test
    public void configuredPrinterShowsConnectedAndIsDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (ServerSocket printer = new ServerSocket(0, 4, InetAddress.getLoopbackAddress())) {
            PrinterUsageStore.getInstance(context).saveConfigs(new ArrayList<>(Collections.singletonList(
                    new PrinterUsageConfig(new NetworkPrinter("127.0.0.1", printer.getLocalPort()), PrintFormatFactory.createReceiptFormat()))));

            PrinterSettingsActivity screen = Robolectric.buildActivity(PrinterSettingsActivity.class).setup().get();
            TableLayout lower = screen.findViewById(R.id.table_lower);
            TextView state = null;
            for (int i = 0; i < 100; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
                if (lower.getChildCount() > 0 && ((ViewGroup) lower.getChildAt(0)).getChildCount() > 0) {
                    state = ((ViewGroup) lower.getChildAt(0)).getChildAt(0).findViewById(R.id.item_ctv);
                    if (state.isActivated()) break;
                }
            }
            assertEquals(screen.getString(R.string.printer_connected), state.getText().toString());

            ((ViewGroup) lower.getChildAt(0)).getChildAt(0).performClick();
            ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.ss_listview);
            menu.getAdapter().getView(1, null, menu).findViewById(R.id.spinner_lay).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(PrinterUsageStore.getInstance(context).loadConfigs().isEmpty());
        }
    }
}
